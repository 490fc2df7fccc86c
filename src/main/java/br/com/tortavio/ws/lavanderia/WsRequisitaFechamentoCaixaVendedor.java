/*
 * Fetches a FechamentoDeCaixa for one Filial, date range and vendedor code from the
 * FechamentoDeCaixaNewVendedor SOAP operation. The request carries the device id, the store and
 * branch codes, both dates and the vendedor code, in that order. The reply is a single JSON object
 * that Gson maps onto a FechamentoDeCaixa. It is then stamped with the requested Filial's codes
 * and delivered as a list of at most one element. A null reply ends processing with no callback.
 */
package br.com.tortavio.ws.lavanderia;

import android.app.Activity;

import br.com.tortavio.model.Filial;
import br.com.tortavio.model.lavanderia.FechamentoDeCaixa;
import br.com.tortavio.util.DeviceUtil;
import br.com.tortavio.util.StrUtil;
import br.com.tortavio.ws.WsDefaultOperationResult;
import br.com.tortavio.ws.WsInformationEvent;
import br.com.tortavio.ws.WsOperation;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;

public class WsRequisitaFechamentoCaixaVendedor extends
        WsDefaultOperationResult implements WsOperation {

    /**
     * Supplies the store and branch codes to both the request and the parsed result.
     */
    private final Filial mFilial;
    private final String mDateInicial;
    private String mDateFinal;
    /**
     * Passed through unchanged as the codigoVendedor argument; no check for null or empty is made
     * here.
     */
    private String mCodigoVendedor;

    public WsRequisitaFechamentoCaixaVendedor(Activity activity,
                                              WsInformationEvent _event, Filial filial, String dateInicial,
                                              String dateFinal, String codigoVendedor) {
        super(activity, _event);
        mFilial = filial;
        mDateInicial = dateInicial;
        mDateFinal = dateFinal;
        mCodigoVendedor = codigoVendedor;
    }

    @Override
    public Collection<PropertyInfo> getProperties() {
        Collection<PropertyInfo> parameters = new ArrayList<PropertyInfo>();

        PropertyInfo argument = new PropertyInfo();
        argument.setName("idAp");
        // activity is inherited; this class declares no field of that name.
        argument.setValue(DeviceUtil.getDeviceId(activity));
        argument.setType(String.class);
        parameters.add(argument);

        argument = new PropertyInfo();
        argument.setName("codigoLoja");
        argument.setValue(mFilial.getCodigoLoja());
        argument.setType(String.class);
        parameters.add(argument);

        argument = new PropertyInfo();
        argument.setName("codigoFilial");
        argument.setValue(mFilial.getCodigoFilial());
        argument.setType(String.class);
        parameters.add(argument);

        argument = new PropertyInfo();
        argument.setName("dataInicial");
        // Both dates are sent verbatim, so their format is whatever the caller built.
        argument.setValue(mDateInicial);
        argument.setType(String.class);
        parameters.add(argument);

        argument = new PropertyInfo();
        argument.setName("dataFinal");
        argument.setValue(mDateFinal);
        argument.setType(String.class);
        parameters.add(argument);

        argument = new PropertyInfo();
        argument.setName("codigoVendedor");
        argument.setValue(mCodigoVendedor);
        argument.setType(String.class);
        parameters.add(argument);

        return parameters;
    }

    @Override
    public String getOperationName() {
        return "FechamentoDeCaixaNewVendedor";
    }

    @Override
    public String getSoapAction() {
        return "http://www.servicos.example/FechamentoDeCaixaNewVendedor";
    }

    @Override
    public void processData(Object data) {
        final SoapPrimitive soapPrimitive = (SoapPrimitive) data;
        // Returning here means neither notifyFinished nor notifyError runs for a null reply.
        if (soapPrimitive == null)
            return;

        final String json = soapPrimitive.toString();
        final List<FechamentoDeCaixa> fechamentoDeCaixaList = new ArrayList<FechamentoDeCaixa>();
        // Empty or null text skips parsing, and an empty list is still reported as finished.
        if (!StrUtil.isNullOrEmpty(json)) {
            JsonParser parser = new JsonParser();
            // The pattern expects timestamps such as year-month-dayThh:mm:ss, without zone or
            // fraction.
            com.google.gson.Gson gson = new GsonBuilder().setDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss").create();
            // Non-object JSON makes getAsJsonObject throw IllegalStateException, and malformed
            // text makes parse throw. Neither is caught here.
            FechamentoDeCaixa fechamentoDeCaixa = gson.fromJson(parser
                            .parse(json).getAsJsonObject(),
                    FechamentoDeCaixa.class);
            // The Filial's codes replace whatever the reply held, tying the result to the
            // request's Filial.
            fechamentoDeCaixa.setCodigoFilial(mFilial.getCodigoFilial());
            fechamentoDeCaixa.setCodigoLoja(mFilial.getCodigoLoja());
            fechamentoDeCaixaList.add(fechamentoDeCaixa);
        }
        // The listener gets either an empty list or a list with exactly one FechamentoDeCaixa.
        notifyFinished(fechamentoDeCaixaList);
    }

    @Override
    public void notifyConnecting(Class<?> widget) {
    }
}
