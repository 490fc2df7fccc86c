/*
 * Registers this device with a SOAP service on a background thread and hands the outcome back as a
 * Bundle. invoke starts a worker that builds a RegistraDispositivoNew request carrying the device
 * id and calls the service. The worker reads a code, a last order number and a description from
 * the first child of the response body. Success and each caught failure are reported through
 * notifyFinished, which posts to the Handler made in the constructor, so OnResult runs on the
 * thread that built this instance. The callback is read only when the result is delivered, and a
 * null callback drops the result.
 */
package br.com.tortavio.ws;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import br.com.tortavio.R;
import br.com.tortavio.util.DeviceUtil;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class RegistraDispositivo {

    private final String WSDL_TARGET_NAMESPACE = "http://www.service-host.example/";
    private final String SOAP_ADDRESS = "http://www.service-host.example/ws/TortaVio7/v3/TortaVio.asmx";
    /**
     * Handler() with no arguments binds to the Looper of the constructing thread, so the
     * constructor must run on a thread that has one, such as the main thread.
     */
    private Handler mHandler;
    private Context mContext;
    public static final String ULTIMA_OS = "ultimaOs";

    public interface OnResult {
        void onResult(Bundle data);
    }

    private OnResult mCallback;

    public RegistraDispositivo(Context context) {
        mContext = context;
        mHandler = new Handler();
    }

    public void setOnResult(OnResult callback) {
        mCallback = callback;
    }

    public void invoke() {
        start();
    }

    private Thread thread;

    private void start() {
        // A call made while an earlier worker is still alive is ignored, so each instance runs at
        // most one request at a time and the second caller gets no separate result.
        if (thread == null || !thread.isAlive()) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Cria SOAP
                    SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,
                            getOperationName());

                    PropertyInfo property = new PropertyInfo();
                    property.setName("idAp");
                    property.setValue(DeviceUtil.getDeviceId(mContext));
                    property.setType(String.class);
                    request.addProperty(property);

                    // msg is sent with only its name and type; no value is set on it.
                    PropertyInfo property2 = new PropertyInfo();
                    property2.setName("msg");
                    property2.setType(String.class);
                    request.addProperty(property2);

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER11);
                    envelope.dotNet = true;

                    envelope.setOutputSoapObject(request);

                    // Cria Transport e chama SOAP
                    HttpTransportSE androidHttpTransport = new HttpTransportSE(
                            SOAP_ADDRESS);
                    try {
                        androidHttpTransport.call(getSoapAction(), envelope);
                        // Se a thread for interrompida, não processa o retorno
                        if (Thread.interrupted()) return;

                        // The reply is read by position: property 0 is the code, 1 the last order
                        // number parsed as int, and 2 the description. A missing property or a
                        // non-numeric number falls to the generic catch below.
                        SoapObject soapResult = (SoapObject) ((SoapObject) envelope.bodyIn)
                                .getProperty(0);
                        String codigo = soapResult.getProperty(0).toString();
                        int ultimaOs = Integer.parseInt(soapResult.getProperty(1)
                                .toString());
                        String descabr = soapResult.getProperty(2).toString();
                        Bundle data = new Bundle();
                        data.putString("codigo", codigo);
                        data.putInt(RegistraDispositivo.ULTIMA_OS, ultimaOs);
                        // If the description arrives as the literal text anyType{}, an empty
                        // string is stored under the same key, so descabr is present on every
                        // success.
                        if (!descabr.equals("anyType{}")) {
                            data.putString("descabr", descabr);
                        } else {
                            data.putSerializable("descabr", "");
                        }
                        notifyFinished(data);
                    } catch (IOException e) {
                        Bundle data = new Bundle();
                        data.putString(
                                "erro",
                                mContext.getResources().getString(
                                        R.string.semconexao));
                        notifyFinished(data);
                    } catch (XmlPullParserException e) {
                        Bundle data = new Bundle();
                        data.putString("erro", mContext.getResources()
                                .getString(R.string.retornoinesperado));
                        notifyFinished(data);
                    } catch (Exception e) {
                        Bundle data = new Bundle();
                        data.putString("erro", mContext.getResources()
                                .getString(R.string.retornoinesperado));
                        notifyFinished(data);
                    }
                }

                private void notifyFinished(final Bundle data) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallback != null)
                                mCallback.onResult(data);
                        }
                    });
                }
            });
            thread.start();
        }
    }

    public String getOperationName() {
        return "RegistraDispositivoNew";
    }

    public String getSoapAction() {
        return WSDL_TARGET_NAMESPACE + "RegistraDispositivoNew";
    }
}
