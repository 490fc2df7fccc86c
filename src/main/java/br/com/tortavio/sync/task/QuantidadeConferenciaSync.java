/*
 * Fetches the list behind SolicitaConferencia and stores its size in SysPrefs as the conference
 * count. Unlike the tasks here that call run(), it calls start() on a new thread, so send returns
 * at once and the worker moves on while the query runs.
 */
package br.com.tortavio.sync.task;

import android.content.Context;

import br.com.tortavio.misc.SysPrefs;
import br.com.tortavio.sync.SyncTask;
import br.com.tortavio.ws.WsAccess;
import br.com.tortavio.ws.WsInformationEvent;
import br.com.tortavio.ws.lancamento.SolicitaConferencia;

import java.util.List;

public class QuantidadeConferenciaSync implements SyncTask {

    private Context mContext;


    private Thread mThreadConsulta;

    public QuantidadeConferenciaSync(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public void send() {
        SolicitaConferencia operSolicitaConferencia = new SolicitaConferencia(mContext, new WsInformationEvent() {

            @Override
            public void onConnecting(Class<?> classBean) {

            }

            @Override
            public void onStatus(String status) {

            }

            @Override
            public void onCurrentItem(int item) {

            }

            @Override
            public void onTotalItems(int totalItems) {

            }

            @Override
            public void onError(Exception e, boolean connect) {

            }

            @Override
            public <T> void onResult(List<T> lista) {
                // Only the result callback acts. The connection, progress and error callbacks are
                // empty, so a failed query leaves the previous count in place.
                SysPrefs sysprefs = new SysPrefs(mContext);
                sysprefs.setQuantidadeConferencia(lista.size());
            }
        });

        WsAccess wsa = new WsAccess();
        wsa.addOperation(operSolicitaConferencia);

        mThreadConsulta = new Thread(wsa);
        mThreadConsulta.start();
    }

    @Override
    public boolean hasPendingItems() {
        // Always true, so every worker pass starts a new query thread, replacing the reference in
        // mThreadConsulta.
        return true;
    }
}
