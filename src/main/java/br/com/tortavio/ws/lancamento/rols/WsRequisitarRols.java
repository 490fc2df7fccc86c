/*
 * Looks up rols by rol number through the PesquisaRol SOAP operation. The parameter set and reply
 * handling match the search by customer, except that the code goes out under the name numOs.
 * processData passes the raw reply to NodeListRol's converter and delivers its list with
 * notifyFinished. Parser, SAX and I/O failures are logged and reported as fatal.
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

public class WsRequisitarRols extends WsDefaultOperationResult implements WsOperation {

    /**
     * numRol holds the rol number as text; it is not parsed here and is sent as a String.
     */
    private String codigoLoja, codigoFilial, numRol;
    private AcaoRol acaoRol;
    private boolean trocaLocal;

    /**
     * Package-private: built by PreparaRequisicaoRols when isNumRol is true.
     */
    WsRequisitarRols(Activity activity, WsInformationEvent eventHandler, String codigoLoja, String codigoFilial, String numRol,
                     AcaoRol acaoRol, boolean trocaLocal) {
        super(activity, eventHandler);
        this.codigoLoja = codigoLoja;
        this.codigoFilial = codigoFilial;
        this.numRol = numRol;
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
        // The service expects the rol number under the name numOs, not numRol.
        p.setName("numOs");
        p.setValue(numRol);
        p.setType(String.class);
        ret.add(p);

        p = new PropertyInfo();
        p.setName("acao");
        // acaoRol must not be null, because its toString text is the value sent.
        p.setValue(acaoRol.toString());
        p.setType(String.class);
        ret.add(p);

        p = new PropertyInfo();
        p.setName("trocarLocal");
        // Sent typed as boolean, unlike the other parameters, which are all String.
        p.setValue(trocaLocal);
        p.setType(boolean.class);
        ret.add(p);

        return ret;
    }

    @Override
    public void processData(Object objectResul) {
        try {
            // The activity and the unparsed SOAP result go to the converter, and its list reaches
            // the handler through notifyFinished.
            notifyFinished(NodeListRol.Companion.toListRols(activity, objectResul));
        } catch (ParserConfigurationException | SAXException | IOException e) {
            Log.e(WsRequisitarRols.class.getName(), String.valueOf(e.getMessage()));
            // Failures here are fatal, unlike the conference request, which passes false;
            // exceptions other than these three types are not caught.
            notifyError(e, true);
        }
    }

    @Override
    public void notifyConnecting(Class<?> originator) {
    }

    @Override
    public String getOperationName() {
        // Name of the service operation called; the SOAP action below is built from it.
        return "PesquisaRol";
    }

    @Override
    public String getSoapAction() {
        return "http://soap.service.example/" + getOperationName();
    }
}
