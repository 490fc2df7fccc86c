/*
 * Sends a local code, together with the device id and the Filial's store and branch codes, to the
 * VerificaLocal SOAP operation. The textual reply is reported as a list holding at most one
 * Boolean.
 */
package br.com.tortavio.ws.lavanderia;

import android.app.Activity;

import br.com.tortavio.model.Filial;
import br.com.tortavio.util.DeviceUtil;
import br.com.tortavio.ws.WsDefaultOperationResult;
import br.com.tortavio.ws.WsInformationEvent;
import br.com.tortavio.ws.WsOperation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;

public class WsVerificarLocal extends WsDefaultOperationResult implements
        WsOperation {

    /**
     * Kept for the device id lookup in getProperties.
     */
    private Activity activity;
    private Filial filial;
    private String local;

    /**
     * The local code comes before the Filial in the parameter list.
     */
    public WsVerificarLocal(Activity activity, WsInformationEvent _event,
                            String local, Filial filial) {
        super(activity, _event);
        this.activity = activity;
        this.filial = filial;
        this.local = local;
    }

    @Override
    public Collection<PropertyInfo> getProperties() {
        Collection<PropertyInfo> parameters = new ArrayList<PropertyInfo>();

        PropertyInfo argument = new PropertyInfo();
        argument.setName("idAp");
        argument.setValue(DeviceUtil.getDeviceId(activity));
        argument.setType(String.class);
        parameters.add(argument);

        argument = new PropertyInfo();
        argument.setName("codigoLoja");
        argument.setValue(filial.getCodigoLoja());
        argument.setType(String.class);
        parameters.add(argument);

        argument = new PropertyInfo();
        argument.setName("codigoFilial");
        argument.setValue(filial.getCodigoFilial());
        argument.setType(String.class);
        parameters.add(argument);

        argument = new PropertyInfo();
        argument.setName("codigo");
        // Sent under the argument name "codigo", not "local".
        argument.setValue(local);
        argument.setType(String.class);
        parameters.add(argument);

        return parameters;
    }

    @Override
    public String getOperationName() {
        return "VerificaLocal";
    }

    @Override
    public String getSoapAction() {
        return "http://www.servicos.example/VerificaLocal";
    }

    @Override
    public void processData(Object data) {

        // A null reply throws NullPointerException here, and nothing in this method catches it.
        String soap = data.toString();
        List<Boolean> boolParam = new ArrayList<Boolean>();

        // "False" needs an exact match, while "True" only needs to appear as a substring. Exactly
        // "False" gives [false], and any text containing "True" gives [true]. Anything else, such
        // as "false" or an empty reply, gives an empty list that is still reported as finished.
        if (soap.equals("False")) {
            boolParam.add(false);
        } else if (soap.contains("True")) {
            boolParam.add(true);
        }
        notifyFinished(boolParam);
    }

    @Override
    public void notifyConnecting(Class<?> widget) {
    }
}
