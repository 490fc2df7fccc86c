/*
 * Sends one Credito to the remote service as JSON through the AtualizarVencimentoCredito SOAP
 * operation and reports the outcome through the inherited notify methods. getProperties builds the
 * request from the device id and the serialized credit. getOperationName and getSoapAction name
 * the call. When processData sees a reply whose text contains "true", it hands back the credit it
 * was built with, because the reply carries no credit data of its own.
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

class AtualizarDataVencimentoCredito(activity: Activity, eventHandler: WsInformationEvent, private val credito: Credito) :
        WsDefaultOperationResult(activity, eventHandler) {

    /**
     * A null reply becomes the text "null", which fails the check and takes the error path with a
     * bare RuntimeException.
     */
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

        val jsonCredito = PropertyInfo()
        jsonCredito.name = "jsonCredito"
        jsonCredito.setValue(montaJson(credito))
        jsonCredito.type = String::class.java
        props.add(jsonCredito)


        return props
    }

    override fun getOperationName(): String {
        return "AtualizarVencimentoCredito"
    }

    override fun getSoapAction(): String {
        return "http://www.service-host.example/AtualizarVencimentoCredito"
    }

    private fun montaJson(credito: Credito): String {
        val gson = Gson()
        return gson.toJson(credito)
    }
}
