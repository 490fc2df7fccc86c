/*
 * Asks the remote service to cancel one Credito through the CancelarCredito SOAP operation. The
 * request holds the device id and the credit as Gson JSON. The reply is judged only by whether its
 * text contains "true". Success returns a one-item list with the credit given to the constructor,
 * unchanged by the reply.
 */
package br.com.tortavio.ws.lancamento

import android.app.Activity

import br.com.tortavio.model.lavanderia.Credito
import br.com.tortavio.util.DeviceUtil
import br.com.tortavio.ws.WsDefaultOperationResult
import br.com.tortavio.ws.WsInformationEvent

import com.google.gson.Gson

import java.util.ArrayList

import org.ksoap2.serialization.PropertyInfo

class CancelarCredito(activity: Activity, eventHandler: WsInformationEvent, private val credito: Credito) :
        WsDefaultOperationResult(activity, eventHandler) {

    override fun processData(data: Any?) {
        if (data.toString().contains("true")) {
            val result = ArrayList<Credito>()
            result.add(credito)
            notifyFinished(result)
        } else {
            notifyError(RuntimeException(), true)
        }
    }

    override fun notifyConnecting(operation: Class<*>) {

    }

    override fun getProperties(): Collection<PropertyInfo> {
        val props = ArrayList<PropertyInfo>()

        val idAp = PropertyInfo()
        idAp.name = "idAp"
        idAp.setValue(DeviceUtil.getDeviceId(activity))
        idAp.type = String::class.java
        props.add(idAp)

        // Although the local is named pedido, the value is sent under the jsonCredito name, which
        // is the same parameter name the register and due-date calls use.
        val pedido = PropertyInfo()
        pedido.name = "jsonCredito"
        pedido.setValue(montaJson(credito))
        pedido.type = String::class.java
        props.add(pedido)

        return props
    }

    override fun getOperationName(): String {
        return "CancelarCredito"
    }

    override fun getSoapAction(): String {
        return "http://www.service-host.example/CancelarCredito"
    }

    private fun montaJson(cliente: Credito): String {
        val gson = Gson()
        return gson.toJson(cliente)
    }
}
