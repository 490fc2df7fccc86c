package br.com.tortavio.dao.lavanderia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.tortavio.dao.AbstractDAO;
import br.com.tortavio.model.Filial;
import br.com.tortavio.model.lavanderia.GrupoProduto;

import java.util.ArrayList;

/**
 * Data access for gruposproduto, the product groups (categories) of a store and branch.
 */
public class GrupoProdutoDAO extends AbstractDAO {

	public final String NOME_TABELA = "gruposproduto";
	
	public final String COLUNAS_TABELA[] = new String[] {"codigoloja", "codigofilial", "codigo",
														  "descricao", "pedetec", "pedetodcad",
														  "pedefator"};
	
	public GrupoProdutoDAO(Context context) {
		super(context);
	}
	
	/**
	 * Recupera as categorias cadastradas para uma filial.<br>
	 * Ordena a consulta pela Descricao
	 * 
	 * @param codigoLoja Codigo da Loja
	 * @param codigoFilial Codigo da Filial
	 * @param descricaoGrupoProduto Determina a descricao do grupo de produto a ser pesquisado
	 *  
	 * @return ArrayList&lt;GrupoProduto&gt;
	 */
	public ArrayList<GrupoProduto> listar(String codigoLoja, String codigoFilial, String descricaoGrupoProduto){
		Cursor c = null;
		
		// A null or empty description lists every group of the branch.
		if (descricaoGrupoProduto != null && descricaoGrupoProduto.isEmpty() == false)
		{
			// Faz uma consulta onde a descricao contem a informacao passada
			String selection = "codigoloja = ? AND codigofilial = ? AND descricao LIKE ?";
			// Wrapped as "%text%", so a fragment anywhere in the description matches, e.g. "cam"
			// matches "Camisas". SQLite LIKE ignores case only for ASCII letters.
			String selectionArgs[] = { codigoLoja, codigoFilial, "%" + descricaoGrupoProduto + "%" };
			c = db.query(NOME_TABELA, COLUNAS_TABELA, selection, selectionArgs, null, null, "descricao");
		}
		else
		{
			// Consulta todas as categorias da filial
			String selection = "codigoloja = ? AND codigofilial = ?";
			String selectionArgs[] = { codigoLoja, codigoFilial };
			c = db.query(NOME_TABELA, COLUNAS_TABELA, selection, selectionArgs, null, null, "descricao");
		}
		
		// An empty result leaves isAfterLast true, so an empty list is returned, never null.
		c.moveToFirst();
		ArrayList<GrupoProduto> lista = new ArrayList<GrupoProduto>();
		
		while (c.isAfterLast() == false)
		{
			GrupoProduto grupoProduto = new GrupoProduto();
			grupoProduto.setCodigoLoja(c.getString(c.getColumnIndex("codigoloja")));
			grupoProduto.setCodigoFilial(c.getString(c.getColumnIndex("codigofilial")));
			grupoProduto.setCodigo(c.getString(c.getColumnIndex("codigo")));
			grupoProduto.setDescricao(c.getString(c.getColumnIndex("descricao")));
			grupoProduto.setPedeFator(c.getString(c.getColumnIndex("pedefator")));
			grupoProduto.setPedeTodCad(c.getString(c.getColumnIndex("pedetodcad")));
			grupoProduto.setPedeTec(c.getString(c.getColumnIndex("pedetec")));						
			
			lista.add(grupoProduto);
			c.moveToNext();
		}
		
		c.close();
		
		return lista;
	}
	
	/**
	 * Recupera as categorias cadastradas na tabela produtos.<br>
	 * Ordena a consulta pela Descricao
	 * 
	 * @param codigoLoja Codigo da Loja
	 * @param codigoFilial Codigo da Filial
	 * @param tabelaPreco Tabela de Preco dos produtos a serem pesquisados
	 * @param descricaoGrupoProduto Nao utilizada na consulta
	 *  
	 * @return ArrayList&lt;GrupoProduto&gt;
	 */
	public ArrayList<GrupoProduto> listar(String codigoLoja, String codigoFilial, String tabelaPreco, String descricaoGrupoProduto){
		// Only groups with at least one product in the given price table are returned. DISTINCT
		// collapses the one row per product that the join yields, so a group with 30 such products
		// appears once. P.grupoproduto is aliased as codigo because the loop reads the code by
		// that name.
		String sql = "SELECT DISTINCT " +
					 "P.grupoproduto as codigo, G.codigoloja, G.codigofilial," + 
					 "G.descricao, G.pedefator, G.pedetodcad, G.pedetec " +
					"FROM produtos P INNER JOIN gruposproduto G " +
					"ON P.grupoproduto = G.codigo AND G.codigoloja = P.codigoloja and G.codigofilial = P.codigofilial " +
					"WHERE P.codigoloja = ? AND P.codigofilial = ? AND P.tabelapreco = ? " +
					"ORDER BY G.descricao";
		
		// Arguments follow the order of the placeholders: loja, filial, then price table.
		Cursor c = db.rawQuery(sql, new String[] {codigoLoja, codigoFilial, tabelaPreco});
		
		c.moveToFirst();
		ArrayList<GrupoProduto> lista = new ArrayList<GrupoProduto>();
		
		while (c.isAfterLast() == false)
		{
			GrupoProduto grupoProduto = new GrupoProduto();						
			grupoProduto.setCodigoLoja(c.getString(c.getColumnIndex("codigoloja")));
			grupoProduto.setCodigoFilial(c.getString(c.getColumnIndex("codigofilial")));
			grupoProduto.setCodigo(c.getString(c.getColumnIndex("codigo")));
			grupoProduto.setDescricao(c.getString(c.getColumnIndex("descricao")));
			grupoProduto.setPedeFator(c.getString(c.getColumnIndex("pedefator")));
			grupoProduto.setPedeTodCad(c.getString(c.getColumnIndex("pedetodcad")));
			grupoProduto.setPedeTec(c.getString(c.getColumnIndex("pedetec")));						
			
			lista.add(grupoProduto);
			c.moveToNext();
		}
		
		c.close();
		
		return lista;
	}
	
