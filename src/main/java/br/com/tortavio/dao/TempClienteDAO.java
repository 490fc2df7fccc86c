/*
 * Reads and writes client records in the tempclientes table through the db handle inherited from
 * AbstractDAO, mapping each column to one Cliente field. carregar looks up one client by loja,
 * filial and codigo, salvar writes one, and excluirClientes empties the table.
 */
package br.com.tortavio.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.tortavio.model.Cliente;
import br.com.tortavio.util.DateUtil;

/**
 * DAO for the tempclientes table: new clients kept after their rol was sent, so that reprints and
 * lists still find their name and address.
 */
public class TempClienteDAO extends AbstractDAO {

	public final String NOME_TABELA = "tempclientes";
	/**
	 * Column list passed to the query in carregar; each name must also be a key written in salvar
	 * and read with getColumnIndex, because a name missing from the result makes getColumnIndex
	 * return -1.
	 */
	public final String[] COLUNAS_TABELA = new String[] {
			"codigoloja",
			"codigofilial",
			"codigo",
			"nome",
			"datanascimento",
			"endereco",
			"complemento",
			"bairro",
			"cidade",
			"estado",
			"cep",
			"telefone",
			"celular",
			"email",
			"enderecosimples",
			"contato",
			"unidade"};

	public TempClienteDAO(Context context) {
		super(context);
	}

	/**
	 * As ClienteDAO.carregar: null only for null arguments, an empty Cliente when no row matches.
	 */
	public Cliente carregar(String codigoLoja, String codigoFilial, String codigoCliente) {
		if (codigoLoja == null || codigoFilial == null || codigoCliente == null)
			return null;

		Cursor cursor = db.query(
				NOME_TABELA,
				COLUNAS_TABELA,
				"codigoloja = ? AND codigofilial = ? AND codigo = ?",
				new String[] { codigoLoja, codigoFilial, codigoCliente },
				null,
				null,
				null);

		Cliente cliente = new Cliente();
		// Only the first row is read; with no match, every field of the new Cliente keeps its
		// default value.
		if (cursor.moveToFirst()) {
			cliente.setCodigoLoja(cursor.getString(cursor.getColumnIndex("codigoloja")));
			cliente.setCodigoFilial(cursor.getString(cursor.getColumnIndex("codigofilial")));
			cliente.setCodigo(cursor.getString(cursor.getColumnIndex("codigo")));
			cliente.setNome(cursor.getString(cursor.getColumnIndex("nome")));
			// fromISO8601 turns the stored text back into the birth date, and salvar writes it
			// with toISO8601, so both directions must use the same format.
			cliente.setDataNascimento(DateUtil.fromISO8601(cursor.getString(cursor.getColumnIndex("datanascimento"))));
			cliente.setEndereco(cursor.getString(cursor.getColumnIndex("endereco")));
			cliente.setComplemento(cursor.getString(cursor.getColumnIndex("complemento")));
			cliente.setBairro(cursor.getString(cursor.getColumnIndex("bairro")));
			cliente.setCidade(cursor.getString(cursor.getColumnIndex("cidade")));
			cliente.setEstado(cursor.getString(cursor.getColumnIndex("estado")));
			cliente.setCep(cursor.getString(cursor.getColumnIndex("cep")));
			cliente.setTelefone(cursor.getString(cursor.getColumnIndex("telefone")));
			cliente.setCelular(cursor.getString(cursor.getColumnIndex("celular")));
			cliente.setEmail(cursor.getString(cursor.getColumnIndex("email")));
			cliente.setEnderecoSimples(cursor.getString(cursor.getColumnIndex("enderecosimples")));
			cliente.setContato(cursor.getString(cursor.getColumnIndex("contato")));
			cliente.setUnidade(cursor.getString(cursor.getColumnIndex("unidade")));
		}

		cursor.close();
		return cliente;
	}

	public void salvar(Cliente cliente) {
		ContentValues values = new ContentValues();
		values.put("codigoloja", cliente.getCodigoLoja());
		values.put("codigofilial", cliente.getCodigoFilial());
		values.put("codigo", cliente.getCodigo());
		values.put("nome", cliente.getNome());
		values.put("datanascimento", DateUtil.toISO8601(cliente.getDataNascimento()));
		values.put("endereco", cliente.getEndereco());
		values.put("complemento", cliente.getComplemento());
		values.put("bairro", cliente.getBairro());
		values.put("cidade", cliente.getCidade());
		values.put("estado", cliente.getEstado());
		values.put("cep", cliente.getCep());
		values.put("telefone", cliente.getTelefone());
		values.put("celular", cliente.getCelular());
		values.put("email", cliente.getEmail());
		values.put("enderecosimples", cliente.getEnderecoSimples());
		values.put("contato", cliente.getContato());
		values.put("unidade", cliente.getUnidade());

		// SQLiteDatabase.replace runs INSERT OR REPLACE, so a row that clashes with a unique
		// constraint is deleted and this one inserted, and a resave overwrites instead of failing;
		// which columns are unique is set by the table definition.
		db.replace(NOME_TABELA, null, values);
	}

	/**
	 * A null where clause deletes every row of this table and no other.
	 */
	public void excluirClientes() {
		db.delete(NOME_TABELA, null, null);
	}
}
