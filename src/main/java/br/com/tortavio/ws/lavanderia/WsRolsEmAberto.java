/*
 * Requests the ClientePendencias of one client at a given store and branch from the
 * RolsEmAbertoNew SOAP operation and delivers it as a list. The store, branch and client codes
 * arrive as plain strings and are sent with the device id. processData deserializes the JSON reply
 * with Gson into one ClientePendencias. Any exception inside processData, including one from a
 * null or non-SoapPrimitive reply, is caught and routed to notifyError.
 */
package br.com.tortavio.ws.lavanderia;

import android.app.Activity;

import br.com.tortavio.model.lavanderia.ClientePendencias;
import br.com.tortavio.util.DeviceUtil;
import br.com.tortavio.util.StrUtil;
import br.com.tortavio.ws.WsDefaultOperationResult;
import br.com.tortavio.ws.WsInformationEvent;
import br.com.tortavio.ws.WsOperation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;

public class WsRolsEmAberto extends WsDefaultOperationResult implements
        WsOperation {

    private final String mCodigoCliente;
    private final String mCodigoLoja;
    private final String mCodigoFilial;

    /**
     * The parameter order is loja, filial, cliente, which differs from the field order. Positional
     * string arguments must follow the parameter list.
     */
    public WsRolsEmAberto(Activity activity,
                          WsInformationEvent _event, String codigoLoja,
                          String codigoFilial,
                          String codigoCliente
                          ) {
        super(activity, _event);
        mCodigoCliente = codigoCliente;
        mCodigoLoja = codigoLoja;
        mCodigoFilial = codigoFilial;
    }

    @Override
    public Collection<PropertyInfo> getProperties() {
        Collection<PropertyInfo> parameters = new ArrayList<PropertyInfo>();

        PropertyInfo argument = new PropertyInfo();
        argument.setName("idAp");
        // activity is the inherited field.
        argument.setValue(DeviceUtil.getDeviceId(activity));
        argument.setType(String.class);
        parameters.add(argument);

        argument = new PropertyInfo();
        argument.setName("codigoLoja");
        argument.setValue(mCodigoLoja);
        argument.setType(String.class);
        parameters.add(argument);

        argument = new PropertyInfo();
        argument.setName("codigoFilial");
        argument.setValue(mCodigoFilial);
        argument.setType(String.class);
        parameters.add(argument);

        argument = new PropertyInfo();
        argument.setName("codigoCliente");
        argument.setValue(mCodigoCliente);
        argument.setType(String.class);
        parameters.add(argument);

        return parameters;
    }

    @Override
    public String getOperationName() {
        return "RolsEmAbertoNew";
    }

    @Override
    public String getSoapAction() {
        return "http://www.servicos.example/RolsEmAbertoNew";
    }

    @Override
    public void processData(Object data) {
        try {
            // A reply of another type throws ClassCastException, and a null reply throws
            // NullPointerException on the next line. The catch below reports both.
            SoapPrimitive soapPrimitive = (SoapPrimitive) data;
            String json = soapPrimitive.toString();

            final List<ClientePendencias> listClientePendencias = new ArrayList<ClientePendencias>();
            // Null or empty text gives an empty list that is still reported as finished.
            if (!StrUtil.isNullOrEmpty(json)) {
                Gson gson = new GsonBuilder().setDateFormat(
                        "yyyy-MM-dd'T'HH:mm:ss").create();
                // Parsed directly from the string into one object, so the reply must be a JSON
                // object. An array makes Gson throw, and the exception ends up in notifyError.
                ClientePendencias clientePendencias = gson.fromJson(json,
                        ClientePendencias.class);
                listClientePendencias.add(clientePendencias);
            }
            notifyFinished(listClientePendencias);
        } catch (Exception e) {
            notifyError(e, false);
        }
    }

    @Override
    public void notifyConnecting(Class<?> widget) {
    }
}
