/*
 * Sends one Fita to the AtualizaFitaDoDia SOAP operation as a Gson JSON string, together with the
 * device id, and reports the outcome to the caller. The caller supplies the Fita at construction.
 * processData then turns the reply into either a one-element result list or an error.
 */
package br.com.tortavio.ws.lavanderia;

import android.app.Activity;

import br.com.tortavio.misc.TortavioUtil;
import br.com.tortavio.model.lavanderia.Fita;
import br.com.tortavio.ws.WsDefaultOperationResult;
import br.com.tortavio.ws.WsInformationEvent;
import br.com.tortavio.ws.WsOperation;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;

public class WsAtualizarFitaDoDia extends WsDefaultOperationResult implements
        WsOperation {

    /**
     * Held here so that processData can call onResult directly on the listener passed to the
     * constructor.
     */
    private WsInformationEvent event;
    private Fita fita;

    public WsAtualizarFitaDoDia(Activity activity, WsInformationEvent _event,
                                Fita fita) {
        super(activity, _event);
        this.fita = fita;
        this.event = _event;
    }

    @Override
    public Collection<PropertyInfo> getProperties() {
        Collection<PropertyInfo> parameters = new ArrayList<PropertyInfo>();

        PropertyInfo argument = new PropertyInfo();
        argument.setName("idAp");
        argument.setValue(TortavioUtil.getDeviceId());
        argument.setType(String.class);
        parameters.add(argument);

        argument = new PropertyInfo();
        argument.setName("jsonFitas");
        // The Fita is serialized on every getProperties call, so the JSON reflects its state at
        // that moment, not at construction.
        argument.setValue(montaJson(this.fita));
        argument.setType(String.class);
        parameters.add(argument);
        return parameters;
    }

    @Override
    public String getOperationName() {
        return "AtualizaFitaDoDia";
    }

    @Override
    public String getSoapAction() {
        return "http://www.servicos.example/AtualizaFitaDoDia";
    }

    private String montaJson(Fita fita) {
        Gson gson = new Gson();
        return gson.toJson(fita);
    }

    @Override
    public void processData(Object data) {
        // Any reply whose text contains the lowercase substring "true" counts as success. The
        // result handed back is the same Fita that was sent, not data read from the reply.
        if (data.toString().contains("true")) {
            List<Fita> resultado = new ArrayList<Fita>();
            resultado.add(fita);
            event.onResult(resultado);
        } else {
            // Failure carries a bare RuntimeException with no message or cause.
            notifyError(new RuntimeException(), true);
        }
    }

    @Override
    public void notifyConnecting(Class<?> widget) {
    }
}
