/*
 * Reads and writes laundry products in the produtos table and looks up price-table codes in
 * tabelaspreco through the inherited db handle. Both listar overloads build a query and hand the
 * cursor to montarListagem, which maps every row to a Produto. carregar and localizaProduto map
 * only the first matching row. salvar stores each field with insert-or-replace, and apagar removes
 * all products of one loja and filial. Each query method closes the cursor it opened before it
 * returns normally.
 */
package br.com.tortavio.dao.lavanderia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.tortavio.dao.AbstractDAO;
import br.com.tortavio.model.Filial;
import br.com.tortavio.model.lavanderia.Produto;

import java.util.ArrayList;

public class ProdutoDAO extends AbstractDAO {

	public final String NOME_TABELA = "produtos";
	public final String NOME_TABELA_PRECO = "tabelaspreco";
	/**
	 * Rows are read by column name, so every column used by montarListagem, carregar or
	 * localizaProduto must be listed here.
	 */
	public final String[] COLUNAS_TABELA = { "codigoloja", "codigofilial",
			"tabelapreco", "codigo", "descricao", "valor", "tipocontrole",
			"unidade", "grupoproduto", "qtdfitas", "peso", "criaproqde" };
	/**
	 * Columns of tabelaspreco; getCodTab reads back only codigo.
	 */
	public final String[] COLUNAS_TABELA_PRECO = { "codigoloja",
			"codigofilial", "codigo", "descricao", "codpacote" };

	public ProdutoDAO(Context context) {
		super(context);
	}

	/**
	 * Método para listar todos os produtos do grupo ou retornar aqueles que
	 * contenham alguma string em sua descrição.
	 */
	public ArrayList<Produto> listar(String codigoLoja, String codigoFilial,
			String tabelaPreco, String grupoProduto, String descricao) {

		Cursor cursor;

		// A null or empty descricao falls through to the plain group query. Otherwise the text is
		// wrapped as %text%, so LIKE matches it anywhere in the description, and SQLite's LIKE
		// ignores ASCII case by default: "cam" matches "CAMISA SOCIAL".
		if ((descricao != null) && !descricao.isEmpty()) {
			cursor = db
					.query(NOME_TABELA,
							COLUNAS_TABELA,
							"codigoloja = ? AND codigofilial = ? AND tabelapreco = ? AND grupoproduto = ? AND descricao LIKE ?",
							new String[] { codigoLoja, codigoFilial,
									tabelaPreco, grupoProduto,
									"%" + descricao + "%" }, null, null,
							"descricao");
		} else {
			cursor = db
					.query(NOME_TABELA, COLUNAS_TABELA,
							"codigoloja = ? AND codigofilial = ? AND tabelapreco = ? AND grupoproduto = ?",
							new String[] { codigoLoja, codigoFilial,
									tabelaPreco, grupoProduto }, null, null,
							"descricao");
		}

		ArrayList<Produto> lista = montarListagem(cursor);
		cursor.close();

		return lista;
	}

	/**
	 * Método para listar todos os produtos da tabela de preço ou, se houver
	 * descrição, os do grupo de produtos cuja descrição a contenha.
	 */
	public ArrayList<Produto> listar(String codigoLoja, String codigoFilial,
			String tabelaPreco, String descricao, boolean grupoProduto) {

		Cursor cursor;

		// When text is given, the method first looks in gruposproduto for groups whose descricao
		// contains the trimmed text. It then lists this price table's products of that group,
		// instead of matching the products' own descriptions.
		if ((descricao != null) && !descricao.isEmpty()) {
			String[] COLUNAS = { "codigo" };
			String where = "codigoloja = ? AND codigofilial = ? AND descricao LIKE ?";
			String[] params = { codigoLoja, codigoFilial,
					"%" + descricao.trim() + "%" };
			// If no group matches, codigoGrupos keeps this initial value and is bound as the group
			// argument of the product query.
			String codigoGrupos = "";

			Cursor cursor2 = db.query("gruposproduto", COLUNAS, where, params,
					null, null, "descricao");
			cursor2.moveToFirst();

			// Each pass overwrites codigoGrupos, so when several groups match, only the last one
			// in descricao order is used; for "cam", groups "CAMA" and "CAMISA" both match and
			// "CAMISA" wins.
			while (!cursor2.isAfterLast()) {
				codigoGrupos = cursor2.getString(cursor2.getColumnIndex("codigo"));
				cursor2.moveToNext();
			}
			cursor2.close();

			cursor = db
					.query(NOME_TABELA,
							COLUNAS_TABELA,
							"codigoloja = ? AND codigofilial = ? AND tabelapreco = ? AND grupoproduto = ? ",
							new String[] { codigoLoja, codigoFilial,
									tabelaPreco, codigoGrupos }, null, null,
							"descricao");
		} else {
			// Without text, every product of the price table is returned across all groups, sorted
			// by descricao.
			cursor = db.query(NOME_TABELA, COLUNAS_TABELA,
					"codigoloja = ? AND codigofilial = ? AND tabelapreco = ?",
					new String[] { codigoLoja, codigoFilial, tabelaPreco },
					null, null, "descricao");
		}

		ArrayList<Produto> lista = montarListagem(cursor);
		cursor.close();

		return lista;
	}

