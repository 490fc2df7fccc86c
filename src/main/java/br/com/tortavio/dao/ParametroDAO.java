package br.com.tortavio.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.tortavio.model.Parametro;

/**
 * The Class ParametroDAO.
 */
public class ParametroDAO extends AbstractDAO {

	/** Nome tabela. */
	public final String NOME_TABELA = "parametros";

	/** Colunas tabela. */
	public final String[] COLUNAS_TABELA = new String[] { "codigoloja", "codigofilial", "codigo", "valor" };

	/**
	 * Instantiates a new parametro dao.
	 *
	 * @param context the context
	 */
	public ParametroDAO(Context context) {
		super(context);
	}

	/**
	 * Carregar.
	 *
	 * @param pCodFil the cod fil
	 * @param pCodEmpr the cod empr
	 * @param pCodigo the codigo
	 * @return the parametro
	 */
	public Parametro carregar(String pCodFil, String pCodEmpr, String pCodigo) {
		Parametro res = null;

		if ((pCodFil == null) | (pCodEmpr == null) | (pCodigo == null)) {
			return null;
		}

		Cursor c = db.query(NOME_TABELA, COLUNAS_TABELA, "codigoloja = ? AND codigofilial = ? AND codigo = ?", new String[] { pCodFil, pCodEmpr, pCodigo }, null, null, null);
		c.moveToFirst();

		if (!c.isAfterLast()) {
			res = new Parametro();
			res.setCodigoLoja(c.getString(c.getColumnIndex("codigoloja")));
			res.setCodigoFilial(c.getString(c.getColumnIndex("codigofilial")));
			res.setCodigo(c.getString(c.getColumnIndex("codigo")));
			res.setValor(c.getString(c.getColumnIndex("valor")));
			c.moveToNext();
		}
		c.close();

		return res;
	}

	/**
	 * Salvar.
	 *
	 * @param par the par
	 */
	public void salvar(Parametro par) {
		ContentValues cv = new ContentValues();
		cv.put("codigoloja", par.getCodigoLoja());
		cv.put("codigofilial", par.getCodigoFilial());
		cv.put("codigo", par.getCodigo());
		cv.put("valor", par.getValor());

		db.replace(NOME_TABELA, null, cv);
	}

}
