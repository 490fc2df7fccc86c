/*
 * Links order items to colors in the movitemcor table. Each row pairs an item's seven key values
 * with one color code. salvarCores writes one row per color of an Item, and excluir removes every
 * link of that item. Listar reads the codes back and resolves each one into a full Cor through
 * CorDAO.carregar.
 */
package br.com.tortavio.dao.lavanderia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.tortavio.dao.AbstractDAO;
import br.com.tortavio.model.lavanderia.Cor;
import br.com.tortavio.model.lavanderia.Item;

import java.util.ArrayList;

class CorItemDAO extends AbstractDAO
{

    public final String NOME_TABELA = "movitemcor";

    public final String[] COLUNAS_TABELA = {"codigoloja", "codigofilial", "numos", "codpro", "seqpro", "gerpor", "origem", "codcor"};

    CorItemDAO(Context context){
        super(context);
    }

    ArrayList<Cor> Listar(String codigoLoja, String codigoFilial, String gerPor, String origem, int numOS, String codPro, int sequencia) {

        // Any null text key gives an empty list with no query, so callers can iterate without a
        // null check.
        if ((codigoLoja == null) | (codigoFilial == null) | (gerPor == null) | (origem == null) | (codPro == null)) {
            return new ArrayList<>();
        }

        Cursor cursor = db.query(NOME_TABELA, COLUNAS_TABELA, "codigoloja = ? AND codigofilial = ? AND gerpor = ? AND origem = ? AND numos = ? AND codpro = ? AND seqpro = ?", new String[]{codigoLoja, codigoFilial, gerPor, origem, String.valueOf(numOS), codPro, String.valueOf(sequencia)}, null, null, null);

        cursor.moveToFirst();

        ArrayList<Cor> listaDeCores = new ArrayList<>();
        // A separate CorDAO does the per-row color lookups and is closed once the loop ends.
        CorDAO corDAO = new CorDAO(context);

        while (!cursor.isAfterLast()){


            // CorDAO.carregar returns null when no cores row has the code, so the list can contain
            // null entries.
            listaDeCores.add(corDAO.carregar(codigoLoja, codigoFilial, cursor.getString(cursor.getColumnIndex("codcor"))));

            cursor.moveToNext();

        }

        corDAO.close();

        cursor.close();

        return listaDeCores;

    }

    void salvarCores(Item item) {

        // Writes one row per non-null color, with replace on key conflicts. Links for colors no
        // longer on the item stay unless excluir is called first.
        for (Cor cor : item.getCores()) {

            if (cor == null) {
                continue;
            }

            ContentValues contentValues = new ContentValues();
            contentValues.put("codigoloja", item.getCodigoLoja());
            contentValues.put("codigofilial", item.getCodigoFilial());
            contentValues.put("numos", item.getNumOs());
            contentValues.put("codpro", item.getProdutoRaw());
            contentValues.put("seqpro", item.getSequencia());
            contentValues.put("gerpor", item.getGerPor());
            contentValues.put("origem", item.getOrigem());
            contentValues.put("codcor", cor.getCodigo());


            db.replace(NOME_TABELA, null, contentValues);
        }
    }

    public void excluir(Item item){
        // Matches all seven item keys, so every color link of this item goes, whatever the color
        // code.
        db.delete(NOME_TABELA, "codigoloja = ? AND codigofilial = ? AND numos = ? AND codpro = ? and seqpro = ? and gerpor = ? and origem = ?", new String[]{item.getCodigoLoja(),item.getCodigoFilial(), String.valueOf(item.getNumOs()), item.getProdutoRaw(), String.valueOf(item.getSequencia()), item.getGerPor(), item.getOrigem()});
    }

}
