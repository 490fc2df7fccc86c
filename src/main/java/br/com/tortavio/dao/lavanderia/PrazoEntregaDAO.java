/*
 * Reads and writes rows of the prazosentrega table through the SQLite handle inherited from
 * AbstractDAO, and maps each row to a PrazoEntrega by column name. listar and carregar run a
 * filtered query, walk the cursor from its first row and close it before returning. salvar writes
 * every field with an insert-or-replace, and the two delete methods clear one filial or the whole
 * table. Apart from the table name and the column list, nothing is kept between calls.
 */
package br.com.tortavio.dao.lavanderia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.tortavio.dao.AbstractDAO;
import br.com.tortavio.model.lavanderia.PrazoEntrega;

import java.util.ArrayList;

public class PrazoEntregaDAO extends AbstractDAO {

	public final String NOME_TABELA = "prazosentrega";
	/**
	 * Column list passed to every query; rows are read back by column name, so any column the
	 * mapping code reads must be listed here.
	 */
	public final String[] COLUNAS_TABELA = { "codigoloja", "codigofilial",
			"tabelapreco", "codigo", "descricao", "dias", "fator" };

	public PrazoEntregaDAO(Context context) {
		super(context);
	}

	/**
	 * Returns the rows for the given loja and filial ordered by dias ascending, so the shortest
	 * term comes first; with no match the list is empty, never null.
	 */
	public ArrayList<PrazoEntrega> listar(String codigoLoja,
			String codigoFilial, String tabelaPreco) {

		Cursor cursor = db.query(NOME_TABELA, COLUNAS_TABELA,
				"codigoloja = ? AND codigofilial = ?", new String[] {
						codigoLoja, codigoFilial }, null, null, "dias");
		// On an empty result moveToFirst leaves the cursor after the last row, so the loop body
		// never runs.
		cursor.moveToFirst();
		ArrayList<PrazoEntrega> lista = new ArrayList<PrazoEntrega>();
		PrazoEntrega item;
		while (!cursor.isAfterLast()) {
			item = new PrazoEntrega();
			item.setCodigoLoja(cursor.getString(cursor
					.getColumnIndex("codigoloja")));
			item.setCodigoFilial(cursor.getString(cursor
					.getColumnIndex("codigofilial")));
			item.setTabelaPreco(cursor.getString(cursor
					.getColumnIndex("tabelapreco")));
			item.setCodigo(cursor.getString(cursor.getColumnIndex("codigo")));
			item.setDescricao(cursor.getString(cursor
					.getColumnIndex("descricao")));
			item.setDias(cursor.getInt(cursor.getColumnIndex("dias")));
			item.setFator(cursor.getDouble(cursor.getColumnIndex("fator")));
			item.setDias(cursor.getInt(cursor.getColumnIndex("dias")));
			lista.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		return lista;
	}

	public PrazoEntrega carregar(String codigoLoja, String codigoFilial,
			String tabelaPreco, String codigo) {

		PrazoEntrega item = null;

		// Any null key makes the method return null without querying; the single | evaluates all
		// four tests, which is harmless for plain null checks.
		if ((tabelaPreco == null) | (codigoLoja == null) | (codigoFilial == null) | (codigo == null))
			return null;

		// Only the first row is mapped, so when several rows match, the one whose descricao sorts
		// first is returned.
		Cursor cursor = db.query(NOME_TABELA, COLUNAS_TABELA,
				"codigoloja = ? AND codigofilial = ? AND codigo = ?",
				new String[] { codigoLoja, codigoFilial, codigo }, null, null,
				"descricao");

		cursor.moveToFirst();

		// With no matching row item stays null, and that is what the caller receives.
		if (!cursor.isAfterLast()) {
			item = new PrazoEntrega();
			item.setCodigoLoja(cursor.getString(cursor
					.getColumnIndex("codigoloja")));
			item.setCodigoFilial(cursor.getString(cursor
					.getColumnIndex("codigofilial")));
			item.setTabelaPreco(cursor.getString(cursor
					.getColumnIndex("tabelapreco")));
			item.setCodigo(cursor.getString(cursor.getColumnIndex("codigo")));
			item.setDescricao(cursor.getString(cursor
					.getColumnIndex("descricao")));
			item.setDias(cursor.getInt(cursor.getColumnIndex("dias")));
			item.setFator(cursor.getDouble(cursor.getColumnIndex("fator")));
			cursor.moveToNext();
		}
		cursor.close();

		return item;
	}

	public void salvar(PrazoEntrega prazoEntrega) {

		ContentValues contentValues = new ContentValues();
		
		contentValues.put("codigoloja", prazoEntrega.getCodigoLoja());
		contentValues.put("codigofilial", prazoEntrega.getCodigoFilial());
		contentValues.put("tabelapreco", prazoEntrega.getTabelaPreco());
		contentValues.put("codigo", prazoEntrega.getCodigo());
		contentValues.put("descricao", prazoEntrega.getDescricao());
		contentValues.put("fator", prazoEntrega.getFator());
		contentValues.put("dias", prazoEntrega.getDias());

		// replace issues INSERT OR REPLACE, so a row that clashes with an existing one on the
		// table's unique key overwrites it instead of failing.
		db.replace(NOME_TABELA, null, contentValues);
	}

	/**
	 * Removes every term of the filial, whatever its loja.
	 */
	public void apagar(String codigoFilial) {
		db.delete(NOME_TABELA, "codigofilial = ?", new String[] { codigoFilial });
	}
	public void apagarTodos() {
		db.delete(NOME_TABELA, null, null);
	}
}
