/*
 * Asks the SOAP service, identified only by device id, for conference records and reports one true
 * value per MovCab element found in the reply. The reply is written to temp.txt in the cache
 * directory, parsed with DOCTYPE declarations rejected, and the resulting list goes straight to
 * the handler's onResult. The class keeps its own context and handler instead of extending
 * WsDefaultOperationResult, and its notifyError does nothing.
 */
package br.com.tortavio.ws.lancamento;

import android.content.Context;
import android.util.Log;

import br.com.tortavio.util.DeviceUtil;
import br.com.tortavio.ws.WsInformationEvent;
import br.com.tortavio.ws.WsOperation;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.serialization.PropertyInfo;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class SolicitaConferencia implements WsOperation {

    private WsInformationEvent reh;
    private Context mContext;

    public SolicitaConferencia(Context context, WsInformationEvent eh) {
        mContext = context;
        reh = eh;
    }

    @Override
    public Collection<PropertyInfo> getProperties() {
        List<PropertyInfo> ret = new ArrayList<>();
        PropertyInfo p = new PropertyInfo();
        p.setName("idAp");
        p.setValue(DeviceUtil.getDeviceId(mContext));
        ret.add(p);

        return ret;
    }

    @Override
    public void processData(Object objectResul) {
        final String data = objectResul.toString();
        // A reply that starts with '-' ends processing without any callback to the handler.
        if (data.charAt(0) == '-') {
            return;

        }
        try {
            FileWriter fWriter = new FileWriter(mContext.getCacheDir() + "/temp.txt");
            fWriter.write(data);
            fWriter.close();

            File xmlFile = new File(mContext.getCacheDir() + "/temp.txt");
            DocumentBuilderFactory dbFact = DocumentBuilderFactory.newInstance();
            try {
                dbFact.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // parser sem suporte a este recurso
            }
            DocumentBuilder db;
            db = dbFact.newDocumentBuilder();
            Document doc;
            doc = db.parse(xmlFile);
            doc.getDocumentElement().normalize();

            NodeList nObj = doc.getElementsByTagName("MovCab");

            // Only the count of MovCab elements matters: three elements give [true, true, true],
            // and none gives an empty list.
            List<Boolean> bolList = new LinkedList<>();
            for (int i = 0; i < nObj.getLength(); i++) {
                bolList.add(true);
            }
            reh.onResult(bolList);

        } catch (final Exception e) {
            // File and parse errors are only logged, so onResult is not called and the handler
            // receives nothing.
            Log.e(SolicitaConferencia.class.getName(), String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void notifyConnecting(Class<?> originator) {
    }

    @Override
    public void notifyError(Exception e, boolean isFatal) {
    }

    @Override
    public String getOperationName() {
        // This calls the RequisitarConferencia operation, not the RequisitarConferenciaNew
        // operation used by the RequisitarConferencia class.
        return "RequisitarConferencia";
    }

    @Override
    public String getSoapAction() {
        return "http://soap.service.example/" + getOperationName();
    }
}
