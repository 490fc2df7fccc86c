/*
 * Keeps tipoentrada rows, each a code, description and numeric fator per loja and filial, in the
 * local database. listar and carregar read them into TipoEntrada objects in descricao order,
 * salvar writes one with replace, and the two delete methods clear one filial or the whole table.
 */
package br.com.tortavio.dao.lavanderia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.tortavio.dao.AbstractDAO;
import br.com.tortavio.model.lavanderia.TipoEntrada;

import java.util.ArrayList;

public class TipoEntradaDAO extends AbstractDAO {

	public final String NOME_TABELA = "tipoentrada";
	public final String[] COLUNAS_TABELA = { 
		"codigoloja", 
		"codigofilial", 
		"codigo",
		"descricao",
		"fator"
	};

	public TipoEntradaDAO(Context context) {
		super(context);
	}

	public ArrayList<TipoEntrada> listar(String codigoLoja, String codigoFilial) {

		String[] args = { codigoLoja , codigoFilial};

		Cursor c = db.query(NOME_TABELA, 
				COLUNAS_TABELA, 
				"codigoloja = ? AND " +
						"codigofilial = ?", 
						args, 
						null, null, "descricao");

		c.moveToFirst();

		ArrayList<TipoEntrada> result = new ArrayList<TipoEntrada>();

		while (!c.isAfterLast()) {
			TipoEntrada obj = new TipoEntrada();
			obj.setCodigoLoja(c.getString(c.getColumnIndex("codigoloja")));
			obj.setCodigoFilial(c.getString(c.getColumnIndex("codigofilial")));
			obj.setCodigo(c.getString(c.getColumnIndex("codigo")));
			obj.setDescricao(c.getString(c.getColumnIndex("descricao")));
			// Here fator is read as text and parsed, while carregar uses getDouble; parseDouble
			// throws NumberFormatException on non-numeric text and NullPointerException on a null
			// column.
			obj.setFator(Double.parseDouble(c.getString(c.getColumnIndex("fator"))));
			result.add(obj);
			c.moveToNext();
		}

		c.close();

		return result;
	}

	public TipoEntrada carregar(String codigoLoja, String codigoFilial, String codigo) {
		
		// Any null key returns null before querying; with all keys set, no matching row also gives
		// null.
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

		TipoEntrada result = null;

		if (c.isAfterLast() == false) {
			result = new TipoEntrada();
			result.setCodigoLoja(c.getString(c.getColumnIndex("codigoloja")));
			result.setCodigoFilial(c.getString(c.getColumnIndex("codigofilial")));
			result.setCodigo(c.getString(c.getColumnIndex("codigo")));
			result.setDescricao(c.getString(c.getColumnIndex("descricao")));
			result.setFator(c.getDouble(c.getColumnIndex("fator")));
		}

		c.close();

		return result;
	}

	/**
	 * replace lets salvar both add a row and overwrite one that clashes with a unique key.
	 */
	public void salvar(TipoEntrada t) {
		ContentValues values = new ContentValues();
		values.put("codigoloja", t.getCodigoLoja());
		values.put("codigofilial", t.getCodigoFilial());
		values.put("codigo", t.getCodigo());
		values.put("descricao", t.getDescricao());
		values.put("fator", t.getFator());

		db.replace(NOME_TABELA, null, values);
	}

	/**
	 * Matches only codigofilial, so rows of that filial are removed under every loja.
	 */
	public void apagar(String codigoFilial) {

		String[] args = { codigoFilial };

		db.delete(NOME_TABELA,
				"codigofilial = ?", args);
	}

	public void apagarTodas() {
		db.delete(NOME_TABELA, null, null);
	}
}
