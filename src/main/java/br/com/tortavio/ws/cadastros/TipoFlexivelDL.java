/*
 * Downloads the flexible types as a JSON array and replaces all stored TipoFlexivel rows. The
 * request sends only the device id. The reply is read as a SoapPrimitive. An empty reply leaves
 * the table as it is. Otherwise every row is deleted first and then each array element is
 * converted and saved separately.
 */
package br.com.tortavio.ws.cadastros;

import android.app.Activity;

import br.com.tortavio.dao.lavanderia.TipoFlexivelDAO;
import br.com.tortavio.model.lavanderia.TipoFlexivel;
import br.com.tortavio.util.DeviceUtil;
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

public class TipoFlexivelDL extends WsDefaultOperation implements WsOperation {

    private final Logger log = Logger.getLogger(TipoFlexivelDL.class);

    public TipoFlexivelDL(Activity activity, WsInformationEvent listener) {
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
        // The reply must be a SoapPrimitive, or this cast throws ClassCastException.
        SoapPrimitive soapPrimitive = (SoapPrimitive) object;
        String jsonObject = soapPrimitive.toString();
        // A null or empty reply skips the whole update, so the stored rows stay unchanged.
        if (!StrUtil.isNullOrEmpty(jsonObject)) {
            JsonParser jsonParser = new JsonParser();
            // Date fields are expected as local timestamps with a 'T' between the date and the
            // time and with no zone.
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .create();
            JsonArray jsonArray = jsonParser.parse(jsonObject).getAsJsonArray();
            TipoFlexivelDAO dao = new TipoFlexivelDAO(activity);
            // All rows are removed before the loop, so after it only the elements that saved
            // successfully remain.
            dao.apagarTodos();
            for (JsonElement element : jsonArray) {
                // A failure on one element is logged and skipped, and the loop goes on with the
                // next one.
                try {
                    TipoFlexivel tipoFlexivel = gson.fromJson(element, TipoFlexivel.class);
                    dao.salvar(tipoFlexivel);
                } catch (Exception e) {
                    log.error("Erro ao obter as tabelas flexíveis", e);
                }
            }
            dao.close();
        }
    }

    @Override
    public String getOperationName() {
        // The remote operation name is used as it stands, and the SOAP action below must match it.
        return "DownloadTipoTecido";
    }

    @Override
    public String getSoapAction() {
        return "http://www.soapservice.example/DownloadTipoTecido";
    }

}
