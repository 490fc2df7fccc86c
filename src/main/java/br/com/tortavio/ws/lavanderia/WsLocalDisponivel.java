/*
 * Asks the ListaPrimeiroLocalDisponivelJson SOAP operation for Locals of one Filial, sending the
 * device id and the Filial's store and branch codes. The JSON array in the reply is parsed with
 * Gson into a list of Local objects, which goes to notifyFinished.
 */
package br.com.tortavio.ws.lavanderia;

import android.app.Activity;

import br.com.tortavio.model.Filial;
import br.com.tortavio.model.lavanderia.Local;
import br.com.tortavio.util.DeviceUtil;
import br.com.tortavio.ws.WsDefaultOperationResult;
import br.com.tortavio.ws.WsInformationEvent;
import br.com.tortavio.ws.WsOperation;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;

import org.ksoap2.serialization.PropertyInfo;

public class WsLocalDisponivel extends WsDefaultOperationResult implements
        WsOperation {

    /**
     * Kept for the device id lookup in getProperties.
     */
    private Activity activity;
    private Filial filial;

    public WsLocalDisponivel(Activity activity, WsInformationEvent _event,
                             Filial filial) {
        super(activity, _event);
        this.activity = activity;
        this.filial = filial;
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
        return parameters;
    }

    @Override
    public String getOperationName() {
        return "ListaPrimeiroLocalDisponivelJson";
    }

    @Override
    public String getSoapAction() {
        return "http://www.servicos.example/ListaPrimeiroLocalDisponivelJson";
    }

    @Override
    public void processData(Object data) {

        // The whole reply object is converted with toString and treated as JSON text.
        String soap = data.toString();
        Gson gson = new Gson();
        // For a Collection target type Gson builds an ArrayList, which is why this cast holds.
        // Empty or "null" text makes fromJson return null, and that null is passed on unchanged.
        // Malformed JSON throws JsonSyntaxException, which is not caught in this method.
        ArrayList<Local> locais = (ArrayList<Local>) gson.fromJson(soap,
                new TypeToken<Collection<Local>>() {
                }.getType());
        notifyFinished(locais);
    }

    @Override
    public void notifyConnecting(Class<?> widget) {
    }
}
