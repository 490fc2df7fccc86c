/*
 * Registers a credit together with its Nota on the remote service through the CadastrarCredito
 * SOAP operation. The request carries the device id plus both objects, each serialized to JSON by
 * Gson. A reply whose text contains "true" counts as success. On success the caller receives a
 * one-item list holding the same Credito instance that was passed in. Any other reply, including
 * null, is reported as an error with a bare RuntimeException.
 */
package br.com.tortavio.ws.lancamento

import android.app.Activity

import br.com.tortavio.model.lavanderia.Credito
import br.com.tortavio.model.lavanderia.Nota
import br.com.tortavio.util.DeviceUtil
import br.com.tortavio.ws.WsDefaultOperationResult
import br.com.tortavio.ws.WsInformationEvent

import com.google.gson.Gson

import java.util.ArrayList

import org.ksoap2.serialization.PropertyInfo

class CadastrarCredito(activity: Activity, eventHandler: WsInformationEvent, private val nota: Nota, private val credito: Credito) :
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

        val jsonCredito = PropertyInfo()
        jsonCredito.name = "jsonCredito"
        jsonCredito.setValue(montaJson(credito))
        jsonCredito.type = String::class.java
        props.add(jsonCredito)

        // The note goes as its own JSON string rather than nested inside the credit, so the
        // request holds two separate JSON documents.
        val jsonNota = PropertyInfo()
        jsonNota.name = "jsonNota"
        jsonNota.setValue(montaJson(nota))
        jsonNota.type = String::class.java
        props.add(jsonNota)

        return props
    }

    override fun getOperationName(): String {
        return "CadastrarCredito"
    }

    override fun getSoapAction(): String {
        return "http://www.service-host.example/CadastrarCredito"
    }

    private fun montaJson(credito: Credito): String {
        val gson = Gson()
        return gson.toJson(credito)
    }

    /**
     * The overload is picked by the static type of the argument, so a Nota never goes through the
     * Credito version.
     */
    private fun montaJson(nota: Nota): String {
        val gson = Gson()
        return gson.toJson(nota)
    }

}