	/**
	 * Montar e retornar ArrayList para listagem.
	 */
	private ArrayList<Produto> montarListagem(Cursor cursor) {

		// Expects a freshly opened cursor. It rewinds the cursor to the first row and walks it to
		// the end but does not close it, so the caller must close it.
		cursor.moveToFirst();
		ArrayList<Produto> lista = new ArrayList<Produto>();
		Produto item;
		while (!cursor.isAfterLast()) {
			item = new Produto();
			item.setCodigoLoja(cursor.getString(cursor
					.getColumnIndex("codigoloja")));
			item.setCodigoFilial(cursor.getString(cursor
					.getColumnIndex("codigofilial")));
			item.setTabelaPreco(cursor.getString(cursor
					.getColumnIndex("tabelapreco")));
			item.setCodigo(cursor.getString(cursor.getColumnIndex("codigo")));
			item.setDescricao(cursor.getString(cursor
					.getColumnIndex("descricao")));
			item.setValor(cursor.getDouble(cursor.getColumnIndex("valor")));
			item.setTipoControle(cursor.getString(cursor
					.getColumnIndex("tipocontrole")));
			item.setUnidade(cursor.getString(cursor.getColumnIndex("unidade")));
			item.setGrupoProduto(cursor.getString(cursor
					.getColumnIndex("grupoproduto")));
			item.setQtdeFitas(cursor.getInt(cursor.getColumnIndex("qtdfitas")));
			item.setPeso(cursor.getDouble(cursor.getColumnIndex("peso")));
			item.setCriaProdutoQuantidade(cursor.getString(cursor
					.getColumnIndex("criaproqde")));
			lista.add(item);
			cursor.moveToNext();
		}

		return lista;
	}

	/**
	 * Finds the code of the price table whose codpacote matches within the loja and filial. The
	 * query has no ORDER BY, so with several matches the first row SQLite returns is used.
	 */
	public String getCodTab(String codPacote, String codigoLoja,
			String codigoFilial) {

		Cursor cursor = db
				.query(NOME_TABELA_PRECO,
						COLUNAS_TABELA_PRECO,
						"codpacote = ? AND codigoloja = ? AND codigofilial = ?",
						new String[] { codPacote, codigoLoja, codigoFilial },
						null, null, null);

		cursor.moveToFirst();

		// The first row is read without a check, so at least one matching row is required; with
		// none, reading the cursor throws.
		String codTab = cursor.getString(cursor.getColumnIndex("codigo"));

		cursor.close();

		return codTab;
	}

	public Produto carregar(String codigoLoja, String codigoFilial,
			String tabelaPreco, String codigo) {

		Produto item = null;

		// Returns null as soon as any of the four keys is null, before the query runs.
		if ((codigoLoja == null) | (codigoFilial == null)
				| (tabelaPreco == null) | (codigo == null))
			return null;

		// Loja, filial, price table and code identify the product; ordering by descricao only
		// decides which row is mapped if more than one matches.
		Cursor cursor = db.query(NOME_TABELA, COLUNAS_TABELA,
				"codigoloja = ? AND codigofilial = ? AND tabelapreco = ? AND codigo = ?",
				new String[] { codigoLoja, codigoFilial, tabelaPreco, codigo },
				null, null, "descricao");

		cursor.moveToFirst();

		// Only the first row is mapped; with no match item stays null and is returned as such.
		if (!cursor.isAfterLast()) {
			item = new Produto();
			item.setCodigoLoja(cursor.getString(cursor
					.getColumnIndex("codigoloja")));
			item.setCodigoFilial(cursor.getString(cursor
					.getColumnIndex("codigofilial")));
			item.setTabelaPreco(cursor.getString(cursor
					.getColumnIndex("tabelapreco")));
			item.setCodigo(cursor.getString(cursor.getColumnIndex("codigo")));
			item.setDescricao(cursor.getString(cursor
					.getColumnIndex("descricao")));
			item.setValor(cursor.getDouble(cursor.getColumnIndex("valor")));
			item.setTipoControle(cursor.getString(cursor
					.getColumnIndex("tipocontrole")));
			item.setUnidade(cursor.getString(cursor.getColumnIndex("unidade")));
			item.setGrupoProduto(cursor.getString(cursor
					.getColumnIndex("grupoproduto")));
			item.setQtdeFitas(cursor.getInt(cursor.getColumnIndex("qtdfitas")));
			item.setPeso(cursor.getDouble(cursor.getColumnIndex("peso")));
			item.setCriaProdutoQuantidade(cursor.getString(cursor
					.getColumnIndex("criaproqde")));
			cursor.moveToNext();
		}
		cursor.close();

		return item;
	}

