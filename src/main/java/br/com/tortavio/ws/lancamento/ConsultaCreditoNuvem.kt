/*
 * Lists the credits of one Cliente stored on the remote service by calling the SOAP operation
 * named ListaCreditoNuvem. The request sends the same device id and store, branch and client codes
 * as the open-amount query. processData reads the reply text as a JSON array and turns each
 * element into a Credito, using a Gson that reads dates in the pattern set below. It then calls
 * notifyFinished with the list, which can be empty.
 */
package br.com.tortavio.ws.lancamento

import android.app.Activity

import br.com.tortavio.model.Cliente
import br.com.tortavio.model.lavanderia.Credito
import br.com.tortavio.util.DeviceUtil
import br.com.tortavio.ws.WsDefaultOperationResult
import br.com.tortavio.ws.WsInformationEvent

import com.google.gson.GsonBuilder
import com.google.gson.JsonParser

import java.util.ArrayList

import org.ksoap2.serialization.PropertyInfo

class ConsultaCreditoNuvem(activity: Activity, eventHandler: WsInformationEvent, private val cliente: Cliente) :
        WsDefaultOperationResult(activity, eventHandler) {

    override fun processData(data: Any?) {
        val str = data.toString()

        val result = ArrayList<Credito>()

        // An empty reply skips parsing and yields an empty list rather than an error.
        if (str.isNotEmpty()) {
            val parser = JsonParser()
            // The pattern has a literal T between date and time and no time-zone part, so dates
            // are read in the device's default zone.
            val gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create()
            val atual = parser.parse(str)
            // asJsonArray throws if the reply parses to anything other than a JSON array.
            for (json in atual.asJsonArray) {
                result.add(gson.fromJson(json, Credito::class.java))
            }
        }

        notifyFinished(result)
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

        val codigoLoja = PropertyInfo()
        codigoLoja.name = "codigoLoja"
        codigoLoja.setValue(cliente.codigoLoja)
        codigoLoja.type = String::class.java
        props.add(codigoLoja)

        val codigoFilial = PropertyInfo()
        codigoFilial.name = "codigoFilial"
        codigoFilial.setValue(cliente.codigoFilial)
        codigoFilial.type = String::class.java
        props.add(codigoFilial)

        val codigoCliente = PropertyInfo()
        codigoCliente.name = "codigoCliente"
        codigoCliente.setValue(cliente.codigo)
        codigoCliente.type = String::class.java
        props.add(codigoCliente)

        return props
    }

    override fun getOperationName(): String {
        return "ListaCreditoNuvem"
    }

    override fun getSoapAction(): String {
        return "http://www.service-host.example/ListaCreditoNuvem"
    }


}
