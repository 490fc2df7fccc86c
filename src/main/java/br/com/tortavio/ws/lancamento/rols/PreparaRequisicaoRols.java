/*
 * Starts a rol lookup on a background thread as soon as it is constructed. isNumRol chooses
 * between a search by rol number and a search by customer. Both get the same store, branch, code
 * and action, and both take the location-swap flag from SysPrefs. The chosen operation goes to a
 * new WsAccess that runs on its own Thread, and results reach the caller through the
 * WsInformationEvent.
 */
package br.com.tortavio.ws.lancamento.rols;

import android.app.Activity;

import br.com.tortavio.misc.AcaoRol;
import br.com.tortavio.misc.SysPrefs;
import br.com.tortavio.ws.WsAccess;
import br.com.tortavio.ws.WsDefaultOperationResult;
import br.com.tortavio.ws.WsInformationEvent;

public class PreparaRequisicaoRols {

    public PreparaRequisicaoRols(final Activity activity, final String codigoLoja, final String codigoFilial, final String codigoOuRol
            , final AcaoRol acao,
                                 WsInformationEvent eh, Boolean isNumRol, boolean trocaLocal) {

        SysPrefs prefs = new SysPrefs(activity);

        if (isNumRol) {
            preparaConsulta(new WsRequisitarRols(activity, eh, codigoLoja, codigoFilial, codigoOuRol,
                    acao, prefs.isTrocaLocalHabilitado()));
        } else {
            preparaConsulta(new WsRequisitarRolPorNome(activity, eh, codigoLoja, codigoFilial, codigoOuRol,
                    acao, prefs.isTrocaLocalHabilitado()));
        }

    }

    /**
     * Requisita uma nova operação
     */
    private void preparaConsulta(final WsDefaultOperationResult wsOperation) {
        // Each call gets its own WsAccess and thread, and the constructor returns without waiting
        // for the reply.
        WsAccess access = new WsAccess();
        access.addOperation(wsOperation);

        final Thread t = new Thread(access);

        t.start();
    }
}