	/**
	 * Carrega uma categoria cadastrada para a loja e a filial.
	 * 
	 * @param codigoLoja Codigo da Loja
	 * @param codigoFilial Codigo da Filial
	 * @param codigoCategoria Codigo da Categoria
	 * @return GrupoProduto
	 */
	public GrupoProduto carregar(String codigoLoja, String codigoFilial, String codigoCategoria){
		
		// Any null key returns null without querying.
		if(codigoLoja == null || codigoFilial == null || codigoCategoria == null)
			return null;
		
		// The filter covers loja, filial and codigo. The descricao ordering only decides which row
		// wins if more than one matches.
		Cursor c = db.query(NOME_TABELA, COLUNAS_TABELA, 
				"codigoloja = ? AND codigofilial = ? AND codigo = ?",
						new String[] {codigoLoja, codigoFilial, codigoCategoria}, 
						null, 
						null,
						"descricao");
		
		c.moveToFirst();		
		GrupoProduto grupoProduto = null;
		
		// With no matching row the method returns null.
		if (c.isAfterLast() == false)
		{
			grupoProduto = new GrupoProduto();
			grupoProduto.setCodigoLoja(c.getString(c.getColumnIndex("codigoloja")));
			grupoProduto.setCodigoFilial(c.getString(c.getColumnIndex("codigofilial")));
			grupoProduto.setCodigo(c.getString(c.getColumnIndex("codigo")));
			grupoProduto.setDescricao(c.getString(c.getColumnIndex("descricao")));
			grupoProduto.setPedeFator(c.getString(c.getColumnIndex("pedefator")));
			grupoProduto.setPedeTodCad(c.getString(c.getColumnIndex("pedetodcad")));
			grupoProduto.setPedeTec(c.getString(c.getColumnIndex("pedetec")));
			
			c.moveToNext();
		}
		
		c.close();
		
		return grupoProduto;
	}
	
	/**
	 * Salva uma categoria de produto
	 * @param grupoProduto
	 */
	public void salvar(GrupoProduto grupoProduto)
	{
		ContentValues values = new ContentValues();
		values.put("codigoloja", grupoProduto.getCodigoLoja());
		values.put("codigofilial", grupoProduto.getCodigoFilial());
		values.put("codigo", grupoProduto.getCodigo());
		values.put("descricao", grupoProduto.getDescricao());		
		values.put("pedetec", grupoProduto.getPedeTec());
		values.put("pedetodcad", grupoProduto.getPedeTodCad());
		values.put("pedefator", grupoProduto.getPedeFator());
		
		// Replace inserts the row, first removing any row that conflicts on a unique key of the
		// table.
		db.replace(NOME_TABELA, null, values);
	}
	
	/**
	 * Apaga os registros de um codigoFilial.
	 * @param codigoFilial
	 */
	public void apagar(String codigoFilial)
	{
		db.delete(NOME_TABELA,  
				"codigofilial = ?", 
				new String[] {codigoFilial}
				);
	}
	
	/**
	 * Apaga todos os registros.
	 */
	public void apagarTodos()
	{
		db.delete(NOME_TABELA,  
				null, 
				null
				);
	}
	
	/**
	 * Apaga todos os registros da loja e filial informadas.
	 * @param filial
	 */
	public void apagarTodos(Filial filial)
	{
		// filial must not be null. Only groups of its loja and filial are removed, unlike
		// apagarTodos(), which empties the table.
		db.delete(NOME_TABELA,  
				"codigoloja = ? AND codigofilial = ?", 
				new String[] { filial.getCodigoLoja(), filial.getCodigoFilial()}
				);
	}
}
