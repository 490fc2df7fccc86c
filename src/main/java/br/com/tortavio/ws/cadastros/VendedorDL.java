/*
 * Downloads the salespeople as a JSON array and replaces all stored Vendedor rows. The only
 * request parameter is the device id. The reply text comes from a SoapPrimitive. If it is empty,
 * nothing is changed. Otherwise every stored salesperson is deleted and then each array element is
 * converted with Gson and saved on its own.
 */
package br.com.tortavio.ws.cadastros;

import android.app.Activity;

import br.com.tortavio.dao.VendedorDAO;
import br.com.tortavio.model.Vendedor;
import br.com.tortavio.util.DeviceUtil;
import br.com.tortavio.util.GlobalVariables;
import br.com.tortavio.util.StrUtil;
import br.com.tortavio.ws.WsDefaultOperation;
import br.com.tortavio.ws.WsInformationEvent;
import br.com.tortavio.ws.WsOperation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;

public class VendedorDL extends WsDefaultOperation implements WsOperation {

    private final Logger log = Logger.getLogger(VendedorDL.class);

    public VendedorDL(Activity activity, WsInformationEvent listener) {
        super(activity, listener);
    }

    @Override
    public Collection<PropertyInfo> getProperties() {
        Collection<PropertyInfo> propertyInfoCollection = new ArrayList<>();

        PropertyInfo property = new PropertyInfo();
        property.setName("idAp");
        property.setValue(DeviceUtil.getDeviceId(activity));
        property.setType(String.class);
        propertyInfoCollection.add(property);

        return propertyInfoCollection;
    }

    @Override
    public void processData(Object object) {
        // The reply must be a SoapPrimitive, or the cast throws ClassCastException.
        SoapPrimitive soapPrimitive = (SoapPrimitive) object;
        String jsonObject = soapPrimitive.toString();
        // A null or empty reply skips both the delete and the save, so the stored rows stay as
        // they are.
        if (!StrUtil.isNullOrEmpty(jsonObject)) {
            JsonParser jsonParser = new JsonParser();
            // Date fields are parsed as local timestamps with a 'T' separator and no zone.
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .create();
            JsonArray jsonArray = jsonParser.parse(jsonObject).getAsJsonArray();
            VendedorDAO dao = new VendedorDAO(activity);
            // Clearing happens before any conversion, so the table holds only the elements that
            // saved without error.
            dao.apagarTodas();
            for (JsonElement element : jsonArray) {
                // Each element has its own try, so one bad element is logged and skipped without
                // stopping the others.
                try {
                    Vendedor vendedor = gson.fromJson(element, Vendedor.class);
                    dao.salvar(vendedor);
                } catch (Exception e) {
                    // The log text includes the label held in GlobalVariables.vendedor.
                    log.error("Erro ao obter " + GlobalVariables.vendedor + " (es/os/as)", e);
                }
            }
            dao.close();
        }
    }

    @Override
    public String getOperationName() {
        // The operation name is used exactly as the service expects it, and the SOAP action below
        // must match it.
        return "DowloadVendedoresJson";
    }

    @Override
    public String getSoapAction() {
        return "http://www.soapservice.example/DowloadVendedoresJson";
    }

}
