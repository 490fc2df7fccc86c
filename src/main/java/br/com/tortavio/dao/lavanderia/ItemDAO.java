package br.com.tortavio.dao.lavanderia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.tortavio.dao.AbstractDAO;
import br.com.tortavio.model.lavanderia.Item;

import java.util.ArrayList;

/**
 * Data access for movitem, the items of an OS. Loading, saving and deleting an item also covers
 * its colors, defects, services and CadLocPec record through their own DAOs.
 */
public class ItemDAO extends AbstractDAO {
	
	public final String NOME_TABELA = "movitem";
	
	// Nome das colunas da tabela
	public final String COLUNAS_TABELA[] = new String[] {"codigoloja", "codigofilial", "numos", "codpro",
														 "seqpro", "gerpor", "origem", "quantidade",
														 "preuniven", "prefinal", "codcar", "marca",
														 "peso", "fatpre01", "fatpre02", "fatpre03", 
														 "tipoflexivel", "obs", "identif", "status", "metragem"
														};
	
	public ItemDAO(Context context) {
		super(context);
	}
	
	/**
	 * Prepara e retorna o objeto Item envolto no cursor passado
	 * 
	 * @param cursor Cursor contendo o item e suas informacoes
	 * @param tabelaPreco Tabela de preco utilizada
	 * @return Item
	 */
	private Item preparaItem(Cursor cursor, String tabelaPreco)
	{
		// The caller positions the cursor on a row. If it is past the last row, the Item keeps its
		// default fields and only the price table is set, yet the child lookups below still run
		// with those values.
		Item item = new Item();
		if (cursor.isAfterLast() == false)
		{
			item.setCodigoLoja(cursor.getString(cursor.getColumnIndex("codigoloja")));
			item.setCodigoFilial(cursor.getString(cursor.getColumnIndex("codigofilial")));
			item.setNumOs(cursor.getInt(cursor.getColumnIndex("numos")));
			item.setProduto(cursor.getString(cursor.getColumnIndex("codpro")));
			item.setSequencia(cursor.getInt(cursor.getColumnIndex("seqpro")));
			item.setGerPor(cursor.getString(cursor.getColumnIndex("gerpor")));
			item.setOrigem(cursor.getString(cursor.getColumnIndex("origem")));
			item.setQuantidade(cursor.getInt(cursor.getColumnIndex("quantidade")));
			item.setPrecoUnitario(cursor.getDouble(cursor.getColumnIndex("preuniven")));
			item.setPrecoFinal(cursor.getDouble(cursor.getColumnIndex("prefinal")));
			item.setCaracteristica(cursor.getString(cursor.getColumnIndex("codcar")));
			item.setMarca(cursor.getString(cursor.getColumnIndex("marca")));
			item.setTipoFlexivel(cursor.getString(cursor.getColumnIndex("tipoflexivel")));
			item.setPeso(cursor.getDouble(cursor.getColumnIndex("peso")));
			item.setFatorPreco(cursor.getString(cursor.getColumnIndex("fatpre01")));
			item.setObservacao(cursor.getString(cursor.getColumnIndex("obs")));
			item.setIdentificacao(cursor.getString(cursor.getColumnIndex("identif")));
			item.setStatus(cursor.getString(cursor.getColumnIndex("status")));
			item.setMetragem(cursor.getString(cursor.getColumnIndex("metragem")));
		}
		// Must be set before the service lookup, which filters by item.getTabelaPreco().
		item.setTabelaPreco(tabelaPreco);
		
		// Carrega o Cad Loc Pec do item
		CadLocPecDAO cadLocPecDao = new CadLocPecDAO(context);
		// Each child DAO is opened and closed per item, so a list of n items opens 4n DAOs.
		item.setCadLocPec(cadLocPecDao.carregar(item.getCodigoLoja(), item.getCodigoFilial(), item.getGerPor(), item.getOrigem(), item.getNumOs(), item.getSequencia()));
		cadLocPecDao.close();
		
		// Cria uma lista de cores para o item
		CorItemDAO corDAO = new CorItemDAO(context);
		// Child rows are keyed by loja, filial, gerpor, origem, OS, raw product code and sequence,
		// all read above, so these calls must stay after the column reads.
		item.getCores().addAll(corDAO.Listar(item.getCodigoLoja(), item.getCodigoFilial(), item.getGerPor(), item.getOrigem(), item.getNumOs(), item.getProdutoRaw(), item.getSequencia()));
		corDAO.close();
		
		// Cria uma lista de defeitos para o item
		DefeitoItemDAO defeitoDAO = new DefeitoItemDAO(context);
		item.getDefeitos().addAll(defeitoDAO.Listar(item.getCodigoLoja(), item.getCodigoFilial(), item.getGerPor(), item.getOrigem(), item.getNumOs(), item.getProdutoRaw(), item.getSequencia()));
		defeitoDAO.close();
		
		// Cria uma lista de servicos para o item
		ServicoItemDAO servicoDAO = new ServicoItemDAO(context);
		item.getServicos().addAll(servicoDAO.Listar(item.getCodigoLoja(), item.getCodigoFilial(), item.getTabelaPreco(), item.getGerPor(), item.getOrigem(), item.getNumOs(), item.getProdutoRaw(), item.getSequencia()));
		servicoDAO.close();
		
		return item;
	}
	
