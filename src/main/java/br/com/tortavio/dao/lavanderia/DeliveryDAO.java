/*
 * Stores delivery requests in the delivery table, one row per store, branch and OS number. salvar
 * flattens a Delivery, taking store, branch and customer code from its Cliente. preparaDelivery
 * rebuilds a Delivery from the current cursor row and loads the customer through ClienteDAO.
 * carregar and getPendentesEnvio both use it. excluir removes a request by the same keys salvar
 * wrote.
 */
package br.com.tortavio.dao.lavanderia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.tortavio.dao.AbstractDAO;
import br.com.tortavio.dao.ClienteDAO;
import br.com.tortavio.view.delivery.Delivery;

import java.util.ArrayList;
import java.util.List;

public class DeliveryDAO extends AbstractDAO {

    public final String NOME_TABELA = "delivery";
    public final String[] COLUNAS_TABELA = {"codigoloja", "codigofilial", "codigocliente", "numos", "codven" ,"observacao", "datlan", "horlan"};

    public DeliveryDAO(Context context){
        super(context);
    }

    public Delivery carregar(String codigoLoja, String codigoFilial, String numOS) {

        // Any null key returns null without a query. The non-short-circuit | still evaluates every
        // test.
        if ((codigoLoja == null) | (codigoFilial == null) | (numOS == null)){
            return null;
        }

        Cursor cursor = db.query(NOME_TABELA, COLUNAS_TABELA, "codigoloja = ? AND codigofilial = ? AND numos = ?", new String[]{codigoLoja, codigoFilial, numOS}, null, null, null);

        // preparaDelivery reads whatever row the cursor points at, so the cursor must be on the
        // first row before the count check.
        cursor.moveToFirst();

        Delivery delivery = null;

        // Only the first matching row becomes a Delivery. Both branches close the cursor before
        // returning.
        if (cursor.getCount() > 0){

            delivery = preparaDelivery(cursor);

            cursor.close();
        }
        else
        {
            cursor.close();
        }

        return delivery;
    }

    public void salvar(Delivery delivery){

        ContentValues contentValues = new ContentValues();
        // getCliente() must not be null, or this line throws NullPointerException.
        contentValues.put("codigoloja", delivery.getCliente().getCodigoLoja());
        contentValues.put("codigofilial", delivery.getCliente().getCodigoFilial());
        contentValues.put("codigocliente", delivery.getCliente().getCodigo());
        // The OS number is stored as text, for example 15 as "15". carregar matches it as a
        // string, and preparaDelivery parses it back to int.
        contentValues.put("numos",  String.valueOf(delivery.getNumOS()));
        contentValues.put("codven",  delivery.getVendedor());
        contentValues.put("observacao",  delivery.getObservacao());
        contentValues.put("datlan",  delivery.getDataDeRetirada());
        contentValues.put("horlan", delivery.getHoraDeRetirada());

        db.replace(NOME_TABELA, null, contentValues);
    }

    public List<Delivery> getPendentesEnvio(){

        // No where clause, so every stored delivery is returned, each built by preparaDelivery.
        String sql = "SELECT * FROM " + NOME_TABELA;
        Cursor cursor = db.rawQuery(sql, null);

        cursor.moveToFirst();

        ArrayList<Delivery> deliveries = new ArrayList<>();
        Delivery delivery;

        while (!cursor.isAfterLast()){

            delivery = preparaDelivery(cursor);

            deliveries.add(delivery);

            cursor.moveToNext();
        }

        cursor.close();

        return deliveries;
    }

    private Delivery preparaDelivery(Cursor cursor){

        Delivery delivery = new Delivery();
        // A new ClienteDAO is opened for each call, so once per row in getPendentesEnvio. It is
        // closed right after the customer lookup.
        ClienteDAO clienteDAO = new ClienteDAO(context);

        delivery.setCliente(clienteDAO.carregar(cursor.getString(cursor.getColumnIndex("codigoloja")), cursor.getString(cursor.getColumnIndex("codigofilial")), cursor.getString(cursor.getColumnIndex("codigocliente"))));
        clienteDAO.close();
        // Integer.parseInt throws NumberFormatException when numos holds null or non-numeric text.
        delivery.setNumOS(Integer.parseInt(cursor.getString(cursor.getColumnIndex("numos"))));
        delivery.setDataDeRetirada(cursor.getString(cursor.getColumnIndex("datlan")));
        delivery.setHoraDeRetirada(cursor.getString(cursor.getColumnIndex("horlan")));
        delivery.setObservacao(cursor.getString(cursor.getColumnIndex("observacao")));
        delivery.setVendedor(cursor.getString(cursor.getColumnIndex("codven")));

        return delivery;
    }

    public void excluir(Delivery delivery){
        // The store and branch keys come from the delivery's Cliente, as in salvar, so
        // getCliente() must not be null.
        db.delete(NOME_TABELA, "codigoloja = ? and codigofilial = ? and numos = ? ", new String[]{delivery.getCliente().getCodigoLoja(), delivery.getCliente().getCodigoFilial(),String.valueOf(delivery.getNumOS())});
    }

}
