/*
 * Links order items to defects in the movitemdef table, one row per item and defect code.
 * salvarDefeitos writes a row for each non-null defect of an Item. excluir deletes every link of
 * that item. Listar reads the defect codes for an item key and resolves each through
 * DefeitoDAO.carregar.
 */
package br.com.tortavio.dao.lavanderia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.tortavio.dao.AbstractDAO;
import br.com.tortavio.model.lavanderia.Defeito;
import br.com.tortavio.model.lavanderia.Item;

import java.util.ArrayList;

class DefeitoItemDAO extends AbstractDAO {
    public final String NOME_TABELA = "movitemdef";

    public final String[] COLUNAS_TABELA = {"codigoloja", "codigofilial", "numos", "codpro", "seqpro", "gerpor", "origem", "coddef"};

    DefeitoItemDAO(Context context){
        super(context);
    }

    public ArrayList<Defeito> Listar(String codigoLoja, String codigoFilial, String gerPor, String origem, int numOS, String codPro, int sequencia) {

        // The int keys numOS and sequencia are converted to text for binding, since selection
        // arguments are strings.
        Cursor cursor = db.query(NOME_TABELA, COLUNAS_TABELA, "codigoloja = ? AND codigofilial = ? AND gerpor = ? AND origem = ? AND numos = ? AND codpro = ? AND seqpro = ?", new String[]{codigoLoja, codigoFilial, gerPor, origem, String.valueOf(numOS), codPro, String.valueOf(sequencia)}, null, null, null);

        cursor.moveToFirst();

        ArrayList<Defeito> listaDeDefeitos = new ArrayList<>();
        // Defect lookups use their own DefeitoDAO, closed after all rows are resolved.
        DefeitoDAO defeitoDAO = new DefeitoDAO(context);

        while (!cursor.isAfterLast()){


            // DefeitoDAO.carregar gives null for a code missing from defeitos, so null entries can
            // appear in the list.
            listaDeDefeitos.add(defeitoDAO.carregar(codigoLoja, codigoFilial, cursor.getString(cursor.getColumnIndex("coddef"))));

            cursor.moveToNext();

        }

        defeitoDAO.close();

        cursor.close();

        return listaDeDefeitos;

    }

    public void salvarDefeitos(Item item) {

        // Null defects are skipped. Each write uses replace, so a conflicting link is overwritten.
        // Links for defects removed from the item remain until excluir clears them.
        for (Defeito defeito : item.getDefeitos()) {

            if (defeito == null) {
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
            contentValues.put("coddef", defeito.getCodigo());


            db.replace(NOME_TABELA, null, contentValues);
        }
    }

    public void excluir(Item item){
        // Matches the item's seven keys, removing all of its defect links at once.
        db.delete(NOME_TABELA, "codigoloja = ? AND codigofilial = ? AND numos = ? AND codpro = ? and seqpro = ? and gerpor = ? and origem = ?", new String[]{item.getCodigoLoja(),item.getCodigoFilial(), String.valueOf(item.getNumOs()), item.getProdutoRaw(), String.valueOf(item.getSequencia()), item.getGerPor(), item.getOrigem()});
    }
}
