/*
 * Stores price tables (tabelaspreco rows keyed by loja, filial and codigo) and answers lookups on
 * them. The read methods differ mainly in how they treat codpacote: listar keeps rows whose
 * codpacote is null or empty, carregarTabelasSemCodPacote keeps only the empty string in SQL,
 * listarPacotes keeps one given codpacote, and carregarAll keeps all of them. Every read orders by
 * descricao and copies the same five columns into TabelaPreco objects. salvar writes one row,
 * apagar clears one loja and filial, and apagarTodas also empties the produtos and servicos
 * tables.
 */
package br.com.tortavio.dao.lavanderia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.tortavio.dao.AbstractDAO;
import br.com.tortavio.model.lavanderia.TabelaPreco;

import java.util.ArrayList;
import java.util.List;

public class TabelaPrecoDAO extends AbstractDAO {

	public final String NOME_TABELA = "tabelaspreco";

	public final String[] COLUNAS_TABELA = { 
		"codigoloja", 
		"codigofilial",
		"codigo",
		"descricao",
		"codpacote"
	};

	public TabelaPrecoDAO(Context context) {
		super(context);
	}

	public ArrayList<TabelaPreco> listar(String codigoLoja, String codigoFilial) {
		String[] args = { codigoLoja , codigoFilial};

		Cursor c = db.query(NOME_TABELA,
				COLUNAS_TABELA,
				"codigoloja = ? AND " +
				"codigofilial = ?",
				args,
				null, null, "descricao");

		c.moveToFirst();

		ArrayList<TabelaPreco> result = new ArrayList<TabelaPreco>();

		while (!c.isAfterLast()) {
			String codPacote = c.getString(c.getColumnIndex("codpacote"));
			// The filter runs in Java after the query, so a null codpacote counts as no package
			// here, whereas in SQL codpacote = '' would not match NULL.
			if (codPacote == null || codPacote.equals("")) {
				TabelaPreco obj = new TabelaPreco();
				obj.setCodigoLoja(c.getString(c.getColumnIndex("codigoloja")));
				obj.setCodigoFilial(c.getString(c.getColumnIndex("codigofilial")));
				obj.setCodigo(c.getString(c.getColumnIndex("codigo")));
				obj.setDescricao(c.getString(c.getColumnIndex("descricao")));
				obj.setCodPacote(c.getString(c.getColumnIndex("codpacote")));
				result.add(obj);
			}
			c.moveToNext();
		}

		c.close();

		return result;
	}

	public TabelaPreco carregar(String codigoLoja, String codigoFilial, String tabelaPreco) {

		// The single | evaluates all three tests, which only compare references; any null argument
		// returns null without touching the database.
		if (codigoLoja == null | 
				codigoFilial == null | 
				tabelaPreco == null ) 
			return null;

		String[] args = { codigoLoja , codigoFilial , tabelaPreco};

		Cursor c = db.query(NOME_TABELA,
				COLUNAS_TABELA,
				"codigoloja = ? AND " +
				"codigofilial = ? AND " +
				"codigo = ?",
				args,
				null, null, "descricao");

		c.moveToFirst();

		TabelaPreco result = null;

		// If several rows share the code, only the first by descricao is returned; no matching row
		// gives null.
		if (c.isAfterLast() == false) {
			result = new TabelaPreco();
			result.setCodigoLoja(c.getString(c.getColumnIndex("codigoloja")));
			result.setCodigoFilial(c.getString(c.getColumnIndex("codigofilial")));
			result.setCodigo(c.getString(c.getColumnIndex("codigo")));
			result.setDescricao(c.getString(c.getColumnIndex("descricao")));
			result.setCodPacote(c.getString(c.getColumnIndex("codpacote")));
		}

		c.close();

		return result;
	}

