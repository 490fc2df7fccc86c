/*
 * Reads and writes tipoflexivel rows, which carry a fator, an abreviacao and a tipofator beside
 * the usual loja, filial, codigo and descricao. Queries select every column and pick values by
 * name, so the mapping relies on those column names existing in the table. salvar writes with
 * replace; apagar clears one filial across lojas and apagarTodos empties the table.
 */
package br.com.tortavio.dao.lavanderia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.tortavio.dao.AbstractDAO;
import br.com.tortavio.model.lavanderia.TipoFlexivel;

import java.util.ArrayList;

public class TipoFlexivelDAO extends AbstractDAO {

	private static final String NOME_TABELA = "tipoflexivel";
	// empty column list makes the query select all columns
	private static final String[] COLUNAS_TABELA = { };
	
	public TipoFlexivelDAO(Context context) {
		super(context);
	}

	public ArrayList<TipoFlexivel> listar(String codigoLoja, String codigoFilial) {

		String[] args = { codigoLoja , codigoFilial};

		Cursor c = db.query(NOME_TABELA, 
				COLUNAS_TABELA, 
				"codigoloja = ? AND " +
						"codigofilial = ?", 
						args, 
						null, null, "descricao");

		c.moveToFirst();

		ArrayList<TipoFlexivel> result = new ArrayList<TipoFlexivel>();

		// An empty result ends the loop at once and returns an empty list; otherwise rows come out
		// in descricao order.
		while (!c.isAfterLast()) {
			TipoFlexivel obj = new TipoFlexivel();
			obj.setCodigoLoja(c.getString(c.getColumnIndex("codigoloja")));
			obj.setCodigoFilial(c.getString(c.getColumnIndex("codigofilial")));
			obj.setCodigo(c.getString(c.getColumnIndex("codigo")));
			obj.setDescricao(c.getString(c.getColumnIndex("descricao")));
			obj.setFator(c.getDouble(c.getColumnIndex("fator")));
			obj.setAbreviacao(c.getString(c.getColumnIndex("abreviacao")));
			obj.setTipoFator(c.getString(c.getColumnIndex("tipofator")));
			result.add(obj);
			c.moveToNext();
		}

		c.close();

		return result;
	}

	public TipoFlexivel carregar(String codigoLoja, String codigoFilial, String codigo) {
		
		// Any null key returns null, but a key with no matching row returns an empty TipoFlexivel
		// rather than null, so callers cannot use null alone to detect a missing code.
		if (codigoLoja == null | codigoFilial == null | codigo == null) return null;
		
		String[] args = { codigoLoja , codigoFilial , codigo }; 

		Cursor c = db.query(NOME_TABELA, 
				COLUNAS_TABELA, 
				"codigoloja = ? AND " +
						"codigofilial = ? AND " +
						"codigo = ?", 
						args, 
						null, null, "descricao");

		c.moveToFirst();

		TipoFlexivel result = new TipoFlexivel();

		if (c.isAfterLast() == false) {
			result.setCodigoLoja(c.getString(c.getColumnIndex("codigoloja")));
			result.setCodigoFilial(c.getString(c.getColumnIndex("codigofilial")));
			result.setCodigo(c.getString(c.getColumnIndex("codigo")));
			result.setDescricao(c.getString(c.getColumnIndex("descricao")));
			result.setFator(c.getDouble(c.getColumnIndex("fator")));
			result.setAbreviacao(c.getString(c.getColumnIndex("abreviacao")));
			result.setTipoFator(c.getString(c.getColumnIndex("tipofator")));
			// Only the first matching row is read; this move does not change the result since the
			// cursor is closed next.
			c.moveToNext();
		}

		c.close();

		return result;
	}

	public void apagarTodos() {
		db.delete(NOME_TABELA, null, null);
	}

	/**
	 * Deletes by codigofilial alone, across every loja.
	 */
	public void apagar(String codigoFilial) {

		String[] args = { codigoFilial };

		db.delete(NOME_TABELA,
				"codigofilial = ?", args);
	}

	public void salvar(TipoFlexivel t) {
		ContentValues values = new ContentValues();
		values.put("codigoloja", 	t.getCodigoLoja());
		values.put("codigofilial", 	t.getCodigoFilial());
		values.put("codigo", 		t.getCodigo());
		values.put("descricao", 	t.getDescricao());
		values.put("fator", 		t.getFator());
		values.put("abreviacao", 	t.getAbreviacao());
		values.put("tipofator", 	t.getTipoFator());

		// replace lets salvar both add a new row and overwrite one that clashes with a unique key.
		db.replace(NOME_TABELA, null, values);
	}
}
