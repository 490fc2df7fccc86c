/*
 * Reads and writes payment-method rows of the formaspagamento table, always scoped by store code
 * (codigoloja) and branch code (codigofilial). listar is the base read, turning each cursor row
 * into a FormaPagamento ordered by descricao. listaTipoCreditos and listaSemCreditos reuse it and
 * split the result on tipo in memory, so both make one query each. salvar writes through SQLite
 * replace, and the apagar methods delete at three scopes: store, branch, or the whole table.
 */
package br.com.tortavio.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.tortavio.model.Filial;
import br.com.tortavio.model.FormaPagamento;

import java.util.ArrayList;

/**
 * The Class FormaPagamentoDAO.
 */
public class FormaPagamentoDAO extends AbstractDAO {

	/** Nome tabela. */
	public final String NOME_TABELA = "formaspagamento";

	/** Colunas tabela. */
	public final String[] COLUNAS_TABELA = new String[] { "codigoloja", "codigofilial", "codigo", "descricao", "tipo", "desconto", "parccarcre", "qtdparccre" };

	public FormaPagamentoDAO(Context context) {
		super(context);
	}

	/**
	 * Listar.
	 * 
	 * @param codigoLoja
	 *            the cod fil
	 * @return the array list
	 */
	public ArrayList<FormaPagamento> listar(String codigoLoja, String codigoFilial) {
		// Both filters are bound as arguments, and rows come back sorted by descricao, so the list
		// order is alphabetical by description.
		Cursor c = db.query(NOME_TABELA, COLUNAS_TABELA, "codigoloja = ? AND codigofilial = ?", new String[] { codigoLoja, codigoFilial }, null, null, "descricao");
		c.moveToFirst();
		ArrayList<FormaPagamento> formasPagamento = new ArrayList<FormaPagamento>();
		// Empty result: moveToFirst leaves the cursor after the last row, the loop body never
		// runs, and an empty list is returned rather than null.
		while (!c.isAfterLast()) {
			FormaPagamento formaPagamento = new FormaPagamento();
			formaPagamento.setCodigoLoja(c.getString(c.getColumnIndex("codigoloja")));
			formaPagamento.setCodigoFilial(c.getString(c.getColumnIndex("codigofilial")));
			formaPagamento.setCodigo(c.getString(c.getColumnIndex("codigo")));
			formaPagamento.setDescricao(c.getString(c.getColumnIndex("descricao")));
			formaPagamento.setDesconto(c.getDouble(c.getColumnIndex("desconto")));
			formaPagamento.setTipo(c.getString(c.getColumnIndex("tipo")));
			// Note the crossed names: column qtdparccre feeds setParcelas and parccarcre feeds
			// setParcelamento, matching how salvar writes them.
			formaPagamento.setParcelas(c.getInt(c.getColumnIndex("qtdparccre")));
			formaPagamento.setParcelamento(c.getInt(c.getColumnIndex("parccarcre")));

			formasPagamento.add(formaPagamento);
			c.moveToNext();
		}
		c.close();

		return formasPagamento;
	}

