/*
 * Sends a request that links a client code to a device code and reports the server's reply as a
 * single-element string list. getProperties sends idAp and then codigoCliente, and processData
 * wraps the reply's text for notifyFinished.
 */
package br.com.tortavio.ws.climobilav

import android.app.Activity

import br.com.tortavio.ws.WsDefaultOperationResult
import br.com.tortavio.ws.WsInformationEvent

import org.ksoap2.serialization.PropertyInfo

class HabilitaClienteMobilav(activity: Activity, private val codCli: String, codAp: String, eventHandler: WsInformationEvent) : WsDefaultOperationResult(activity, eventHandler) {

    private val codAp: String = codAp

    override fun getOperationName(): String {
        return "AtualizaCliMobilavService"
    }

    override fun getSoapAction(): String {
        return "http://www.ws-vendor.example/" + operationName
    }

    override fun processData(data: Any?) {

        // A null reply becomes the text "null" here and is added to the list as it is.
        val temp = data.toString()

        val results = ArrayList<String>()

        results.add(if (temp != null) temp else "")

        notifyFinished(results)

    }

    override fun getProperties(): Collection<PropertyInfo> {
        val properties = ArrayList<PropertyInfo>()

        // ap
        var pi = PropertyInfo()
        pi.name = "idAp"
        pi.setValue(codAp)
        pi.type = String::class.java
        properties.add(pi)

        // codCli
        pi = PropertyInfo()
        pi.name = "codigoCliente"
        pi.setValue(codCli)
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
