package br.com.tortavio.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Every DAO gets its database through DatabaseHelper.getInstance, with the writable handle
 * obtained at construction.
 */
public abstract class AbstractDAO {

	protected Context context;

	/**
	 * Banco de dados comum para todos os DAO's.
	 */
	protected SQLiteDatabase db;

	protected AbstractDAO(Context context) {
		this.context = context;
		this.db = DatabaseHelper.getInstance(context).getWritableDatabase();
	}
	
	/**
	 * Fecha conexão com o banco de dados.
	 */
	public void close() {
		if (this.db != null) {
			this.db.close();
		}

	}
}