	/**
	 * Carregar.
	 * 
	 * @param codigoLoja
	 *            the codigo loja
	 * @param codigoFilial
	 *            the codigo Filial
	 * @param codigo
	 *            the codigo
	 * @return the forma pagamento
	 */
	public FormaPagamento carregar(String codigoLoja, String codigoFilial, String codigo) {

		// Uses non-short-circuit | so every argument is tested; any null key returns null without
		// touching the database.
		if ((codigoLoja == null) | (codigoFilial == null) | (codigo == null)) {
			return null;
		}

		Cursor c = db.query(NOME_TABELA, COLUNAS_TABELA, "codigoloja = ? AND codigofilial = ? AND codigo = ?", new String[] { codigoLoja, codigoFilial, codigo }, null, null, "descricao");
		c.moveToFirst();
		// The object is created before the row check, so a key with no matching row yields an
		// empty FormaPagamento, not null; callers cannot test for absence with a null check.
		FormaPagamento formaPagamento = new FormaPagamento();
		if (!c.isAfterLast()) {
			formaPagamento.setCodigoLoja(c.getString(c.getColumnIndex("codigoloja")));
			formaPagamento.setCodigoFilial(c.getString(c.getColumnIndex("codigofilial")));
			formaPagamento.setCodigo(c.getString(c.getColumnIndex("codigo")));
			formaPagamento.setDescricao(c.getString(c.getColumnIndex("descricao")));
			formaPagamento.setDesconto(c.getDouble(c.getColumnIndex("desconto")));
			formaPagamento.setTipo(c.getString(c.getColumnIndex("tipo")));
			formaPagamento.setParcelas(c.getInt(c.getColumnIndex("qtdparccre")));
			formaPagamento.setParcelamento(c.getInt(c.getColumnIndex("parccarcre")));
			c.moveToNext();
		}
		c.close();

		return formaPagamento;
	}

	/**
	 * Salvar.
	 * 
	 * @param formaPagamento
	 *            the forma pagamento
	 */
	public void salvar(FormaPagamento formaPagamento) {
		ContentValues cv = new ContentValues();
		cv.put("codigoloja", formaPagamento.getCodigoLoja());
		cv.put("codigofilial", formaPagamento.getCodigoFilial());
		cv.put("codigo", formaPagamento.getCodigo());
		cv.put("descricao", formaPagamento.getDescricao());
		cv.put("tipo", formaPagamento.getTipo());
		cv.put("desconto", formaPagamento.getDesconto());
		// A boolean from isParcelamento is stored here, and listar and carregar read the same
		// column back with getInt.
		cv.put("parccarcre", formaPagamento.isParcelamento());
		cv.put("qtdparccre", formaPagamento.getParcelas());

		// replace inserts the row or, if it collides with an existing row on a unique key, deletes
		// that row first, so saving the same key twice leaves one row.
		db.replace(NOME_TABELA, null, cv);
	}

	/**
	 * Apagar.
	 * 
	 * @param codigoLoja
	 *            the cod fil
	 */
	public void apagar(String codigoLoja) {
		// Filters on store code only, so rows for every branch of that store are removed.
		db.delete(NOME_TABELA, "codigoloja = ?", new String[] { codigoLoja });
	}

	/**
	 * Apagar todas.
	 */
	public void apagarTodas() {
		// Null where clause deletes every row of the table, across all stores and branches.
		db.delete(NOME_TABELA, null, null);
	}

	/**
	 * Apagar todas.
	 */
	public void apagarTodas(Filial f) {
		db.delete(NOME_TABELA, "codigoloja = ? AND codigofilial = ?", new String[] { f.getCodigoLoja(), f.getCodigoFilial() });
	}

	/**
	 * lista todas as formas de pagamento do tipo credito.
	 */
	public ArrayList<FormaPagamento> listaTipoCreditos(String codigoLoja, String codigoFilial) {
		// Filtering happens after loading, on the exact tipo value "CR"; listaSemCreditos returns
		// the complement, so together they partition listar's result.
		ArrayList<FormaPagamento> fpg = listar(codigoLoja, codigoFilial);
		ArrayList<FormaPagamento> result = new ArrayList<>();
		for (FormaPagamento f : fpg) {
			if (f.getTipo().equals("CR")) {
				result.add(f);
			}
		}
		return result;
	}

	/**
	 * lista todas as formas de pagamento que nao sao do tipo credito.
	 */
	public ArrayList<FormaPagamento> listaSemCreditos(String codigoLoja, String codigoFilial) {
		ArrayList<FormaPagamento> fpg = listar(codigoLoja, codigoFilial);
		ArrayList<FormaPagamento> result = new ArrayList<>();
		for (FormaPagamento f : fpg) {
			// Any tipo other than "CR", for example "DI", lands here.
			if (!f.getTipo().equals("CR")) {
				result.add(f);
			}
		}
		return result;
	}
}
