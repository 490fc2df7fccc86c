/*
 * Searches a customer's rols through the PesquisaRolPorCliente SOAP operation. getProperties sends
 * the device id, store, branch, customer code, action and location-swap flag, each with an
 * explicit type. processData hands the raw reply to NodeListRol's converter and passes the
 * resulting list to notifyFinished. Parser and I/O failures are logged and reported as fatal
 * errors.
 */
package br.com.tortavio.ws.lancamento.rols;

import android.app.Activity;
import android.util.Log;

import br.com.tortavio.converter.NodeListRol;
import br.com.tortavio.misc.AcaoRol;
import br.com.tortavio.util.DeviceUtil;
import br.com.tortavio.ws.WsDefaultOperationResult;
import br.com.tortavio.ws.WsInformationEvent;
import br.com.tortavio.ws.WsOperation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.serialization.PropertyInfo;
import org.xml.sax.SAXException;

public class WsRequisitarRolPorNome extends WsDefaultOperationResult implements WsOperation {

    private String codigoLoja;
    private String codigoFilial;
    private String codigoCliente;
    private AcaoRol acaoRol;
    private boolean trocaLocal;

    /**
     * Package-private: built by PreparaRequisicaoRols when the lookup is not by rol number.
     */
    WsRequisitarRolPorNome(Activity activity, WsInformationEvent eventHandler, String codigoLoja, String codigoFilial, String codigoCliente,
                           AcaoRol acaoRol, boolean trocaLocal) {
        super(activity, eventHandler);
        this.codigoLoja = codigoLoja;
        this.codigoFilial = codigoFilial;
        this.codigoCliente = codigoCliente;
        this.acaoRol = acaoRol;
        this.trocaLocal = trocaLocal;
    }

    @Override
    public Collection<PropertyInfo> getProperties() {
        List<PropertyInfo> ret = new ArrayList<>();
        PropertyInfo p = new PropertyInfo();
        p.setName("idAp");
        p.setValue(DeviceUtil.getDeviceId(activity));
        p.setType(String.class);
        ret.add(p);

        p = new PropertyInfo();
        p.setName("codigoLoja");
        p.setValue(codigoLoja);
        p.setType(String.class);
        ret.add(p);

        p = new PropertyInfo();
        p.setName("codigoFilial");
        p.setValue(codigoFilial);
        p.setType(String.class);
        ret.add(p);

        p = new PropertyInfo();
        p.setName("codigoCliente");
        p.setValue(codigoCliente);
        p.setType(String.class);
        ret.add(p);

        p = new PropertyInfo();
        p.setName("acao");
        // The action is sent as its toString text, so acaoRol must not be null or this line throws
        // NullPointerException.
        p.setValue(acaoRol.toString());
        p.setType(String.class);
        ret.add(p);

        p = new PropertyInfo();
        p.setName("trocarLocal");
        // The flag is the only parameter typed as boolean; all the others are declared as String.
        p.setValue(trocaLocal);
        p.setType(boolean.class);
        ret.add(p);

        return ret;
    }

    @Override
    public void processData(Object objectResul) {
        try {
            // The converter receives the activity and the raw SOAP result, and its list is passed
            // on unchanged.
            notifyFinished(NodeListRol.Companion.toListRols(activity, objectResul));
        } catch (ParserConfigurationException | SAXException | IOException e) {
            // Only parser, SAX and I/O exceptions are caught; any other exception from the
            // converter propagates out of processData.
            Log.e(WsRequisitarRols.class.getName(), String.valueOf(e.getMessage()));
            notifyError(e, true);
        }
    }

    @Override
    public void notifyConnecting(Class<?> originator) {
    }

    @Override
    public String getOperationName() {
        // Name of the service operation called; the SOAP action below is built from it.
        return "PesquisaRolPorCliente";
    }

    @Override
    public String getSoapAction() {
        return "http://soap.service.example/" + getOperationName();
    }
}
