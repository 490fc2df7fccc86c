/*
 * Keeps one cadlocpec row per order item, read and written through the inherited db handle. salvar
 * builds the row from an Item and the CadLocPec attached to it, and writes it with replace. apagar
 * and carregar find a row by six values: store, branch, gerpor, origem, OS number and sequence.
 * These are the same values salvar writes to those columns.
 */
package br.com.tortavio.dao.lavanderia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.tortavio.dao.AbstractDAO;
import br.com.tortavio.model.lavanderia.CadLocPec;
import br.com.tortavio.model.lavanderia.Item;

public class CadLocPecDAO extends  AbstractDAO
{
    public final String NOME_TABELA = "cadlocpec";
    /**
     * carregar reads back each of these columns by name. A name missing here gives getColumnIndex
     * -1, and reading that column fails.
     */
    public final String[] COLUNAS_TABELA = {"codigoloja", "codigofilial", "numos", "codpro","seqpro", "gerpor", "origem", "quantidade", "codven", "datent", "codloc", "horent", "datest", "horest", "situacao"};

    CadLocPecDAO(Context context){
        super(context);
    }

    public void salvar(Item item){


        CadLocPec cadLocPec = item.getCadLocPec();

        // Without location data on the item there is nothing to store, so the table is left
        // untouched.
        if(cadLocPec == null){
            return;
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("codigoloja",  item.getCodigoLoja());
        contentValues.put("codigofilial",  item.getCodigoFilial());
        // The OS number comes from the CadLocPec, but store, branch, product, sequence, gerpor and
        // origem come from the Item, so both must describe the same order line.
        contentValues.put("numos", cadLocPec.getNumOS());
        contentValues.put("codpro", item.getProdutoRaw());
        contentValues.put("seqpro", item.getSequencia());
        contentValues.put("gerpor", item.getGerPor());
        contentValues.put("origem", item.getOrigem());
        contentValues.put("quantidade", item.getQuantidade());
        contentValues.put("codven", cadLocPec.getVendedor());
        contentValues.put("datent", cadLocPec.getDataEntrega());
        contentValues.put("codloc", cadLocPec.getCodigo());
        contentValues.put("horent", cadLocPec.getHoraEntrega());
        contentValues.put("datest", cadLocPec.getDataEstoque());
        contentValues.put("horest", cadLocPec.getHoraEstoque());
        contentValues.put("situacao", cadLocPec.getSituacao());


        // SQLiteDatabase.replace inserts the row. If the row conflicts with a unique or primary
        // key, the old row is removed first.
        db.replace(NOME_TABELA, null, contentValues);

    }

    public void apagar(CadLocPec cadLocPec){

        if (cadLocPec != null){
            // Selection arguments are strings, so the int keys are converted first. For example,
            // numOS 42 is bound as "42".
            db.delete(NOME_TABELA, "codigoloja = ? AND codigofilial = ? AND gerpor = ? AND origem = ? AND numos = ? AND seqpro = ?", new String[]{cadLocPec.getCodigoLoja(),cadLocPec.getCodigoFilial(), cadLocPec.getGerpor(), cadLocPec.getOrigem(), String.valueOf(cadLocPec.getNumOS()), String.valueOf(cadLocPec.getSequencia())});
        }

    }

    public CadLocPec carregar(String codigoLoja, String codigoFilial, String gerPor, String origem, int numOS, int sequencia){

        // codpro is not in the filter. The product is only read back as a column.
        Cursor cursor = db.query(NOME_TABELA, COLUNAS_TABELA, "codigoloja = ? AND codigofilial = ? AND gerpor = ? AND origem = ? AND numos = ? AND seqpro = ?", new String[]{codigoLoja, codigoFilial, gerPor, origem, String.valueOf(numOS), String.valueOf(sequencia)}, null, null, null);

        CadLocPec cadLocPec = null;

        // On an empty result, moveToFirst leaves the cursor after the last row. The loop never
        // runs and null is returned.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            // Each matching row builds a new object. If more than one row shares the six keys, the
            // last row read is returned.
            cadLocPec = new CadLocPec();

            cadLocPec.setCodigo(cursor.getString(cursor.getColumnIndex("codloc")));
            cadLocPec.setCodigoLoja(cursor.getString(cursor.getColumnIndex("codigoloja")));
            cadLocPec.setCodigoFilial(cursor.getString(cursor.getColumnIndex("codigofilial")));
            cadLocPec.setGerpor(cursor.getString(cursor.getColumnIndex("gerpor")));
            cadLocPec.setOrigem(cursor.getString(cursor.getColumnIndex("origem")));
            cadLocPec.setNumOS(cursor.getInt(cursor.getColumnIndex("numos")));
            cadLocPec.setSequencia(cursor.getInt(cursor.getColumnIndex("seqpro")));
            cadLocPec.setDataEntrega(cursor.getString(cursor.getColumnIndex("datent")));
            cadLocPec.setHoraEntrega(cursor.getString(cursor.getColumnIndex("horent")));
            cadLocPec.setProduto(cursor.getString(cursor.getColumnIndex("codpro")));
            cadLocPec.setQuantidade(cursor.getInt(cursor.getColumnIndex("quantidade")));
            cadLocPec.setVendedor(cursor.getString(cursor.getColumnIndex("codven")));
            cadLocPec.setDataEstoque(cursor.getString(cursor.getColumnIndex("datest")));
            cadLocPec.setHoraEstoque(cursor.getString(cursor.getColumnIndex("horest")));
            cadLocPec.setSituacao(cursor.getString(cursor.getColumnIndex("situacao")));

            cursor.moveToNext();
        }

        cursor.close();

        return cadLocPec;
    }

}