	/**
	 * Prepara e retorna uma lista de objetos Item envolto no cursor passado
	 * 
	 * @param cursor Cursor contendo o item e suas informacoes
	 * @param tabelaPreco Tabela de preco utilizada
	 * @return ArrayList&lt;Item&gt;
	 */
	private ArrayList<Item> preparaItens(Cursor cursor, String tabelaPreco)
	{
		ArrayList<Item> items = new ArrayList<Item>();
		
		// Expects the cursor already moved to the first row. An empty cursor yields an empty list.
		while (cursor.isAfterLast() == false)
		{			
			items.add(preparaItem(cursor, tabelaPreco));
			cursor.moveToNext();
		}
		
		return items;		
	}
	
	/**
	 * Recupera os Itens que pertencem a origem informada.<br>
	 * 
	 * @param codigoLoja Codigo da Loja
	 * @param codigoFilial Codigo da Filial
	 * @param gerPor Tipo da origem do movimento
	 * @param codigoOrigem Codigo da Origem
	 * @param numOs Numero da Ordem de servico
	 * @param tabelaPreco Tabela de Preco dos produtos a serem recuperados
	 *  
	 * @return ArrayList&lt;Item&gt;
	 */
	public ArrayList<Item> Listar(String codigoLoja, String codigoFilial, String gerPor, String codigoOrigem, int numOs, String tabelaPreco){
		Cursor c = null;
		// Consulta os itens da OS ordenados pela sequencia
		c = db.query(NOME_TABELA, 
				COLUNAS_TABELA, 
				"codigoloja = ? AND codigofilial = ? AND " +
				"gerpor = ? AND origem = ? AND " + 
				"numos = ?", 
				new String[] { codigoLoja, codigoFilial, gerPor, codigoOrigem, String.valueOf(numOs)}, 
				null,
				null,
				"seqpro");			
		c.moveToFirst();
		
		ArrayList<Item> items = preparaItens(c, tabelaPreco);
		
		c.close();
		
		return items;
	}
	
	

	/**
	 * Salva um item
	 * 
	 * @param item
	 */
	public void salvar(Item item)
	{
		ContentValues values = new ContentValues();
		values.put("codigoloja", item.getCodigoLoja());
		values.put("codigofilial", item.getCodigoFilial());
		values.put("numos", item.getNumOs());
		values.put("codpro", item.getProdutoRaw());
		values.put("seqpro", item.getSequencia());
		values.put("gerpor", item.getGerPor());
		values.put("origem", item.getOrigem());
		values.put("quantidade", item.getQuantidade());
		values.put("preuniven", item.getPrecoUnitario());
		values.put("prefinal", item.getPrecoFinal());
		// codcar, marca and tipoflexivel are left out when null. Because replace inserts a fresh
		// row, a left-out column takes the table default rather than the value previously stored.
		if (item.getCaracteristica() != null)
			values.put("codcar", item.getCaracteristica());
		if (item.getMarca() != null)
			values.put("marca", item.getMarca());
		values.put("peso", item.getPeso());
		if (item.getTipoFlexivel() != null)
			values.put("tipoflexivel", item.getTipoFlexivel());
		values.put("fatpre01", item.getFatorPreco1());
		values.put("fatpre02", item.getFatorPreco2());
		values.put("fatpre03", item.getFatorPreco3());
		values.put("obs", item.getObservacao());
		values.put("identif", item.getIdentificacao());
		values.put("status",item.getStatus());
		values.put("metragem",item.getMetragem());
		
		// Salva as cores do item
		CorItemDAO corItemDAO = new CorItemDAO(context);
		corItemDAO.salvarCores(item);
		corItemDAO.close();
		
		// Salva os defeitos do item
		DefeitoItemDAO defeitoItemDAO = new DefeitoItemDAO(context);
		defeitoItemDAO.salvarDefeitos(item);
		defeitoItemDAO.close();
		
		// Salva os servicos do item
		ServicoItemDAO servicoItemDAO = new ServicoItemDAO(context);
		servicoItemDAO.salvarServicos(item);
		servicoItemDAO.close();
		
		// Salva as informações de Cadastro Local Peca
		CadLocPecDAO cadLocPecDao = new CadLocPecDAO(context);
		cadLocPecDao.salvar(item);
		cadLocPecDao.close();
		
		// Salva as informações do item
		db.replace(NOME_TABELA, null, values);
	}
	
	/**
	 * Exclui um item
	 * 
	 * @param item
	 */
	public void excluir(Item item)
	{
		// The seven-column key identifies one item, with numos and seqpro bound as decimal text.
		// After this row, colors, defects and services are removed by the item's keys. CadLocPec
		// is removed through the object item.getCadLocPec() holds, as set when the item was
		// loaded.
		db.delete(NOME_TABELA,  
				"codigoloja = ? and codigofilial = ? and numos = ? and codpro = ? and seqpro = ? and gerpor = ? and origem = ?",										
				new String[] {item.getCodigoLoja(), item.getCodigoFilial(), String.valueOf(item.getNumOs()), item.getProdutoRaw(), String.valueOf(item.getSequencia()), item.getGerPor(), item.getOrigem()}
				);		
		
		// Exclui todas as cores do item
		CorItemDAO corItemDAO = new CorItemDAO(context);
		corItemDAO.excluir(item);
		corItemDAO.close();
		
		// Exclui todos os defeitos do item
		DefeitoItemDAO defeitoItemDAO = new DefeitoItemDAO(context);
		defeitoItemDAO.excluir(item);
		defeitoItemDAO.close();
		
		// Exclui todos os servicos do item
		ServicoItemDAO servicoItemDAO = new ServicoItemDAO(context);
		servicoItemDAO.excluir(item);
		servicoItemDAO.close();
		
		// Exclui o Cadastro Local Peca do item
		CadLocPecDAO cadLocPecDao = new CadLocPecDAO(context);
		cadLocPecDao.apagar(item.getCadLocPec());
		cadLocPecDao.close();
	}
}
