/*
 * Queries the SOAP service about the client registration for a device code and delivers the reply
 * as a one-element string list. In the base-class flow, processData wraps the reply and passes it
 * to notifyFinished. consultaCliMobilav instead builds and sends the request itself on the calling
 * thread and returns the list directly. Both paths share getProperties and turn a reply whose text
 * is "null" into an empty string.
 */
package br.com.tortavio.ws.climobilav

import android.app.Activity

import br.com.tortavio.ws.WsDefaultOperationResult
import br.com.tortavio.ws.WsInformationEvent

import org.ksoap2.SoapEnvelope
import org.ksoap2.serialization.PropertyInfo
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.ksoap2.transport.HttpTransportSE

class ConsultaClienteMobilav(activity: Activity, codAp: String, eventHandler: WsInformationEvent?) : WsDefaultOperationResult(activity, eventHandler) {

    private val codAp: String = codAp

    override fun getOperationName(): String {
        return "ConsultaClientesMobilavService"
    }

    override fun getSoapAction(): String {
        return "http://www.ws-vendor.example/" + operationName
    }

    override fun processData(data: Any?) {

        val temp = data.toString()

        val results = ArrayList<String>()

        // A null reply stringifies to "null", which is stored as "".
        if (temp != "null")
            results.add(temp)
        else
            results.add("")

        notifyFinished(results)
    }

    override fun getProperties(): Collection<PropertyInfo> {
        val properties = ArrayList<PropertyInfo>()

        // ap
        val pi = PropertyInfo()
        pi.name = "idAp"
        pi.setValue(codAp)
        pi.type = String::class.java
        properties.add(pi)

        return properties
    }

    /**
     * Left empty so that no connecting notification is sent.
     */
    override fun notifyConnecting(operation: Class<*>) {

    }

    /**
     * Performs the network call on the calling thread, so on Android it cannot run on the main
     * thread.
     */
    fun consultaCliMobilav(): ArrayList<String> {

        val temp: String
        val results: ArrayList<String>

        val action = operationName
        val soapAction = soapAction

        val soapObject = SoapObject("http://www.ws-vendor.example/", action)

        //Adicionando propriedades
        for (pi in properties) {
            soapObject.addProperty(pi)
        }

        //coloca o objeto e versao do soap numa envelope
        val envelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
        // The dotNet flag makes ksoap2 encode the request the way an ASP.NET service expects.
        envelope.dotNet = true
        envelope.setOutputSoapObject(soapObject)

        // The timeout is 60000 milliseconds.
        val http = HttpTransportSE("http://www.ws-vendor.example/User/Service.asmx", 60000)

        results = ArrayList<String>(0)

        try {
            http.call(soapAction, envelope as SoapEnvelope)
            temp = envelope.response.toString()

            results.clear()

            if (temp != "null")
                results.add(temp)
            else
                results.add("")

            return results

        } catch (ex: Exception) {
        }

        // On any exception the list stays empty, so an empty list means the call failed, while a
        // reply always yields exactly one element.
        return results

    }

}