	/**
	 * Returns the tables that belong to the given package, in descricao order; an unmatched
	 * package gives an empty list.
	 */
	public ArrayList<TabelaPreco> listarPacotes(String codigoLoja, String codigoFilial, String codPacote) {
		String[] args = { codigoLoja , codigoFilial , codPacote };

		Cursor c = db.query(NOME_TABELA,
				COLUNAS_TABELA,
				"codigoloja = ? AND " +
				"codigofilial = ? AND " +
				"codpacote = ?",
				args,
				null, null, "descricao");

		c.moveToFirst();

		ArrayList<TabelaPreco> result = new ArrayList<TabelaPreco>();

		while (!c.isAfterLast()) {
			TabelaPreco obj = new TabelaPreco();
			obj.setCodigoLoja(c.getString(c.getColumnIndex("codigoloja")));
			obj.setCodigoFilial(c.getString(c.getColumnIndex("codigofilial")));
			obj.setCodigo(c.getString(c.getColumnIndex("codigo")));
			obj.setDescricao(c.getString(c.getColumnIndex("descricao")));
			obj.setCodPacote(c.getString(c.getColumnIndex("codpacote")));
			result.add(obj);
			c.moveToNext();
		}

		c.close();

		return result;
	}

	public List<TabelaPreco> carregarTabelasSemCodPacote(String codigoLoja, String codigoFilial) {

		if (codigoLoja == null | 
				codigoFilial == null) 
			return null;

		String[] args = { codigoLoja , codigoFilial};

		// Unlike listar, rows whose codpacote is NULL are not returned, because NULL = '' is not
		// true in SQL.
		Cursor c = db.query(NOME_TABELA,
				COLUNAS_TABELA,
				"codigoloja = ? AND " +
				"codigofilial = ? AND " +
				"codpacote = ''",
				args,
				null, null, "descricao");

		c.moveToFirst();

		List<TabelaPreco> result = new ArrayList<TabelaPreco>();

		while (!c.isAfterLast()) {
			TabelaPreco obj = new TabelaPreco();
			obj.setCodigoLoja(c.getString(c.getColumnIndex("codigoloja")));
			obj.setCodigoFilial(c.getString(c.getColumnIndex("codigofilial")));
			obj.setCodigo(c.getString(c.getColumnIndex("codigo")));
			obj.setDescricao(c.getString(c.getColumnIndex("descricao")));
			obj.setCodPacote(c.getString(c.getColumnIndex("codpacote")));
			result.add(obj);
			c.moveToNext();
		}

		c.close();

		return result;
	}


	/**
	 * Returns every table of the loja and filial, package members included; a null key gives null
	 * rather than an empty list.
	 */
	public List<TabelaPreco> carregarAll(String codigoLoja, String codigoFilial) {

		if (codigoLoja == null | 
				codigoFilial == null) 
			return null;

		String[] args = { codigoLoja , codigoFilial};

		Cursor c = db.query(NOME_TABELA,
				COLUNAS_TABELA,
				"codigoloja = ? AND " +
				"codigofilial = ? ",
				args,
				null, null, "descricao");

		c.moveToFirst();

		List<TabelaPreco> result = new ArrayList<TabelaPreco>();

		while (!c.isAfterLast()) {
			TabelaPreco obj = new TabelaPreco();
			obj.setCodigoLoja(c.getString(c.getColumnIndex("codigoloja")));
			obj.setCodigoFilial(c.getString(c.getColumnIndex("codigofilial")));
			obj.setCodigo(c.getString(c.getColumnIndex("codigo")));
			obj.setDescricao(c.getString(c.getColumnIndex("descricao")));
			obj.setCodPacote(c.getString(c.getColumnIndex("codpacote")));
			result.add(obj);
			c.moveToNext();
		}

		c.close();

		return result;
	}

	public void salvar(TabelaPreco tabela) {
		ContentValues values = new ContentValues();
		values.put("codigoloja", tabela.getCodigoLoja());
		values.put("codigofilial", tabela.getCodigoFilial());
		values.put("codigo", tabela.getCodigo());
		values.put("descricao", tabela.getDescricao());
		values.put("codpacote", tabela.getCodPacote());

		// replace overwrites a row that clashes with a unique key, so salvar serves for both
		// insert and update where such a key exists.
		db.replace(NOME_TABELA, null, values);
	}

	public void apagar(String codigoLoja, String codigoFilial) {

		String[] args = { codigoLoja, codigoFilial };

		// Removes only tabelaspreco rows of this loja and filial; produtos and servicos rows are
		// left as they are.
		db.delete(NOME_TABELA,
				"codigoloja = ? AND "+
						"codigofilial = ?", args);
	}

	/**
	 * Deletes with no where clause remove every row in each of the three tables, for all lojas and
	 * filiais.
	 */
	public void apagarTodas() {
		db.delete(NOME_TABELA, null, null);
		db.delete("produtos", null, null);
		db.delete("servicos", null, null);
	}

}
