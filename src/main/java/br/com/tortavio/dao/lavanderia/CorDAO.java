/*
 * Reads and writes the cores table of colors, each with a code, description and hexadecimal value
 * per store and branch. listar returns a branch's colors sorted by descricao, optionally narrowed
 * by a text fragment of the description. carregar fetches one color by code; CorItemDAO also calls
 * it to turn stored color codes into Cor objects. salvar writes with replace, and the delete
 * methods clear one branch or every row.
 */
package br.com.tortavio.dao.lavanderia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.tortavio.dao.AbstractDAO;
import br.com.tortavio.model.lavanderia.Cor;

import java.util.ArrayList;

public class CorDAO extends AbstractDAO {

    public final String NOME_TABELA = "cores";

    public final String[] COLUNAS_TABELA = {"codigoloja", "codigofilial", "codigo", "descricao", "hexadecimal"};

    public CorDAO(Context context){
        super(context);
    }

    public ArrayList<Cor> listar(String codigoLoja, String codigoFilial, String descricao){

        // A missing store or branch returns null rather than an empty list, so callers must check
        // for null.
        if ((codigoLoja == null) | (codigoFilial == null)) {
            return null;
        }

        Cursor cursor;

        // A null or empty descricao means no text filter: every color of the store and branch is
        // listed.
        if (descricao == null || descricao.isEmpty()){
            cursor = db.query(NOME_TABELA, COLUNAS_TABELA, "codigoloja = ? AND codigofilial = ?", new String[]{codigoLoja, codigoFilial}, null, null, "descricao");
        }
        else {
            // Substring match: "zu" becomes "%zu%" and matches "Azul". A % or _ inside descricao
            // also acts as a wildcard.
            cursor = db.query(NOME_TABELA, COLUNAS_TABELA, "codigoloja = ? AND codigofilial = ? AND descricao LIKE ?", new String[]{codigoLoja, codigoFilial, "%" + descricao + "%"}, null, null, "descricao");
        }

        cursor.moveToFirst();

        ArrayList<Cor> listaCores = new ArrayList<>();

        Cor cor;

        while (!cursor.isAfterLast()){

            cor = new Cor();

            cor.setCodigoLoja(cursor.getString(cursor.getColumnIndex("codigoloja")));
            cor.setCodigoFilial(cursor.getString(cursor.getColumnIndex("codigofilial")));
            cor.setCodigo(cursor.getString(cursor.getColumnIndex("codigo")));
            cor.setDescricao(cursor.getString(cursor.getColumnIndex("descricao")));
            cor.setHexadecimal(cursor.getString(cursor.getColumnIndex("hexadecimal")));

            listaCores.add(cor);

            cursor.moveToNext();
        }

        cursor.close();

        return listaCores;
    }

    public Cor carregar(String codigoLoja, String codigoFilial, String codigo) {

        // All three tests run because | does not short-circuit. Any null key gives null without
        // touching the database.
        if ((codigoLoja == null) | (codigoFilial == null) | (codigo == null)) {
            return null;
        }

        Cursor cursor = db.query(NOME_TABELA, COLUNAS_TABELA, "codigoloja = ? AND codigofilial = ? AND codigo = ?", new String[]{codigoLoja, codigoFilial, codigo}, null, null, "descricao");

        Cor cor = null;

        cursor.moveToFirst();

        // At most one row is turned into a Cor. An empty cursor leaves cor null.
        if (!cursor.isAfterLast()){

            cor = new Cor();

            cor.setCodigoLoja(cursor.getString(cursor.getColumnIndex("codigoloja")));
            cor.setCodigoFilial(cursor.getString(cursor.getColumnIndex("codigofilial")));
            cor.setCodigo(cursor.getString(cursor.getColumnIndex("codigo")));
            cor.setDescricao(cursor.getString(cursor.getColumnIndex("descricao")));
            cor.setHexadecimal(cursor.getString(cursor.getColumnIndex("hexadecimal")));


            cursor.moveToNext();
        }

        cursor.close();

        return cor;
    }

    public void salvar(Cor cor){

        ContentValues contentValues = new ContentValues();

        contentValues.put("codigoloja", cor.getCodigoLoja());
        contentValues.put("codigofilial", cor.getCodigoFilial());
        contentValues.put("codigo", cor.getCodigo());
        contentValues.put("descricao", cor.getDescricao());
        contentValues.put("hexadecimal", cor.getHexadecimal());

        // An existing row that conflicts on a unique or primary key is overwritten by this one.
        db.replace(NOME_TABELA, null, contentValues);
    }

    public void apagar(String codigoFilial){
        // Only the branch is matched, so the same branch code is cleared under all stores.
        db.delete(NOME_TABELA, "codigofilial = ?", new String[]{codigoFilial});
    }

    public void apagarTodas(){
        db.delete(NOME_TABELA, null, null);
    }
}
