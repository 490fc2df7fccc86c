/*
 * Sends each delivery the DAO lists as pending through its own DeliveryWsOperation, running them
 * one after another with WsAccess.run() on the calling worker thread. No listener is attached, so
 * this class does not react to the outcome.
 */
package br.com.tortavio.sync.task;

import android.content.Context;

import br.com.tortavio.dao.lavanderia.DeliveryDAO;
import br.com.tortavio.sync.SyncTask;
import br.com.tortavio.sync.ws.operation.DeliveryWsOperation;
import br.com.tortavio.view.delivery.Delivery;
import br.com.tortavio.ws.WsAccess;

import java.util.List;

public class EnviaDeliverySync implements SyncTask {

    private Context context;

    public EnviaDeliverySync(Context context) {
        this.context = context;
    }

    @Override
    public void send() {

        DeliveryDAO dao = new DeliveryDAO(context);

        List<Delivery> lista = dao.getPendentesEnvio();
        dao.close();

        if (lista.size() > 0) {

            for (Delivery delivery : lista) {
                DeliveryWsOperation operation = new DeliveryWsOperation(context, delivery);

                WsAccess wsa = new WsAccess();
                wsa.addOperation(operation);

                (new Thread(wsa)).run();
            }
        }

    }

    @Override
    public boolean hasPendingItems() {
        DeliveryDAO dao = new DeliveryDAO(context);
        int lista = dao.getPendentesEnvio().size();
        dao.close();
        return lista > 0;
    }
}
