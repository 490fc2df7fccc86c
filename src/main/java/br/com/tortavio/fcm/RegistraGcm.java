/*
 * Sends this device's id and a push token to the SOAP operation RegistraGcm and reports the
 * outcome through an OnResult callback. invoke builds the request from getProperties on a
 * background thread and calls the service with ksoap2. It then posts a Bundle back through the
 * Handler created in the constructor, so the callback runs on the constructing thread. An empty
 * Bundle means the call completed; a Bundle holding an "erro" string means a network or
 * response-parsing failure.
 */
package br.com.tortavio.fcm;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import br.com.tortavio.R;
import br.com.tortavio.interfaces.OnResult;
import br.com.tortavio.util.DeviceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Registra o novo id gcm no ws
 */
public class RegistraGcm {
    /**
     * Namespace of the request object and the prefix of the SOAP action built in getSoapAction.
     */
    private final String WSDL_TARGET_NAMESPACE = "http://www.laundry-service.example/";
    private String SOAP_ADDRESS = "http://laundry-service.example/ws/tortavio7/v3/TortaVio.asmx";

    private String gcmId;
    private android.os.Handler handler;
    private OnResult result;
    private Context context;
    /**
     * Worker thread created by invoke and kept between calls.
     */
    private Thread thead;

    /**
     * Contrutor para certificar a atualizacao do id do gcm
     * @param sender
     * @param idGcm
     */
    public RegistraGcm(Context sender, String idGcm, OnResult callback) {
        context = sender;
        gcmId = idGcm;
        // Handler binds to the Looper of the constructing thread, so results arrive there;
        // constructing on a thread without a Looper throws.
        handler = new Handler();
        result = callback;
    }

    /**
     * Parametros para RegistraGcm
     * @return
     */
    public Collection<PropertyInfo> getProperties() {
        // Parameters are added to the request in this order: idAp with the device id, then gcmId
        // with the token.
        Collection<PropertyInfo> list = new ArrayList<>();

        PropertyInfo pi;

        pi = new PropertyInfo();
        pi.setName("idAp");
        pi.setValue(DeviceUtil.getDeviceId(context));
        pi.setType(String.class);
        list.add(pi);

        pi = new PropertyInfo();
        pi.setName("gcmId");
        pi.setValue(gcmId);
        pi.setType(String.class);
        list.add(pi);

        return list;
    }

    /**
     * Invoca o ws para registrar o id gcm
     */
    public void invoke() {
        // A new thread is built only when none exists yet or the previous one has ended.
        if (thead == null || !thead.isAlive()) {
            thead = new Thread(new Runnable() {
                @Override
                public void run() {
                    final SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, getOperationName());

                    for (PropertyInfo pi : getProperties()) {
                        request.addProperty(pi);
                    }

                    //serialização dos dados
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    // dotNet makes ksoap2 shape the envelope the way an ASP.NET service expects.
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);

                    HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS);

                    try {
                        // The response body is never read; success depends only on the call not
                        // throwing.
                        androidHttpTransport.call(getSoapAction(), envelope);

                        // If the thread was interrupted during the call, no callback is posted at
                        // all.
                        if (thead.isInterrupted()) {
                            return;
                        }

                        Bundle bundle = new Bundle();
                        notifyFinished(bundle);
                    } catch (IOException ex) {
                        // Connection failures report the semconexao message under "erro"; parse
                        // failures below report retornoinesperado.
                        Bundle bundle = new Bundle();
                        bundle.putString("erro", context.getResources().getString(R.string.semconexao));
                        notifyFinished(bundle);
                    } catch (XmlPullParserException ex) {
                        Bundle bundle = new Bundle();
                        bundle.putString("erro", context.getResources().getString(R.string.retornoinesperado));
                        notifyFinished(bundle);
                    }
                }

                private void notifyFinished(final Bundle data) {
                    handler.post(new Runnable() {
                        public void run() {
                            // A null callback simply drops the result.
                            if (result != null) {
                                result.onResult(data);
                            }
                        }
                    });
                }
            });
        }

        thead.start();
    }

    public String getOperationName() {
        return "RegistraGcm";
    }

    public String getSoapAction() {
        return WSDL_TARGET_NAMESPACE + getOperationName();
    }

}
