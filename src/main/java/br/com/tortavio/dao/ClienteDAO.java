/*
 * Reads and writes client rows in the clientes table and their price-table links in
 * clientetabelapreco, always scoped by the store and branch codes (codigoloja, codigofilial),
 * through the database opened by AbstractDAO. Full reads (listar, carregar) map every column into
 * a Cliente and then run carregarTabelasCliente to attach its price tables. Light reads
 * (listarClientesSimples, listaClienteSimplesPeloIndex, filtrar) map a fixed subset through
 * preparaClienteSimples, load no price tables and skip clients whose status is 1. salvar writes
 * the client row and then its links, excluir deletes the row and then its links, and every query
 * closes its cursor before returning.
 */
package br.com.tortavio.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.tortavio.model.Cliente;
import br.com.tortavio.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class ClienteDAO extends AbstractDAO {
	public static final int QUANTIDADE = 2000;
	/**
	 * Page size for listaClienteSimplesPeloIndex: each call returns at most this many rows.
	 */
	private static final int LIMIT_CLIENTES = 200;

	public final String NOME_TABELA = "clientes";
	/**
	 * Projection used by the db.query calls. Rows are mapped by column name through
	 * getColumnIndex, so the order here does not matter, but any column a mapper reads must be
	 * listed.
	 */
	public final String[] COLUNAS_TABELA = new String[] { 
			"codigoloja", 
			"codigofilial", 
			"codigo", 
			"tipopessoa", 
			"nome", 
			"razaosocial", 
			"endereco", 
			"complemento", 
			"bairro", 
			"cidade", 
			"estado", 
			"cep", 
			"telefone", 
			"celular", 
			"cpfcnpj", 
			"email", 
			"datanascimento", 
			"desconto", 
			"situacao", 
			"status", 
			"observacao", 
			"informadic", 
			"enderecosimples", 
			"contato", 
			"unidade", 
			"roteiro", 
			"digcli", 
			"obscli4"};

	private final String TABELA_CLIENTETABELAPRECO = "clientetabelapreco";
	/**
	 * Link rows pair a client, identified by store, branch and the client's codigo in the cliente
	 * column, with one tabelapreco value each.
	 */
	private final String[] COLUNAS_CLIENTETABELAPRECO = new String[] {
			"codigoloja",
			"codigofilial", 
			"cliente", 
			"tabelapreco" 
			};

	public ClienteDAO(Context context) {
		super(context);
	}

	/**
	 * Returns every client of the store and branch sorted by nome, status 1 included, each fully
	 * mapped. It runs one extra query per client to load that client's price tables, so the cost
	 * grows with the number of clients.
	 */
	public List<Cliente> listar(String codigoLoja, String codigoFilial) {

		Cursor cursor = db.query(
				NOME_TABELA, 
				COLUNAS_TABELA, 
				"codigoloja = ? AND codigofilial = ?", 
				new String[] { codigoLoja, codigoFilial }, 
				null, 
				null, 
				"nome");

		// On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
		// skipped and an empty list is returned.
		cursor.moveToFirst();

		List<Cliente> clientes = new ArrayList<Cliente>();
		while (!cursor.isAfterLast()) {

			Cliente cliente = new Cliente();
			cliente.setCodigoLoja(cursor.getString(cursor.getColumnIndex("codigoloja")));
			cliente.setCodigoFilial(cursor.getString(cursor.getColumnIndex("codigofilial")));
			cliente.setCodigo(cursor.getString(cursor.getColumnIndex("codigo")));
			cliente.setPessoa(cursor.getString(cursor.getColumnIndex("tipopessoa")));
			cliente.setNome(cursor.getString(cursor.getColumnIndex("nome")));
			cliente.setRazaoSocial(cursor.getString(cursor.getColumnIndex("razaosocial")));
			cliente.setEndereco(cursor.getString(cursor.getColumnIndex("endereco")));
			cliente.setComplemento(cursor.getString(cursor.getColumnIndex("complemento")));
			cliente.setBairro(cursor.getString(cursor.getColumnIndex("bairro")));
			cliente.setCidade(cursor.getString(cursor.getColumnIndex("cidade")));
			cliente.setEstado(cursor.getString(cursor.getColumnIndex("estado")));
			cliente.setCep(cursor.getString(cursor.getColumnIndex("cep")));
			cliente.setTelefone(cursor.getString(cursor.getColumnIndex("telefone")));
			cliente.setCelular(cursor.getString(cursor.getColumnIndex("celular")));
			cliente.setCpfcnpj(cursor.getString(cursor.getColumnIndex("cpfcnpj")));
			cliente.setEmail(cursor.getString(cursor.getColumnIndex("email")));
			// datanascimento is stored as text and is turned back into a date by
			// DateUtil.fromISO8601, the counterpart of the toISO8601 call in salvar.
			cliente.setDataNascimento(DateUtil.fromISO8601(cursor.getString(cursor.getColumnIndex("datanascimento"))));
			cliente.setDesconto(cursor.getDouble(cursor.getColumnIndex("desconto")));
			cliente.setSituacao(cursor.getString(cursor.getColumnIndex("situacao")));
			cliente.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			cliente.setObservacao(cursor.getString(cursor.getColumnIndex("observacao")));
			cliente.setEnderecoSimples(cursor.getString(cursor.getColumnIndex("enderecosimples")));
			cliente.setContato(cursor.getString(cursor.getColumnIndex("contato")));
			cliente.setUnidade(cursor.getString(cursor.getColumnIndex("unidade")));
			cliente.setRoteiro(cursor.getString(cursor.getColumnIndex("roteiro")));
			cliente.setDigCli(cursor.getString(cursor.getColumnIndex("digcli")));
			cliente.setObsCli4(cursor.getString(cursor.getColumnIndex("obscli4")));

			// The code fields set above must already be filled, because they are the lookup keys
			// for the link rows.
			this.carregarTabelasCliente(cliente);

			clientes.add(cliente);
			cursor.moveToNext();
		}
		
		cursor.close();
		return clientes;
	}

	/**
	 * Same store and branch scope as listar, but clients with status 1 are dropped and only the
	 * light subset is mapped. A null store or branch returns an empty list without querying.
	 */
	public List<Cliente> listarClientesSimples(String codigoLoja, String codigoFilial) {

		if (codigoLoja == null || codigoFilial == null)
			return new ArrayList<>();

		Cursor cursor = db.query(
				NOME_TABELA, 
				COLUNAS_TABELA,
				"codigoloja = ? AND codigofilial = ? AND status != ?",
				new String[] { codigoLoja, codigoFilial, String.valueOf(1)}, 
				null, 
				null, 
				"nome");

		cursor.moveToFirst();

		List<Cliente> clientes = new ArrayList<Cliente>();
		while (!cursor.isAfterLast()) {

			clientes.add(preparaClienteSimples(cursor));
			cursor.moveToNext();
		}
		
		cursor.close();
		return clientes;
	}

	/**
	 * Appends each tabelapreco value linked to the client through addTabelaPreco; when there are
	 * no link rows, nothing is added.
	 */
	private void carregarTabelasCliente(Cliente cliente) {
		Cursor cursor = db.query(
				TABELA_CLIENTETABELAPRECO,
				COLUNAS_CLIENTETABELAPRECO,
				"codigoloja = ? AND codigofilial = ? AND cliente = ?", 
				new String[] { cliente.getCodigoLoja(), cliente.getCodigoFilial(), cliente.getCodigo() },
				null, 
				null, 
				null);

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {

			cliente.addTabelaPreco(cursor.getString(cursor.getColumnIndex("tabelapreco")));
			cursor.moveToNext();
		}

		cursor.close();
	}

	/**
	 * Writes one link row per entry of getTabelasDoCliente using replace. Link rows already stored
	 * but absent from the list are left in place; they are only removed by excluir.
	 */
	private void salvarTabelasCliente(Cliente cliente) {
		for (String tabelaPreco : cliente.getTabelasDoCliente()) {
			ContentValues values = new ContentValues();
			values.put("codigoloja", cliente.getCodigoLoja());
			values.put("codigofilial", cliente.getCodigoFilial());
			values.put("cliente", cliente.getCodigo());
			values.put("tabelaPreco", tabelaPreco);
			db.replace(TABELA_CLIENTETABELAPRECO, null, values);
		}
	}

	private void deleteTabelasCliente(Cliente cliente) {
		db.delete(TABELA_CLIENTETABELAPRECO, 
				  "codigoloja = ? AND codigofilial = ? AND cliente = ?", 
				  new String[] { cliente.getCodigoLoja(), cliente.getCodigoFilial(), cliente.getCodigo() });
	}

	/**
	 * Returns null when any code is null. Otherwise it always returns a Cliente, which stays as a
	 * bare new Cliente() when no row matches, so callers cannot detect a missing client by null.
	 * Unlike listar, it also reads informadic.
	 */
	public Cliente carregar(String codigoLoja, String codigoFilial, String codigoCliente) {
		if (codigoLoja == null | codigoFilial == null | codigoCliente == null)
			return null;

		Cursor cursor = db.query(
				NOME_TABELA, 
				COLUNAS_TABELA, 
				"codigoloja = ? AND codigofilial = ? AND codigo = ?", 
				new String[] {codigoLoja , codigoFilial, codigoCliente }, 
				null, 
				null, 
				"nome");

		cursor.moveToFirst();

		Cliente cliente = new Cliente();
		// Only the first matching row is mapped.
		if (!cursor.isAfterLast()) {
			cliente.setCodigoLoja(cursor.getString(cursor.getColumnIndex("codigoloja")));
			cliente.setCodigoFilial(cursor.getString(cursor.getColumnIndex("codigofilial")));
			cliente.setCodigo(cursor.getString(cursor.getColumnIndex("codigo")));
			cliente.setNome(cursor.getString(cursor.getColumnIndex("nome")));
			cliente.setPessoa(cursor.getString(cursor.getColumnIndex("tipopessoa")));
			cliente.setRazaoSocial(cursor.getString(cursor.getColumnIndex("razaosocial")));
			cliente.setEndereco(cursor.getString(cursor.getColumnIndex("endereco")));
			cliente.setComplemento(cursor.getString(cursor.getColumnIndex("complemento")));
			cliente.setBairro(cursor.getString(cursor.getColumnIndex("bairro")));
			cliente.setCidade(cursor.getString(cursor.getColumnIndex("cidade")));
			cliente.setEstado(cursor.getString(cursor.getColumnIndex("estado")));
			cliente.setCep(cursor.getString(cursor.getColumnIndex("cep")));
			cliente.setTelefone(cursor.getString(cursor.getColumnIndex("telefone")));
			cliente.setCelular(cursor.getString(cursor.getColumnIndex("celular")));
			cliente.setCpfcnpj(cursor.getString(cursor.getColumnIndex("cpfcnpj")));
			cliente.setEmail(cursor.getString(cursor.getColumnIndex("email")));
			cliente.setDataNascimento(DateUtil.fromISO8601(cursor.getString(cursor.getColumnIndex("datanascimento"))));
			cliente.setDesconto(cursor.getDouble(cursor.getColumnIndex("desconto")));
			cliente.setSituacao(cursor.getString(cursor.getColumnIndex("situacao")));
			cliente.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			cliente.setObservacao(cursor.getString(cursor.getColumnIndex("observacao")));
			cliente.setInformAdic(cursor.getString(cursor.getColumnIndex("informadic")));
			cliente.setEnderecoSimples(cursor.getString(cursor.getColumnIndex("enderecosimples")));
			cliente.setContato(cursor.getString(cursor.getColumnIndex("contato")));
			cliente.setUnidade(cursor.getString(cursor.getColumnIndex("unidade")));
			cliente.setRoteiro(cursor.getString(cursor.getColumnIndex("roteiro")));
			cliente.setDigCli(cursor.getString(cursor.getColumnIndex("digcli")));
			cliente.setObsCli4(cursor.getString(cursor.getColumnIndex("obscli4")));
			
			this.carregarTabelasCliente(cliente);
		}

		cursor.close();
		return cliente;
	}

	/**
	 * db.replace inserts the row or, on a unique-key conflict, replaces the whole row, so every
	 * column takes the object's current getter value. The price-table links are saved after the
	 * row.
	 */
	public void salvar(Cliente cliente) {
		ContentValues values = new ContentValues();
		values.put("codigoloja", cliente.getCodigoLoja());
		values.put("codigofilial", cliente.getCodigoFilial());
		values.put("codigo", cliente.getCodigo());
		values.put("nome", cliente.getNome());
		values.put("tipopessoa", cliente.getPessoa());
		values.put("razaosocial", cliente.getRazaoSocial());
		values.put("endereco", cliente.getEndereco());
		values.put("complemento", cliente.getComplemento());
		values.put("bairro", cliente.getBairro());
		values.put("cidade", cliente.getCidade());
		values.put("estado", cliente.getEstado());
		values.put("cep", cliente.getCep());
		values.put("telefone", cliente.getTelefone());
		values.put("celular", cliente.getCelular());
		
		// For a natural person (pessoa F) with a non-empty CPF, getCpf goes into cpfcnpj. For
		// example, pessoa F with cpf 12345678900 stores that CPF, while pessoa J, or an empty CPF,
		// stores getCpfcnpj.
		if ((cliente.getCpf() != null && !cliente.getCpf().equals(""))
				&& cliente.getPessoa().equals("F")) {
			values.put("cpfcnpj", cliente.getCpf());
		} else {
			values.put("cpfcnpj", cliente.getCpfcnpj());
		}

		values.put("email", cliente.getEmail());
		// The birth date is stored as ISO 8601 text, which fromISO8601 reads back and which
		// filtrar matches by a yyyy-MM-dd prefix.
		values.put("datanascimento", DateUtil.toISO8601(cliente.getDataNascimento()));
		values.put("desconto", cliente.getDesconto());
		values.put("situacao", cliente.getSituacao());
		values.put("status", cliente.getStatus());
		values.put("observacao", cliente.getObservacao());
		values.put("informadic", cliente.getInformAdic());
		values.put("enderecosimples", cliente.getEnderecoSimples());
		values.put("contato", cliente.getContato());
		values.put("unidade", cliente.getUnidade());
		values.put("roteiro", cliente.getRoteiro());
		values.put("digcli", cliente.getDigCli());
		values.put("obscli4", cliente.getObsCli4());
		
		db.replace(NOME_TABELA, null, values);
		
		salvarTabelasCliente(cliente);
	}

	/**
	 * Exclui o cliente informado por código, na loja e filial do objeto Cliente.
	 * @param cliente
	 * @param codigoCliente : código do cliente que será removido
	 */
	private void excluirEspecifico(Cliente cliente, String codigoCliente) {
		db.delete(NOME_TABELA,
				 "codigoloja = ? AND codigofilial = ? AND codigo = ?", 
				 new String[] { cliente.getCodigoLoja(), cliente.getCodigoFilial(), codigoCliente } );
	}

	/**
	 * Realiza a exclusão do cliente diretamente no DB, junto com suas tabelas de preço.
	 * @param cliente
	 */
	public void excluir(Cliente cliente) {
		db.delete(NOME_TABELA,
				 "codigoloja = ? AND codigofilial = ? AND codigo = ?", 
				 new String[] { cliente.getCodigoLoja(), cliente.getCodigoFilial(), cliente.getCodigo() } );
		
		deleteTabelasCliente(cliente);
	}

	/**
	 * Counts all clients of the store and branch, status 1 included, by running the full select
	 * and reading getCount. It returns 0 for a null store or branch.
	 */
	public int count(String codigoLoja, String codigoFilial) {
		if (codigoLoja == null || codigoFilial == null)
			return 0;

		Cursor cursor = db.query(
				NOME_TABELA, 
				COLUNAS_TABELA, 
				"codigoloja = ? AND codigofilial = ?", 
				new String[]{ codigoLoja, codigoFilial }, 
				null, 
				null,
				"nome");
		int qtd = cursor.getCount();
		cursor.close();
		return qtd;
	}
	
	public List<Cliente> listaClienteSimplesPeloIndex(String codigoLoja, String codigoFilial, int indice) {
		
		// LIMIT ?, ? is SQLite's offset, count form: indice rows are skipped and up to
		// LIMIT_CLIENTES follow. For example, indice 400 returns the 401st to 600th clients by
		// nome. Only the columns preparaClienteSimples reads are selected.
		Cursor cursor = db.rawQuery("SELECT codigoloja," +
									" codigofilial," +
									" codigo," +
									"nome, endereco, telefone, celular, cpfcnpj, email," +
									" datanascimento FROM " + NOME_TABELA +
									" WHERE codigoloja = ? AND codigofilial = ? AND status != ?" +
									" ORDER BY nome" +
									" LIMIT ? , ?",
									
									new String[]{
												codigoLoja,
												codigoFilial,
												String.valueOf(1),
												String.valueOf(indice),
												String.valueOf(LIMIT_CLIENTES)
												});
		cursor.moveToFirst();
		
		List<Cliente> clientes = new ArrayList<Cliente>();
		while (!cursor.isAfterLast()){
			clientes.add(preparaClienteSimples(cursor));
			cursor.moveToNext();
		}
		
		cursor.close();
		return clientes;
		
	}
	
	/**
	 * Free-text search over the store and branch's clients whose status is not 1, using LIKE
	 * against name, code, address, CPF/CNPJ, e-mail, birth date and both phone fields. A null
	 * store or branch returns an empty list.
	 */
	public List<Cliente> filtrar(String codigoLoja, String codigoFilial, String filtro){
		
		if (codigoLoja == null || codigoFilial == null)
			return new ArrayList<>();
		
		/* 
		 * Remove aspas e pontos do filtro. Para telefones com 8 ou 9 dígitos,
		 * monta também uma versão com hífen para buscar em telefone e celular.
		*/
		String filtroLimpo = filtro.replace("'", "").replace("\"", "").replace(".", "");
		String filtroTratado;
		// For filtroLimpo 12345678 this gives 1234-5678, and for 987654321 the next check gives
		// 98765-4321. Any other length keeps filtroLimpo unchanged.
		if (filtroLimpo.length() == 8){
			filtroTratado = (filtroLimpo.substring(0,4) + "-" + filtroLimpo.substring(4,8));
		} else {
			filtroTratado = filtroLimpo;
		}
		
		if (filtroLimpo.length() == 9){
			filtroTratado = (filtroLimpo.substring(0,5) + "-" + filtroLimpo.substring(5,9));
		}

		String query = "SELECT "
				+ "codigoloja,"
				+ " codigofilial,"
				+ " codigo,"
				+ " nome,"
				+ " endereco,"
				+ " telefone,"
				+ " celular,"
				+ " cpfcnpj,"
				+ " email,"
				+ " datanascimento"
				+ " FROM " + NOME_TABELA
				+ " WHERE "
				+ "codigoloja = ?"
				+ " AND codigofilial = ?"
				+ " AND status != ?"
				+ " AND (nome LIKE ?"
				+  " OR codigo LIKE ?"
				+ " OR endereco LIKE ?"
				+ " OR cpfcnpj LIKE ?"
				+ " OR email LIKE ?"
				+ " OR datanascimento LIKE ?"
				+ " OR telefone LIKE ?"
				+ " OR telefone LIKE ?"
				+ " OR celular LIKE ?"
				+ " OR celular LIKE ?)";
		
		String likeLimpo = "%" + filtroLimpo + "%";
		String likeTratado = "%" + filtroTratado + "%";
		// The filter is also read as a date and formatted as yyyy-MM-dd. When that formatting
		// gives an empty string, the placeholder %null% is used for datanascimento; otherwise the
		// date followed by % matches stored dates by prefix.
		String dataBusca = DateUtil.toShortDate(DateUtil.convertToDate(filtroLimpo), "yyyy-MM-dd");
		String likeData = dataBusca.isEmpty() ? "%null%" : dataBusca + "%";
		
		// Arguments follow the placeholders in order: five likeLimpo for nome, codigo, endereco,
		// cpfcnpj and email, then likeData for datanascimento, then telefone with likeLimpo and
		// likeTratado, then celular with likeTratado and likeLimpo. This lets an 8- or 9-digit
		// entry typed without a hyphen match a stored number that has one.
		Cursor cursor = db.rawQuery(query, new String[]{
													  codigoLoja
													  , codigoFilial
													  , String.valueOf(1)
													  , likeLimpo
													  , likeLimpo
													  , likeLimpo
													  , likeLimpo
													  , likeLimpo
													  , likeData
													  , likeLimpo
													  , likeTratado
													  , likeTratado
													  , likeLimpo
													  });
		
		cursor.moveToFirst();
		
		List<Cliente> clientes = new ArrayList<Cliente>();
		while (!cursor.isAfterLast()){
			clientes.add(preparaClienteSimples(cursor));
			cursor.moveToNext();
		} 

		cursor.close();
		return clientes;
	}
	
	
	/**
	 * Maps the ten columns the light queries select. The cursor must already be positioned on a
	 * row and must include these columns.
	 */
	private Cliente preparaClienteSimples(Cursor cursor){
		Cliente cliente = new Cliente();
		cliente.setCodigoLoja(cursor.getString(cursor.getColumnIndex("codigoloja")));
		cliente.setCodigoFilial(cursor.getString(cursor.getColumnIndex("codigofilial")));
		cliente.setCodigo(cursor.getString(cursor.getColumnIndex("codigo")));
		cliente.setNome(cursor.getString(cursor.getColumnIndex("nome")));
		cliente.setEndereco(cursor.getString(cursor.getColumnIndex("endereco")));
		cliente.setTelefone(cursor.getString(cursor.getColumnIndex("telefone")));
		cliente.setCelular(cursor.getString(cursor.getColumnIndex("celular")));
		cliente.setCpfcnpj(cursor.getString(cursor.getColumnIndex("cpfcnpj")));
		cliente.setEmail(cursor.getString(cursor.getColumnIndex("email")));
		cliente.setDataNascimento(DateUtil.fromISO8601(cursor.getString(cursor.getColumnIndex("datanascimento"))));
		
		return cliente;
	}
}
