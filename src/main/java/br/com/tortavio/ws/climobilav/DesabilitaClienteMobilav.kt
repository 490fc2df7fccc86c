/*
 * Sends a request to disable the client registration tied to a device code. The server's reply is
 * reported as a single-element string list through notifyFinished, and the only parameter sent is
 * the device code, under idAp.
 */
package br.com.tortavio.ws.climobilav

import android.app.Activity

import br.com.tortavio.ws.WsDefaultOperationResult
import br.com.tortavio.ws.WsInformationEvent

import org.ksoap2.serialization.PropertyInfo

class DesabilitaClienteMobilav(activity: Activity, codAp: String, eventHandler: WsInformationEvent) : WsDefaultOperationResult(activity, eventHandler) {

    private val codAp: String = codAp

    override fun getOperationName(): String {
        return "DesabilitaCliMobilav"
    }

    override fun getSoapAction(): String {
        return "http://www.ws-vendor.example/" + operationName
    }

    override fun processData(data: Any?) {

        val temp = data.toString()

        val results = ArrayList<String>()

        // The reply text is passed on unchanged; a null reply arrives as the text "null".
        results.add(temp)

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
     * Left empty so that no connecting notification is emitted.
     */
    override fun notifyConnecting(operation: Class<*>) {

    }
}
