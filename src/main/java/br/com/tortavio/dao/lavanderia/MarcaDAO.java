/*
 * Reads and writes brand rows of the "marcas" table, keyed by store code, branch code and brand
 * code, through the database handle inherited from AbstractDAO. listar and carregar copy the four
 * columns of each row into Marca objects, salvar writes one Marca back by insert-or-replace, and
 * the two delete methods clear either the whole table or one branch.
 */
package br.com.tortavio.dao.lavanderia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.tortavio.dao.AbstractDAO;
import br.com.tortavio.model.lavanderia.Marca;

import java.util.ArrayList;

public class MarcaDAO extends AbstractDAO
{
	private final static String NOME_TABELA = "marcas";
	// An empty column list makes the query return every column
	private final static String[] COLUNAS_TABELA = {};

	public MarcaDAO(Context context)
	{
		super(context);
	}

	/**
	 * Returns the brands of one store and branch, ordered by description. An empty result gives an
	 * empty list, because on a cursor with no rows isAfterLast is already true after moveToFirst.
	 */
	public ArrayList<Marca> listar(String codigoLoja, String codigoFilial)
	{
		Cursor resultSet = db.query(NOME_TABELA, COLUNAS_TABELA, "codigoloja = ? AND codigofilial = ?", new String[] { codigoLoja, codigoFilial }, null, null, "descricao");

		resultSet.moveToFirst();
		ArrayList<Marca> retorno = new ArrayList<Marca>();
		while (resultSet.isAfterLast() == false)
		{
			Marca marca = new Marca();

			marca.setCodigoLoja(resultSet.getString(resultSet.getColumnIndex("codigoloja")));
			marca.setCodigoFilial(resultSet.getString(resultSet.getColumnIndex("codigofilial")));
			marca.setCodigo(resultSet.getString(resultSet.getColumnIndex("codigo")));
			marca.setDescricao(resultSet.getString(resultSet.getColumnIndex("descricao")));

			retorno.add(marca);

			resultSet.moveToNext();
		}
		resultSet.close();

		return retorno;
	}

	/**
	 * A null key gives null, while a key with no matching row gives a new Marca whose fields were
	 * never set, so callers must tell these two cases apart.
	 */
	public Marca carregar(String codigoLoja, String codigoFilial, String codigo)
	{
		// Returning early keeps null keys out of the bind arguments of the query.
		if ((codigoLoja == null) | (codigoFilial == null) | (codigo == null))
		{
			return null;
		}

		Cursor resultSet = db.query(NOME_TABELA, COLUNAS_TABELA, "codigoloja = ? AND codigofilial = ? AND codigo = ?", new String[] { codigoLoja, codigoFilial, codigo }, null, null, "descricao");

		resultSet.moveToFirst();
		Marca marca = new Marca();

		if (resultSet.isAfterLast() == false)
		{
			marca.setCodigoLoja(resultSet.getString(resultSet.getColumnIndex("codigoloja")));
			marca.setCodigoFilial(resultSet.getString(resultSet.getColumnIndex("codigofilial")));
			marca.setCodigo(resultSet.getString(resultSet.getColumnIndex("codigo")));
			marca.setDescricao(resultSet.getString(resultSet.getColumnIndex("descricao")));

			resultSet.moveToNext();
		}
		resultSet.close();

		return marca;
	}

	public void apagarTodos()
	{
		db.delete(NOME_TABELA, null, null);
	}

	/**
	 * Matches on the branch code alone, so rows of that branch are removed under every store code.
	 */
	public void apagar(String Filial)
	{
		db.delete(NOME_TABELA, "codigofilial = ?", new String[] { Filial });
	}

	public void salvar(Marca marca)
	{
		ContentValues cv = new ContentValues();

		cv.put("codigoloja", marca.getCodigoLoja());
		cv.put("codigofilial", marca.getCodigoFilial());
		cv.put("codigo", marca.getCodigo());
		cv.put("descricao", marca.getDescricao());

		// replace inserts the row, or overwrites an existing row that clashes with it on a unique
		// key of the table.
		db.replace(NOME_TABELA, null, cv);
	}
}
