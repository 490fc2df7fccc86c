/*
 * Reads and writes the defeitos lookup table of defect codes and descriptions per store and
 * branch. listar returns all defects of a store and branch ordered by descricao. carregar fetches
 * one defect by code. salvar writes one row with replace. DefeitoItemDAO uses carregar to turn
 * stored defect codes into Defeito objects.
 */
package br.com.tortavio.dao.lavanderia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.tortavio.dao.AbstractDAO;
import br.com.tortavio.model.lavanderia.Defeito;

import java.util.ArrayList;

public class DefeitoDAO extends AbstractDAO {

    public final String NOME_TABELA = "defeitos";

    public final String[] COLUNAS_TABELA = {"codigoloja", "codigofilial", "codigo", "descricao"};

    public DefeitoDAO(Context context){
        super(context);
    }

    public ArrayList<Defeito> listar(String codigoLoja, String codigoFilial) {

        // Rows are ordered by descricao. With no match, the result is an empty list rather than
        // null.
        Cursor cursor = db.query(NOME_TABELA, COLUNAS_TABELA, "codigoloja = ? AND codigofilial = ?", new String[]{codigoLoja, codigoFilial}, null, null, "descricao");

        cursor.moveToFirst();

        ArrayList<Defeito> listaDeDefeitos = new ArrayList<>();

        Defeito defeito;

        while (!cursor.isAfterLast()){

            defeito = new Defeito();

            defeito.setCodigoLoja(cursor.getString(cursor.getColumnIndex("codigoloja")));
            defeito.setCodigoFilial(cursor.getString(cursor.getColumnIndex("codigofilial")));
            defeito.setCodigo(cursor.getString(cursor.getColumnIndex("codigo")));
            defeito.setDescricao(cursor.getString(cursor.getColumnIndex("descricao")));

            listaDeDefeitos.add(defeito);

            cursor.moveToNext();
        }

        cursor.close();

        return listaDeDefeitos;

    }

    public Defeito carregar(String codigoLoja, String codigoFilial, String codigo) {

        // The | operator evaluates all three null tests. Any null key returns null before a query
        // is built.
        if ((codigoLoja == null) | (codigoFilial == null) | (codigo == null)) {
            return null;
        }

        Cursor cursor = db.query(NOME_TABELA, COLUNAS_TABELA, "codigoloja = ? AND codigofilial = ? AND codigo=?", new String[]{codigoLoja, codigoFilial, codigo}, null, null, null);

        Defeito defeito = null;

        // The count is tested before reading, so an empty result leaves defeito null. The query
        // has no ORDER BY, so with several matches the row read first is not fixed.
        if (cursor.getCount() > 0){
            defeito = new Defeito();

            cursor.moveToFirst();

            defeito.setCodigoLoja(cursor.getString(cursor.getColumnIndex("codigoloja")));
            defeito.setCodigoFilial(cursor.getString(cursor.getColumnIndex("codigofilial")));
            defeito.setCodigo(cursor.getString(cursor.getColumnIndex("codigo")));
            defeito.setDescricao(cursor.getString(cursor.getColumnIndex("descricao")));
        }

        cursor.close();

        return defeito;
    }

    public void salvar(Defeito defeito){

        ContentValues contentValues = new ContentValues();

        contentValues.put("codigoloja", defeito.getCodigoLoja());
        contentValues.put("codigofilial", defeito.getCodigoFilial());
        contentValues.put("codigo", defeito.getCodigo());
        contentValues.put("descricao", defeito.getDescricao());

        // Inserts the row, first removing any row that conflicts on a unique or primary key.
        db.replace(NOME_TABELA, null, contentValues);
    }

    public void apagar(String codigoFilial){
        // Only the branch is matched, so that branch's defects are removed for every store.
        db.delete(NOME_TABELA, "codigofilial = ?", new String[]{codigoFilial});
    }

    public void apagarTodos(){
        // With a null where clause, every defect row is deleted.
        db.delete(NOME_TABELA, null, null);
    }
}
