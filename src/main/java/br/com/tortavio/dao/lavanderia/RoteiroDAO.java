/*
 * Stores delivery routes per loja and filial in the roteiros table through the inherited db
 * handle. listar and listarTodos walk the cursor and call preparaRoteiro once per row, building a
 * list sorted by descricao. carregar maps a single row itself, and salvar upserts with
 * insert-or-replace. The delete methods clear one filial or every row.
 */
package br.com.tortavio.dao.lavanderia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.tortavio.dao.AbstractDAO;
import br.com.tortavio.model.lavanderia.Roteiro;

import java.util.ArrayList;

public class RoteiroDAO extends AbstractDAO {
	
	private final static String NOME_TABELA = "roteiros";
	/**
	 * With an empty column array the Android query builder selects every column, so all five
	 * columns the mappers read by name are available.
	 */
	private final static String[] COLUNAS_TABELA = {  };

	public RoteiroDAO(Context context) {
		super(context);
	}
	
	/**
	 * Rows come back sorted by descricao; with no match the list is empty, never null.
	 */
	public ArrayList<Roteiro> listar(String codigoLoja, String codigoFilial) {
	
		Cursor cursor = db.query(NOME_TABELA, COLUNAS_TABELA, "codigoloja = ? AND codigofilial = ?", new String[] { codigoLoja, codigoFilial }, null, null, "descricao");
		
		cursor.moveToFirst();
		ArrayList<Roteiro> lista = new ArrayList<Roteiro>();
		while(!cursor.isAfterLast()) {
			Roteiro item = preparaRoteiro(cursor);
			lista.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		
		return lista;
	}

	/**
	 * Same walk as listar but without a filter, so routes of every loja and filial are mixed in
	 * one descricao order.
	 */
	public ArrayList<Roteiro> listarTodos() {
		Cursor cursor = db.query(NOME_TABELA, COLUNAS_TABELA, null, null, null, null, "descricao");
		
		cursor.moveToFirst();
		ArrayList<Roteiro> lista = new ArrayList<Roteiro>();
		while(!cursor.isAfterLast()) {
			Roteiro item = preparaRoteiro(cursor);
			lista.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		
		return lista;
	}

	/**
	 * Maps only the row the cursor currently points at; the caller positions the cursor, advances
	 * it and closes it.
	 */
	private Roteiro preparaRoteiro(Cursor cursor) {

		Roteiro item = new Roteiro();
		item.setCodigoLoja(cursor.getString(cursor.getColumnIndex("codigoloja")));
		item.setCodigoFilial(cursor.getString(cursor.getColumnIndex("codigofilial")));
		item.setCodigo(cursor.getString(cursor.getColumnIndex("codigo")));
		item.setDescricao(cursor.getString(cursor.getColumnIndex("descricao")));
		item.setCancelado(cursor.getString(cursor.getColumnIndex("cancelado")));

		return item;
	}
	
	public Roteiro carregar(String codigoLoja, String codigoFilial, String codigo) {
		// A null key returns null; otherwise an object is always returned.
		if((codigoLoja == null) | (codigoFilial == null) | (codigo == null))
			return null;
		Cursor cursor = db.query(NOME_TABELA, COLUNAS_TABELA, "codigoloja = ? AND codigofilial = ? AND codigo = ?", new String[] { codigoLoja, codigoFilial, codigo }, null, null, "descricao");
		cursor.moveToFirst();
		// Created before the row check, so when no row matches the caller gets a Roteiro with
		// unset fields instead of null.
		Roteiro item = new Roteiro();
		
		if(!cursor.isAfterLast()) {
			item.setCodigoLoja(cursor.getString(cursor.getColumnIndex("codigoloja")));
			item.setCodigoFilial(cursor.getString(cursor.getColumnIndex("codigofilial")));
			item.setCodigo(cursor.getString(cursor.getColumnIndex("codigo")));
			item.setDescricao(cursor.getString(cursor.getColumnIndex("descricao")));
			item.setCancelado(cursor.getString(cursor.getColumnIndex("cancelado")));
			cursor.moveToNext();
		}
		cursor.close();
			
		return item;
	}
	
    public void apagarTodos() {
        db.delete(NOME_TABELA, null, null);
    }
	/**
	 * Matches on filial only, so rows with that filial code are removed under every loja.
	 */
	public void apagar(String codigoFilial){
		db.delete(NOME_TABELA, "codigofilial = ?", new String[]{codigoFilial});
	}
	
	public void salvar(Roteiro roteiro) {
		
		ContentValues contentValues = new ContentValues();
		
		contentValues.put("codigoloja", roteiro.getCodigoLoja());
		contentValues.put("codigofilial", roteiro.getCodigoFilial());
		contentValues.put("codigo", roteiro.getCodigo());
		contentValues.put("descricao", roteiro.getDescricao());
		contentValues.put("cancelado", roteiro.getCancelado());
		
		// INSERT OR REPLACE overwrites a row that clashes on the table's unique key.
		db.replace(NOME_TABELA, null, contentValues);
	}
}
