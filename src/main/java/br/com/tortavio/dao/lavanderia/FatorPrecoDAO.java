package br.com.tortavio.dao.lavanderia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.tortavio.dao.AbstractDAO;
import br.com.tortavio.model.lavanderia.FatorPreco;

import java.util.ArrayList;

/**
 * Data access for the fatorespreco table, one row per price factor of a store and branch. Reads
 * fill FatorPreco objects column by column.
 */
public class FatorPrecoDAO extends AbstractDAO {

	
	public final String NOME_TABELA = "fatorespreco";
	
	/**
	 * Rows are read by column name with getColumnIndex, which returns -1 for a name absent from
	 * the query. Any column read below must also be listed here.
	 */
	public final String COLUNAS_TABELA[] = new String[] {"codigoloja", "codigofilial", "tabelapreco",
														 "codigo", "descricao", "fator", "tipo"
														 };
	
	public FatorPrecoDAO(Context context) {
		super(context);
	}
	
	/**
	 * Recupera os fatores de preco cadastrados para uma filial.<br>
	 * Ordena a consulta por Descricao.
	 * 
	 * @param codigoLoja Codigo da Loja
	 * @param codigoFilial Codigo da Filial
	 * @param tabelaPreco Tabela de Preco (nao utilizada na consulta)
	 * @param descFatorPreco Descricao do Fator de Preco
	 *  
	 * @return ArrayList&lt;FatorPreco&gt;
	 */
	public ArrayList<FatorPreco> listar(String codigoLoja, String codigoFilial, String tabelaPreco, String descFatorPreco){
		Cursor c = null;
		
		// An empty description is treated like null and lists every factor of the branch.
		if (descFatorPreco != null && descFatorPreco.isEmpty() == false)
		{
			// Faz uma consulta onde a descricao contem a informacao passada
			String selection = "codigoloja = ? AND codigofilial = ? AND " +
					" descricao LIKE ?";
			// The text is wrapped in % signs, so "lav" becomes "%lav%" and matches any description
			// containing it. A % or _ inside the text also acts as a wildcard.
			String selectionArgs[] = { codigoLoja, codigoFilial, "%" + descFatorPreco + "%" };
			c = db.query(NOME_TABELA, COLUNAS_TABELA, selection, selectionArgs, null, null, "descricao");
		}
		else
		{
			// Consulta todos os fatores de preco da filial
			String selection = "codigoloja = ? AND codigofilial = ?";
			String selectionArgs[] = { codigoLoja, codigoFilial };
			c = db.query(NOME_TABELA, COLUNAS_TABELA, selection, selectionArgs, null, null, "descricao");
		}
		
		// On an empty result isAfterLast is already true, so the loop is skipped and an empty list
		// is returned, never null.
		c.moveToFirst();
		ArrayList<FatorPreco> lista = new ArrayList<FatorPreco>();
		
		while (c.isAfterLast() == false)
		{
			FatorPreco fatorPreco = new FatorPreco();
			fatorPreco.setCodigoLoja(c.getString(c.getColumnIndex("codigoloja")));
			fatorPreco.setCodigoFilial(c.getString(c.getColumnIndex("codigofilial")));
			fatorPreco.setTabelaPreco(c.getString(c.getColumnIndex("tabelapreco")));
			fatorPreco.setCodigo(c.getString(c.getColumnIndex("codigo")));
			fatorPreco.setDescricao(c.getString(c.getColumnIndex("descricao")));
			fatorPreco.setFator(c.getDouble(c.getColumnIndex("fator")));
			fatorPreco.setTipo(c.getString(c.getColumnIndex("tipo")));
			
			lista.add(fatorPreco);
			c.moveToNext();
		}
		
		c.close();
		
		return lista;
	}
	
	/**
	 * Carrega um fator de preco cadastrado para uma filial.
	 * 
	 * @param codigoLoja Codigo da Loja
	 * @param codigoFilial Codigo da Filial
	 * @param tabelaPreco Tabela de Preco
	 * @param codigoFator Codigo do Fator de Preco
	 * @return FatorPreco
	 */
	public FatorPreco carregar(String codigoLoja, String codigoFilial, String tabelaPreco, String codigoFator){
		
		// Any null key returns null before querying, including tabelaPreco, even though the filter
		// uses only loja, filial and codigo.
		if(codigoLoja == null || codigoFilial == null || tabelaPreco == null || codigoFator == null)
			return null;
		
		// The filter leaves out tabelapreco, so several rows may match. Ordering by descricao
		// makes the returned row the first one by description.
		Cursor c = db.query(NOME_TABELA, COLUNAS_TABELA, 
				"codigoloja = ? AND codigofilial = ? AND codigo = ?",
						new String[] {codigoLoja, codigoFilial, codigoFator}, 
						null, 
						null, 
						"descricao");
		
		c.moveToFirst();		
		FatorPreco fatorPreco = null;
		
		if (c.isAfterLast() == false)
		{
			fatorPreco = new FatorPreco();
			fatorPreco.setCodigoLoja(c.getString(c.getColumnIndex("codigoloja")));
			fatorPreco.setCodigoFilial(c.getString(c.getColumnIndex("codigofilial")));
			fatorPreco.setTabelaPreco(c.getString(c.getColumnIndex("tabelapreco")));
			fatorPreco.setCodigo(c.getString(c.getColumnIndex("codigo")));
			fatorPreco.setDescricao(c.getString(c.getColumnIndex("descricao")));
			fatorPreco.setFator(c.getDouble(c.getColumnIndex("fator")));
			fatorPreco.setTipo(c.getString(c.getColumnIndex("tipo")));
		}
		
		c.close();
		
		return fatorPreco;
	}
	
	
	/**
	 * Salva um fator de preco
	 * @param fatorPreco
	 */
	public void salvar(FatorPreco fatorPreco)
	{
		ContentValues values = new ContentValues();
		values.put("codigoloja", fatorPreco.getCodigoLoja());
		values.put("codigofilial", fatorPreco.getCodigoFilial());
		values.put("codigo", fatorPreco.getCodigo());
		values.put("descricao", fatorPreco.getDescricao());
		values.put("fator", fatorPreco.getFator());
		values.put("tabelapreco", fatorPreco.getTabelaPreco());
		values.put("tipo", fatorPreco.getTipo());
		
		// Replace inserts the row, first removing any row that conflicts with it on a unique key
		// of the table, so saving twice under such a key keeps one row.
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
}
