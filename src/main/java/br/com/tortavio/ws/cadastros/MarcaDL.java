/*
 * Downloads the full list of brands as a JSON array and replaces every brand stored locally. The
 * request carries only the device id. processData expects a SoapPrimitive, parses its text as a
 * JSON array, converts each element to a Marca with Gson and saves them one at a time.
 */
package br.com.tortavio.ws.cadastros;

import android.app.Activity;

import br.com.tortavio.dao.lavanderia.MarcaDAO;
import br.com.tortavio.model.lavanderia.Marca;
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

public class MarcaDL extends WsDefaultOperation implements WsOperation {

	private final Logger log = Logger.getLogger(MarcaDL.class);
    
    public MarcaDL(Activity activity, WsInformationEvent event) {
    	super(activity, event);
	}
        
    @Override
	public Collection<PropertyInfo> getProperties() {
        Collection<PropertyInfo> properties = new ArrayList<PropertyInfo>();
    	PropertyInfo property = new PropertyInfo();
        property.setName("idAp");
        property.setValue(DeviceUtil.getDeviceId(activity));
        property.setType(String.class);
        properties.add(property);
		return properties;
	}
    
    @Override
	public void processData(Object data) {
        SoapPrimitive sp = (SoapPrimitive) data;
        String jsonArrayMarcas = sp.toString();
        // A null or empty reply leaves the stored brands untouched. Any other text must parse as a
        // JSON array, or the exception leaves this method, because only the per-element step below
        // is caught.
        if (!StrUtil.isNullOrEmpty(jsonArrayMarcas)) {
			JsonParser jsonParser = new JsonParser();
			JsonArray marcas = jsonParser.parse(jsonArrayMarcas).getAsJsonArray();
			MarcaDAO marcaDAO = new MarcaDAO(activity);
			// Every brand is deleted before the first element is converted, so a reply whose
			// elements all fail leaves the table empty.
			marcaDAO.apagarTodos();
			GsonBuilder gsonBuilder = new GsonBuilder();
			// Dates in the JSON must follow this pattern, with no time zone or milliseconds.
			gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			Gson gson = gsonBuilder.create();
			for (JsonElement marcaElement : marcas) {	
				// A failing element is logged and skipped, and the remaining elements are still
				// saved.
				try {
					Marca marca = gson.fromJson(marcaElement, Marca.class);
					marcaDAO.salvar(marca);
				} catch (Exception e) {
					log.error("Erro ao obter marcas", e);
				}
			}
			// Reached only when no exception escaped the steps above.
			marcaDAO.close();
        }
	}
    
    @Override
	public String getOperationName() {
    	return "DownLoadMarcas"; 
    }
    
    @Override
	public String getSoapAction() {
    	return "http://www.lavsoft.com.br/DownLoadMarcas"; 
    }
}
