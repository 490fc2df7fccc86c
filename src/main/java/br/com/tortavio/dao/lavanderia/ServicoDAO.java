/*
 * Handles the servicos table, whose rows give a service's unit price for one product in a price
 * table of a loja and filial. listar maps every matching row. carregar and localizarProduto map
 * only the first row, through preparaServico, which turns an empty result into null. salvar
 * upserts each field, the delete methods clear one filial or all rows, and getServicosProdutoCount
 * counts a product's services by comparing upper-cased keys.
 */
package br.com.tortavio.dao.lavanderia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import br.com.tortavio.dao.AbstractDAO;
import br.com.tortavio.model.lavanderia.Produto;
import br.com.tortavio.model.lavanderia.Servico;

import java.util.ArrayList;

public class ServicoDAO extends AbstractDAO {
	public final String NOME_TABELA = "servicos";
	public final String[] COLUNAS_TABELA = { "codigoloja", "codigofilial",
			"tabelapreco", "produto", "codigo", "descricao", "precounitario" };

	public ServicoDAO(Context context) {
		super(context);
	}

	public ArrayList<Servico> listar(String codigoLoja, String codigoFilial,
			String tabelaPreco, String produto) {

		// Any null key yields an empty list rather than null, so callers can iterate the result
		// directly.
		if ((codigoLoja == null) | (codigoFilial == null)
				| (tabelaPreco == null) | (produto == null))
			return new ArrayList<Servico>();

		// All four keys must match, and the services come back sorted by descricao.
		Cursor cursor = db
				.query(NOME_TABELA,
						COLUNAS_TABELA,
						"codigoloja = ? AND codigofilial = ? AND tabelapreco = ? AND produto = ?",
						new String[] { codigoLoja, codigoFilial, tabelaPreco,
								produto }, null, null, "descricao");

		cursor.moveToFirst();
		ArrayList<Servico> lista = new ArrayList<Servico>();
		Servico item;
		while (!cursor.isAfterLast()) {
			item = new Servico();
			item.setCodigoLoja(cursor.getString(cursor
					.getColumnIndex("codigoloja")));
			item.setCodigoFilial(cursor.getString(cursor
					.getColumnIndex("codigofilial")));
			item.setTabelaPreco(cursor.getString(cursor
					.getColumnIndex("tabelapreco")));
			item.setProduto(cursor.getString(cursor.getColumnIndex("produto")));
			item.setCodigo(cursor.getString(cursor.getColumnIndex("codigo")));
			item.setDescricao(cursor.getString(cursor
					.getColumnIndex("descricao")));
			item.setPrecoUnitario(cursor.getDouble(cursor
					.getColumnIndex("precounitario")));
			lista.add(item);
			cursor.moveToNext();
		}
		cursor.close();

		return lista;
	}

	/**
	 * Only loja, filial and codigo are tested for null. The result is the first matching row, or
	 * null when none matches; there is no ORDER BY, so with duplicates it is whichever row SQLite
	 * returns first.
	 */
	public Servico carregar(String codigoLoja, String codigoFilial,
			String tabelaPreco, String produto, String codigo) {

		if ((codigoLoja == null) | (codigoFilial == null) | (codigo == null))
			return null;

		Cursor cursor = db.query(NOME_TABELA, COLUNAS_TABELA,
				"codigoloja = ? AND codigofilial = ? AND tabelapreco = ? AND produto = ? AND codigo = ?",
				new String[] { codigoLoja, codigoFilial, tabelaPreco, produto, codigo }, null,
				null, null);

		cursor.moveToFirst();
		Servico item = preparaServico(cursor);

		cursor.close();

		return item;

	}

	/**
	 * Same as carregar but without the price table, so a service defined in several price tables
	 * resolves to the first row returned.
	 */
	public Servico localizarProduto(String codigoLoja, String codigoFilial,
			String produto, String codigo) {

		if ((codigoLoja == null) | (codigoFilial == null) | (codigo == null))
			return null;

		Cursor cursor = db.query(NOME_TABELA, COLUNAS_TABELA,
				"codigoloja = ? AND codigofilial = ?  AND produto = ? AND codigo = ?",
				new String[] { codigoLoja, codigoFilial, produto, codigo }, null,
				null, null);

		cursor.moveToFirst();
		Servico item = preparaServico(cursor);

		cursor.close();

		return item;

	}

	/**
	 * Expects a cursor already moved to its first row. It neither advances nor closes the cursor,
	 * and it returns null when the cursor is past the last row, as on an empty result.
	 */
	private Servico preparaServico(Cursor cursor) {
		Servico item;
		if (!cursor.isAfterLast()) {
			item = new Servico();
			item.setCodigoLoja(cursor.getString(cursor
					.getColumnIndex("codigoloja")));
			item.setCodigoFilial(cursor.getString(cursor
					.getColumnIndex("codigofilial")));
			item.setTabelaPreco(cursor.getString(cursor
					.getColumnIndex("tabelapreco")));
			item.setProduto(cursor.getString(cursor.getColumnIndex("produto")));
			item.setCodigo(cursor.getString(cursor.getColumnIndex("codigo")));
			item.setDescricao(cursor.getString(cursor
					.getColumnIndex("descricao")));
			item.setPrecoUnitario(cursor.getDouble(cursor
					.getColumnIndex("precounitario")));
		} else {
			item = null;
		}

		return item;
	}

	public void salvar(Servico servico) {

		ContentValues contentValues = new ContentValues();

		contentValues.put("codigoloja", servico.getCodigoLoja());
		contentValues.put("codigofilial", servico.getCodigoFilial());
		contentValues.put("tabelapreco", servico.getTabelaPreco());
		contentValues.put("produto", servico.getProduto());
		contentValues.put("codigo", servico.getCodigo());
		contentValues.put("descricao", servico.getDescricao());
		contentValues.put("precounitario", servico.getPrecoUnitario());

		// INSERT OR REPLACE, so a row that clashes on the table's unique key is overwritten.
		db.replace(NOME_TABELA, null, contentValues);
	}
	
	/**
	 * Deletes by filial alone, across every loja and price table.
	 */
	public void apagar(String codigoFilial){
		db.delete(NOME_TABELA, "codigofilial = ?", new String[]{codigoFilial});
	}
	
	private long getServicosProdutoCount(String codigoLoja, String codigoFilial, String tabelaPreco, String codigoProduto) {
		String sql = "SELECT COUNT (*) FROM " + NOME_TABELA + " WHERE codigoloja = ? AND codigofilial = ? AND tabelapreco = ? AND produto = ?";
		// valores comparados em maiúsculas; nulos viram "NULL"
		String[] args = { String.valueOf(codigoLoja).toUpperCase(), String.valueOf(codigoFilial).toUpperCase(),
				String.valueOf(tabelaPreco).toUpperCase(), String.valueOf(codigoProduto).toUpperCase() };
		// longForQuery returns the first column of the first row, here the COUNT, which is 0 when
		// the product has no services.
		return DatabaseUtils.longForQuery(db, sql, args);
	}
	
	/**
	 * produto must not be null; its loja, filial, price table and code select the services to
	 * count.
	 */
	public long getServicosProdutoCount(Produto produto) {
		
		return getServicosProdutoCount(produto.getCodigoLoja(), produto.getCodigoFilial(),  produto.getTabelaPreco(), produto.getCodigo());
	}
	
    public void apagarTodos() {
        db.delete(NOME_TABELA, null, null);
    }
}
