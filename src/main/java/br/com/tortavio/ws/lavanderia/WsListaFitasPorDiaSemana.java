/*
 * Requests the Fitas of one Filial from the ListaFitasPorDiaSemana SOAP operation, identifying it
 * by the device id plus the Filial's store and branch codes. processData expects a Vector of
 * SoapObject whose first entry holds one child per Fita, and each child lists its fields in a
 * fixed positional order. The finished list goes to notifyFinished, and any casting or parsing
 * failure goes to notifyError instead.
 */
package br.com.tortavio.ws.lavanderia;

import android.app.Activity;

import br.com.tortavio.model.Filial;
import br.com.tortavio.model.lavanderia.Fita;
import br.com.tortavio.util.DeviceUtil;
import br.com.tortavio.ws.WsDefaultOperationResult;
import br.com.tortavio.ws.WsInformationEvent;
import br.com.tortavio.ws.WsOperation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class WsListaFitasPorDiaSemana extends WsDefaultOperationResult
        implements WsOperation {

    /**
     * Kept because getProperties needs it to look up the device id.
     */
    private Activity activity;
    private Filial filial;

    public WsListaFitasPorDiaSemana(Activity activity,
                                    WsInformationEvent _event,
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
        return "ListaFitasPorDiaSemana";
    }

    @Override
    public String getSoapAction() {
        return "http://www.servicos.example/ListaFitasPorDiaSemana";
    }

    @Override
    public void processData(Object data) {

        try {
            // This is an unchecked cast. A reply of another shape throws ClassCastException, and
            // the catch below turns that into an error notification.
            Vector<SoapObject> soapLocais = (Vector<SoapObject>) data;
            SoapObject result = soapLocais.get(0);
            List<Fita> fitas = new ArrayList<Fita>();
            // A first entry with zero properties yields an empty list, which is still reported as
            // finished.
            for (int i = 0; i < result.getPropertyCount(); i++) {
                SoapObject object = (SoapObject) result.getProperty(i);
                Fita fita = new Fita();
                // Fields are read purely by position, 0 through 6, in the order of the setters
                // below. If the reply's elements arrive in a different order, values land in the
                // wrong fields or fail to parse.
                fita.setCodigoLoja((object.getProperty(0)).toString());
                fita.setCodigoFilial((object.getProperty(1)).toString());
                // Integer.parseInt throws NumberFormatException on empty or non-numeric text. That
                // aborts the whole list, not just this entry.
                fita.setDiaSemana(Integer.parseInt((object.getProperty(2)).toString()));

                String pDescricao = (object.getProperty(3)).toString();
                // an empty SOAP element is rendered as "anyType{}"
                if (pDescricao.equals("anyType{}")) {
                    pDescricao = "";
                }
                fita.setDescricao(pDescricao);
                // Positions 4, 5 and 6 are also parsed as ints, so one bad value in any of them
                // drops every Fita already built.
                fita.setLimite(Integer.parseInt((object.getProperty(4)).toString()));
                fita.setAtual(Integer.parseInt((object.getProperty(5)).toString()));
                fita.setIntDiaSemana(Integer.parseInt((object.getProperty(6)).toString()));

                fitas.add(fita);

            }
            notifyFinished(fitas);
        } catch (Exception e) {
            notifyError(e, false);
        }
    }

    @Override
    public void notifyConnecting(Class<?> widget) {
    }
}
