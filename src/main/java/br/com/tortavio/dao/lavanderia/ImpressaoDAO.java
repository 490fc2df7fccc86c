package br.com.tortavio.dao.lavanderia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.tortavio.dao.AbstractDAO;
import br.com.tortavio.model.lavanderia.Impressao;

import java.util.ArrayList;

/**
 * Data access for the impressao table, which holds print data (nome, endereco, impressao text) per
 * OS of a store and branch.
 */
public class ImpressaoDAO extends AbstractDAO {

	public final String NOME_TABELA = "impressao";
	
	public final String COLUNAS_TABELA[] = new String[] {"codigoloja", "codigofilial", "numos",
														 "nome", "endereco", "impressao"
														 };
	
	public ImpressaoDAO(Context context) {
		super(context);
	}
	
	/**
	 * Recupera os dados da impressao para as OS(s) de uma dada filial.<br>
	 * Ordena a consulta por NumOs
	 * 
	 * @param codigoLoja Codigo da Loja
	 * @param codigoFilial Codigo da Filial
	 * @param numOs Numero da OS a ser pesquisada
	 *  
	 * @return ArrayList&lt;Impressao&gt;
	 */
	public ArrayList<Impressao> listar(String codigoLoja, String codigoFilial, String numOs){
		Cursor c = null;
		
		// Unlike the other listings in this package, a null loja or filial returns null rather
		// than an empty list, so callers must check for null.
		if (codigoLoja == null || codigoFilial == null)
			return null;
		
		if (numOs != null && numOs.isEmpty() == false)
		{
			// Faz uma consulta onde o numero da OS contem a informacao passada
			String selection = "codigoloja = ? AND codigofilial = ? AND " +
					"numos LIKE ?";
			// Partial match on the OS number: "12" matches OS 12, 120 and 312.
			String selectionArgs[] = { codigoLoja, codigoFilial, "%" + numOs + "%" };
			c = db.query(NOME_TABELA, COLUNAS_TABELA, selection, selectionArgs, null, null, "numos");
		}
		else
		{
			// Consulta todas as impressoes da filial
			String selection = "codigoloja = ? AND codigofilial = ?";
			String selectionArgs[] = { codigoLoja, codigoFilial };
			c = db.query(NOME_TABELA, COLUNAS_TABELA, selection, selectionArgs, null, null, "numos");
		}
		
		// An empty result yields an empty list.
		c.moveToFirst();
		ArrayList<Impressao> lista = new ArrayList<Impressao>();
		
		while (c.isAfterLast() == false)
		{
			Impressao fatorPreco = new Impressao();
			fatorPreco.setCodigoLoja(c.getString(c.getColumnIndex("codigoloja")));
			fatorPreco.setCodigoFilial(c.getString(c.getColumnIndex("codigofilial")));
			fatorPreco.setNumos(c.getString(c.getColumnIndex("numos")));
			fatorPreco.setNome(c.getString(c.getColumnIndex("nome")));
			fatorPreco.setEndereco(c.getString(c.getColumnIndex("endereco")));
			fatorPreco.setImpressao(c.getString(c.getColumnIndex("impressao")));
			
			lista.add(fatorPreco);
			c.moveToNext();
		}
		
		c.close();
		
		return lista;
	}
	
	/**
	 * Carrega os dados de impressao de uma OS de uma filial.
	 * 
	 * @param codigoLoja Codigo da Loja
	 * @param codigoFilial Codigo da Filial
	 * @param numOs Numero da OS
	 * @return Impressao
	 */
	public Impressao carregar(String codigoLoja, String codigoFilial, String numOs){
		
		// Any null key returns null without querying.
		if(codigoLoja == null || codigoFilial == null || numOs == null)
			return null;
		
		Cursor c = db.query(NOME_TABELA, COLUNAS_TABELA, 
				"codigoloja = ? AND codigofilial = ? AND numos = ?",
						new String[] {codigoLoja, codigoFilial, numOs}, 
						null, 
						null, 
						"numos");
		
		c.moveToFirst();		
		Impressao fatorPreco = null;
		
		// With no row for this OS the method returns null.
		if (c.isAfterLast() == false)
		{
			fatorPreco = new Impressao();
			fatorPreco.setCodigoLoja(c.getString(c.getColumnIndex("codigoloja")));
			fatorPreco.setCodigoFilial(c.getString(c.getColumnIndex("codigofilial")));
			fatorPreco.setNumos(c.getString(c.getColumnIndex("numos")));
			fatorPreco.setNome(c.getString(c.getColumnIndex("nome")));
			fatorPreco.setEndereco(c.getString(c.getColumnIndex("endereco")));
			fatorPreco.setImpressao(c.getString(c.getColumnIndex("impressao")));
			
			c.moveToNext();
		}
		
		c.close();
		
		return fatorPreco;
	}
	
	
	/**
	 * Salva os dados de impressao de uma OS
	 * @param impressao
	 */
	public void salvar(Impressao impressao)
	{
		ContentValues values = new ContentValues();
		values.put("codigoloja", impressao.getCodigoLoja());
		values.put("codigofilial", impressao.getCodigoFilial());
		values.put("numos", impressao.getNumos());
		values.put("nome", impressao.getNome());
		values.put("endereco", impressao.getEndereco());
		values.put("impressao", impressao.getImpressao());
	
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
	 * Apaga todos registros de impressao.
	 */
	public void apagarTodas()
	{
		db.delete(NOME_TABELA,  
				null, 
				null
				);
	}
}
