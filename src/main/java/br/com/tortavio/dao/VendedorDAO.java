/*
 * Manages seller rows in the vendedores table, keyed by store, branch and seller code. listar and
 * carregar turn cursor rows into Vendedor objects, and salvar writes them back with replace. The
 * two senhaValida overloads check whether a password matches exactly one seller of a branch.
 * consultaVendedor turns a password into that seller's code, so callers can check a password
 * before resolving it.
 */
package br.com.tortavio.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.tortavio.model.Filial;
import br.com.tortavio.model.Vendedor;

import java.util.ArrayList;

/**
 * The Class VendedorDAO.
 */
public class VendedorDAO extends AbstractDAO {

	/** Nome tabela. */
	public final String NOME_TABELA = "vendedores";

	/** Senha. */
	private final String[] SENHA = new String[] { "senha" };

	/** Colunas tabela. */
	public final String[] COLUNAS_TABELA = new String[] { "codigoloja", "codigofilial", "codigo", "nome", "senha" };

	public VendedorDAO(Context context) {
		super(context);
	}

	/**
	 * Listar.
	 * 
	 * @param loja
	 *            the loja
	 * @param filial
	 *            the filial
	 * @return the array list
	 */
	public ArrayList<Vendedor> listar(String loja, String filial, String filtro) {

		// Both flags are always evaluated; a null store or branch returns null, while a null or
		// empty filtro only drops the password filter.
		if ((loja == null) | (filial == null)) {
			return null;
		}

		Cursor c;

		if ((filtro == null) || filtro.isEmpty()) {
			c = db.query(NOME_TABELA, COLUNAS_TABELA, "codigoloja = ? AND codigofilial = ?", new String[] { loja, filial }, null, null, "senha");
		} else {
			// The filter is a substring match on senha: filtro "12" matches passwords "123" and
			// "3124". Results are ordered by senha in both branches.
			c = db.query(NOME_TABELA, COLUNAS_TABELA, "codigoloja = ? AND codigofilial = ? AND senha LIKE ?", new String[] { loja, filial, "%" + filtro + "%" }, null, null, "senha");
		}

		c.moveToFirst();
		ArrayList<Vendedor> vendedores = new ArrayList<Vendedor>();
		// No matching rows gives an empty list, not null, since the loop body never runs.
		while (!c.isAfterLast()) {
			Vendedor vendedor = new Vendedor();
			vendedor.setCodigoLoja(c.getString(c.getColumnIndex("codigoloja")));
			vendedor.setCodigoFilial(c.getString(c.getColumnIndex("codigofilial")));
			vendedor.setCodigo(c.getString(c.getColumnIndex("codigo")));
			vendedor.setNome(c.getString(c.getColumnIndex("nome")));
			vendedor.setSenha(c.getString(c.getColumnIndex("senha")));

			vendedores.add(vendedor);
			c.moveToNext();
		}
		c.close();

		return vendedores;
	}

	/**
	 * Carregar.
	 * 
	 * @param codigoLoja
	 *            the codigo loja
	 * @param codigoFilial
	 *            the codigo filial
	 * @param codigoVendedor
	 *            the codigo vendedor
	 * @return the vendedor
	 */
	public Vendedor carregar(String codigoLoja, String codigoFilial, String codigoVendedor) {
		// res stays null when no row matches, unlike FormaPagamentoDAO.carregar, which returns an
		// empty object.
		Vendedor res = null;

		if ((codigoLoja == null) | (codigoFilial == null) | (codigoVendedor == null)) {
			return null;
		}

		Cursor c = db.query(NOME_TABELA, COLUNAS_TABELA, "codigoloja = ? AND codigofilial = ? AND codigo = ?", new String[] { codigoLoja, codigoFilial, codigoVendedor }, null, null, "codigo");
		c.moveToFirst();

		if (!c.isAfterLast()) {
			res = new Vendedor();
			res.setCodigoLoja(c.getString(c.getColumnIndex("codigoloja")));
			res.setCodigoFilial(c.getString(c.getColumnIndex("codigofilial")));
			res.setCodigo(c.getString(c.getColumnIndex("codigo")));
			res.setNome(c.getString(c.getColumnIndex("nome")));
			res.setSenha(c.getString(c.getColumnIndex("senha")));
			c.moveToNext();
		}
		c.close();

		return res;
	}

	/**
	 * Salvar.
	 * 
	 * @param vendedor
	 *            the vendedor
	 */
	public void salvar(Vendedor vendedor) {
		ContentValues cv = new ContentValues();
		cv.put("codigoloja", vendedor.getCodigoLoja());
		cv.put("codigofilial", vendedor.getCodigoFilial());
		cv.put("codigo", vendedor.getCodigo());
		cv.put("nome", vendedor.getNome());
		cv.put("senha", vendedor.getSenha());

		// replace removes any row that collides on a unique key before inserting, so saving an
		// existing seller updates it.
		db.replace(NOME_TABELA, null, cv);
	}

	/**
	 * Apagar todas.
	 */
	public void apagarTodas() {
		db.delete(NOME_TABELA, null, null);
	}

	/**
	 * Apagar.
	 * 
	 * @param codigoFilial
	 *            the codigo filial
	 */
	public void apagar(String codigoFilial) {
		// Deletes by branch code alone, so sellers from every store that uses this branch code are
		// removed.
		db.delete(NOME_TABELA, "codigofilial = ?", new String[] { codigoFilial });
	}

	/**
	 * Senha valida.
	 * 
	 * @param f
	 *            the f
	 * @param senha
	 *            the senha
	 * @return true, if successful
	 */
	public boolean senhaValida(Filial f, String senha) {
		if (senha == null) {
			return false;
		}

		boolean res = false;
		// Only the senha column is fetched, since the count of matching rows is all this check
		// needs.
		Cursor c = db.query(NOME_TABELA, SENHA, "codigoloja=? AND codigoFilial=? AND senha = ? ", new String[] { f.getCodigoLoja(), f.getCodigoFilial(), senha }, null, null, "senha");
		// Exactly one match is required: if two sellers in the branch share the password, the
		// count is 2 and the result is false.
		if (c.getCount() == 1) {
			res = true;
		}

		c.close();

		return res;
	}

	/**
	 * Checks if is senha valida.
	 * 
	 * @param codigoLoja
	 *            the cod empr
	 * @param codigoFilial
	 *            the cod fil
	 * @param senha
	 *            the senha
	 * @return true, if is senha valida
	 */
	public boolean senhaValida(String codigoLoja, String codigoFilial, String senha) {
		if (senha == null) {
			return false;
		}

		boolean res = false;
		// Same check as the Filial overload, with the store and branch codes passed directly.
		Cursor c = db.query(NOME_TABELA, SENHA, "codigoloja=? AND codigoFilial=? AND senha = ? ", new String[] { codigoLoja, codigoFilial, senha }, null, null, "senha");
		if (c.getCount() == 1) {
			res = true;
		}

		c.close();

		return res;
	}

	public String consultaVendedor(Filial f, String senha) {
		String codigo;
		Cursor c = db.query(NOME_TABELA, COLUNAS_TABELA, "codigoloja = ? AND codigofilial =? AND senha = ? ", new String[] { f.getCodigoLoja(), f.getCodigoFilial(), senha }, null, null,
				"senha");
		c.moveToFirst();
		// Reads codigo from the first row in senha order after moveToFirst; there is no row check
		// here, so callers rely on senhaValida having confirmed a match.
		codigo = c.getString(c.getColumnIndex("codigo"));
		c.close();

		return codigo;
	}

}
