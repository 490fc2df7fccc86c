/*
 * Keeps one expiry date (datavencimento) per store and branch in the trava table.
 * setDataVencimento writes a date for a Filial through replace, while listarDataVencimento reads
 * back every stored date with no store or branch filter.
 */
package br.com.tortavio.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.tortavio.model.Filial;

import java.util.ArrayList;

public class TravaDAO extends AbstractDAO{

	public final String NOME_TABELA = "trava";
	public final String[] COLUNAS_TABELA = new String[]{"codigoloja","codigofilial","datavencimento"};
	
	public TravaDAO(Context context){
		super(context);
		
	}
	
	public ArrayList<String> listarDataVencimento(){
		// No filter and no ORDER BY, so the list holds one string per row of the whole table, in
		// whatever order SQLite returns.
		Cursor c = db.rawQuery("SELECT datavencimento FROM trava",null);
		c.moveToFirst();
		ArrayList<String> data = new ArrayList<>();
		while(!c.isAfterLast()){
			data.add(c.getString(c.getColumnIndex("datavencimento")));
			c.moveToNext();
		}
		c.close();
		return data;
	}
	
	public void setDataVencimento(Filial f,String data){
		ContentValues cv = new ContentValues();
		cv.put("codigoloja", f.getCodigoLoja());
		cv.put("codigofilial", f.getCodigoFilial());
		cv.put("datavencimento", data);
		// replace overwrites a colliding row on a unique key instead of adding a second date.
		db.replace(NOME_TABELA, null, cv);
	}
}