	/**
	 * Works like carregar but without the price table, so a code found in several price tables
	 * yields the product whose descricao sorts first.
	 */
	public Produto localizaProduto(String codigoLoja, String codigoFilial,
			String codigo) {

		Produto item = null;

		if ((codigoLoja == null) | (codigoFilial == null) | (codigo == null))
			return null;

		Cursor cursor = db.query(NOME_TABELA, COLUNAS_TABELA,
				"codigoloja = ? AND codigofilial = ? AND codigo = ?",
				new String[] { codigoLoja, codigoFilial, codigo }, null, null,
				"descricao");

		cursor.moveToFirst();

		if (!cursor.isAfterLast()) {
			item = new Produto();
			item.setCodigoLoja(cursor.getString(cursor
					.getColumnIndex("codigoloja")));
			item.setCodigoFilial(cursor.getString(cursor
					.getColumnIndex("codigofilial")));
			item.setTabelaPreco(cursor.getString(cursor
					.getColumnIndex("tabelapreco")));
			item.setCodigo(cursor.getString(cursor.getColumnIndex("codigo")));
			item.setDescricao(cursor.getString(cursor
					.getColumnIndex("descricao")));
			item.setValor(cursor.getDouble(cursor.getColumnIndex("valor")));
			item.setTipoControle(cursor.getString(cursor
					.getColumnIndex("tipocontrole")));
			item.setUnidade(cursor.getString(cursor.getColumnIndex("unidade")));
			item.setGrupoProduto(cursor.getString(cursor
					.getColumnIndex("grupoproduto")));
			item.setQtdeFitas(cursor.getInt(cursor.getColumnIndex("qtdfitas")));
			item.setPeso(cursor.getDouble(cursor.getColumnIndex("peso")));
			item.setCriaProdutoQuantidade(cursor.getString(cursor
					.getColumnIndex("criaproqde")));
			cursor.moveToNext();
		}
		cursor.close();

		return item;
	}

	public void salvar(Produto produto) {

		ContentValues contentValues = new ContentValues();

		contentValues.put("codigoloja", produto.getCodigoLoja());
		contentValues.put("codigofilial", produto.getCodigoFilial());
		contentValues.put("tabelapreco", produto.getTabelaPreco());
		contentValues.put("codigo", produto.getCodigo());
		contentValues.put("descricao", produto.getDescricao());
		contentValues.put("valor", produto.getValor());
		// Stored in string form; the readers in this class pass that string back to
		// setTipoControle.
		contentValues.put("tipocontrole", produto.getTipoControleString());
		contentValues.put("unidade", produto.getUnidade());
		contentValues.put("grupoproduto", produto.getGrupoProduto());
		contentValues.put("qtdfitas", produto.getQtdeFitas());
		contentValues.put("peso", produto.getPeso());
		contentValues.put("criaproqde", produto.getCriaProdutoQuantidade());

		// INSERT OR REPLACE, so a row that clashes on the table's unique key is overwritten rather
		// than rejected.
		db.replace(NOME_TABELA, null, contentValues);
	}

	/**
	 * Deletes every product of the filial's loja and filial, across all price tables; filial must
	 * not be null.
	 */
	public void apagar(Filial filial) {
		db.delete(NOME_TABELA, "codigoloja =? AND codigofilial =? ",
				new String[] { filial.getCodigoLoja(),
						filial.getCodigoFilial() });
	}
}
