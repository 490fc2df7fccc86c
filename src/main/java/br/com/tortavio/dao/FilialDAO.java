/*
 * Stores and reads branch records in the filiais table through the database from AbstractDAO.
 * listar returns all branches ordered by nome, carregar fetches one by store and branch code,
 * salvar inserts or replaces one, and apagarTodas clears the table. getFirstFilial opens its own
 * DAO, lists the branches, closes the DAO and returns the first branch by name.
 */
package br.com.tortavio.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.tortavio.model.Filial;

import java.util.ArrayList;

public class FilialDAO extends AbstractDAO {

	public final String NOME_TABELA = "filiais";
	/**
	 * Projection for both reads; columns are mapped by name through getColumnIndex, so their order
	 * here does not matter.
	 */
	public final String[] COLUNAS_TABELA = new String[] { 
			"codigoloja", 
			"codigofilial", 
			"nome", 
			"endereco", 
			"bairro", 
			"cidade", 
			"estado", 
			"cep", 
			"telefone", 
			"razaosocial", 
			"cgcloja", 
			"digloja" };

	public FilialDAO(Context context) {
		super(context);
	}

	/**
	 * Returns every branch sorted by nome, with no filter. An empty table gives an empty list,
	 * because isAfterLast is true once moveToFirst fails.
	 */
	public ArrayList<Filial> listar() {

		Cursor cursor = db.query(
				NOME_TABELA, 
				COLUNAS_TABELA, 
				null, 
				null, 
				null, 
				null, 
				"nome");

		cursor.moveToFirst();

		ArrayList<Filial> retorno = new ArrayList<Filial>();
		while (!cursor.isAfterLast()) {

			Filial filial = new Filial();
			filial.setCodigoLoja(cursor.getString(cursor.getColumnIndex("codigoloja")));
			filial.setCodigoFilial(cursor.getString(cursor.getColumnIndex("codigofilial")));
			filial.setNome(cursor.getString(cursor.getColumnIndex("nome")));
			filial.setEndereco(cursor.getString(cursor.getColumnIndex("endereco")));
			filial.setBairro(cursor.getString(cursor.getColumnIndex("bairro")));
			filial.setCidade(cursor.getString(cursor.getColumnIndex("cidade")));
			filial.setCep(cursor.getString(cursor.getColumnIndex("cep")));
			filial.setTelefone(cursor.getString(cursor.getColumnIndex("telefone")));
			filial.setRazaoSocial(cursor.getString(cursor.getColumnIndex("razaosocial")));
			filial.setCgcLoja(cursor.getString(cursor.getColumnIndex("cgcloja")));
			filial.setDigLoja(cursor.getString(cursor.getColumnIndex("digloja")));

			retorno.add(filial);

			cursor.moveToNext();
		}
		
		cursor.close();
		return retorno;
	}

	/**
	 * Returns null when either code is null. Otherwise it returns a Filial that stays empty when
	 * no row matches, so a missing branch is not signalled by null. Only the first matching row is
	 * mapped.
	 */
	public Filial carregar(String codigoLoja, String codigoFilial) {
		if (codigoLoja == null | codigoFilial == null)
			return null;

		Cursor cursor = db.query(
				NOME_TABELA, 
				COLUNAS_TABELA, 
				"codigoloja = ? AND codigofilial = ? ", 
				new String[] { codigoLoja, codigoFilial }, 
				null, 
				null, 
				"nome");
		cursor.moveToFirst();

		Filial filial = new Filial();
		if (!cursor.isAfterLast()) {
			filial.setCodigoLoja(cursor.getString(cursor.getColumnIndex("codigoloja")));
			filial.setCodigoFilial(cursor.getString(cursor.getColumnIndex("codigofilial")));
			filial.setNome(cursor.getString(cursor.getColumnIndex("nome")));
			filial.setEndereco(cursor.getString(cursor.getColumnIndex("endereco")));
			filial.setBairro(cursor.getString(cursor.getColumnIndex("bairro")));
			filial.setCidade(cursor.getString(cursor.getColumnIndex("cidade")));
			filial.setCep(cursor.getString(cursor.getColumnIndex("cep")));
			filial.setTelefone(cursor.getString(cursor.getColumnIndex("telefone")));
			filial.setRazaoSocial(cursor.getString(cursor.getColumnIndex("razaosocial")));
			filial.setCgcLoja(cursor.getString(cursor.getColumnIndex("cgcloja")));
			filial.setDigLoja(cursor.getString(cursor.getColumnIndex("digloja")));
		}

		cursor.close();
		return filial;
	}

	public void salvar(Filial filial) {
		ContentValues values = new ContentValues();
		values.put("codigoloja", filial.getCodigoLoja());
		values.put("codigofilial", filial.getCodigoFilial());
		values.put("nome", filial.getNome());
		values.put("endereco", filial.getEndereco());
		values.put("bairro", filial.getBairro());
		values.put("cidade", filial.getCidade());
		values.put("estado", filial.getEstado());
		values.put("cep", filial.getCep());
		values.put("telefone", filial.getTelefone());
		values.put("razaosocial", filial.getRazaoSocial());
		values.put("cgcloja", filial.getCgcLoja());
		values.put("digloja", filial.getDigLoja());

		// replace inserts the row or, on a unique-key conflict, overwrites it, so saving an
		// existing branch again updates it.
		db.replace(NOME_TABELA, null, values);
	}

	public void apagarTodas() {
		// A null where clause matches every row, so all branches are removed.
		db.delete(NOME_TABELA, null, null);
	}
	
	
	/**
	 * Returns the branch whose nome sorts first, or null when the table is empty. The DAO is
	 * closed before returning, which closes its database handle.
	 */
	public static Filial getFirstFilial(Context context){
		FilialDAO filialDAO = new FilialDAO(context);
		ArrayList<Filial> filiais = filialDAO.listar();
		filialDAO.close();
		
		if(filiais.size()>0)
			return filiais.get(0);
		
		return null;
	}
	
}
