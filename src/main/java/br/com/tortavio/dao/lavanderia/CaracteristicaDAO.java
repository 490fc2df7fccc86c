/*
 * Reads and writes the caracteristicas lookup table, whose rows hold store, branch, code and
 * description. listar returns every entry of one store and branch, ordered by descricao. carregar
 * fetches one entry by its three keys. salvar writes an entry with replace. The two delete methods
 * clear one branch or the whole table.
 */
package br.com.tortavio.dao.lavanderia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.tortavio.dao.AbstractDAO;
import br.com.tortavio.model.lavanderia.Caracteristica;

import java.util.ArrayList;

public class CaracteristicaDAO extends AbstractDAO {

    public final String NOME_TABELA = "caracteristicas";

    public final String[] COLUNAS_TABELA = {"codigoloja", "codigofilial", "codigo", "descricao"};

    public CaracteristicaDAO(Context context){
        super(context);
    }

    public ArrayList<Caracteristica> listar(String codigoLoja, String codigoFilial) {

        // Rows come back sorted by descricao. When nothing matches, the returned list is empty,
        // not null.
        Cursor cursor = db.query(NOME_TABELA, COLUNAS_TABELA, "codigoloja = ? AND codigofilial = ?", new String[]{codigoLoja, codigoFilial}, null, null, "descricao");

        cursor.moveToFirst();

        ArrayList<Caracteristica> listaCaracteristicas = new ArrayList<>();

        Caracteristica caracteristica;

        while (!cursor.isAfterLast()){

            caracteristica = new Caracteristica();

            caracteristica.setCodigoLoja(cursor.getString(cursor.getColumnIndex("codigoloja")));
            caracteristica.setCodigoFilial(cursor.getString(cursor.getColumnIndex("codigofilial")));
            caracteristica.setCodigo(cursor.getString(cursor.getColumnIndex("codigo")));
            caracteristica.setDescricao(cursor.getString(cursor.getColumnIndex("descricao")));

            listaCaracteristicas.add(caracteristica);

            cursor.moveToNext();
        }

        cursor.close();

        return listaCaracteristicas;

    }

    public Caracteristica carregar(String codigoLoja, String codigoFilial, String codigo) {

        // The non-short-circuit | still evaluates all three tests. Any null key returns null
        // without a query.
        if ((codigoLoja == null) | (codigoFilial == null) | (codigo == null)) {
            return null;
        }

        Cursor cursor = db.query(NOME_TABELA, COLUNAS_TABELA, "codigoloja = ? AND codigofilial = ? AND codigo = ?", new String[]{codigoLoja, codigoFilial, codigo}, null, null, "descricao");

        Caracteristica caracteristica = null;

        cursor.moveToFirst();

        // Only the first row is read. When several rows match, the descricao ordering decides
        // which one that is.
        if (!cursor.isAfterLast()){

            caracteristica = new Caracteristica();

            caracteristica.setCodigoLoja(cursor.getString(cursor.getColumnIndex("codigoloja")));
            caracteristica.setCodigoFilial(cursor.getString(cursor.getColumnIndex("codigofilial")));
            caracteristica.setCodigo(cursor.getString(cursor.getColumnIndex("codigo")));
            caracteristica.setDescricao(cursor.getString(cursor.getColumnIndex("descricao")));
        }

        cursor.close();

        return caracteristica;
    }

    public void salvar(Caracteristica caracteristica){

        ContentValues contentValues = new ContentValues();

        contentValues.put("codigoloja", caracteristica.getCodigoLoja());
        contentValues.put("codigofilial", caracteristica.getCodigoFilial());
        contentValues.put("codigo", caracteristica.getCodigo());
        contentValues.put("descricao", caracteristica.getDescricao());

        // A row that conflicts with a unique or primary key is replaced instead of raising an
        // error.
        db.replace(NOME_TABELA, null, contentValues);
    }

    public void apagar(String codigoFilial){
        // Filters on branch only, so that branch's rows are removed under every store code.
        db.delete(NOME_TABELA, "codigofilial = ?", new String[]{codigoFilial});
    }

    public void apagarTodas(){
        // A null where clause deletes every row of the table.
        db.delete(NOME_TABELA, null, null);
    }
}
