/*
 * Fetches a single numeric amount for one Cliente from the remote service through the
 * ConsultaCreditoAbertoNuvem SOAP operation. getProperties identifies the client by store, branch
 * and client codes plus the device id, all declared as String. processData expects a SoapPrimitive
 * reply, parses its text as a Double and passes a one-item list to notifyFinished. Unlike the
 * calls that change a credit, it has no error branch of its own.
 */
package br.com.tortavio.ws.lancamento

import android.app.Activity

import br.com.tortavio.model.Cliente
import br.com.tortavio.util.DeviceUtil
import br.com.tortavio.ws.WsDefaultOperationResult
import br.com.tortavio.ws.WsInformationEvent

import java.util.ArrayList

import org.ksoap2.serialization.PropertyInfo
import org.ksoap2.serialization.SoapPrimitive

class ConsultaCreditoAbertoNuvem(activity: Activity, eventHandler: WsInformationEvent, private val cliente: Cliente) :
        WsDefaultOperationResult(activity, eventHandler) {

    override fun processData(data: Any?) {
        // Any reply that is not a SoapPrimitive, including null, makes this cast throw.
        val str = (data as SoapPrimitive).toString()

        val result = ArrayList<Double>()
        // Parsing uses a dot as the decimal separator: "150.75" gives 150.75, while "150,75" or an
        // empty text throws NumberFormatException.
        result.add(str.toDouble())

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
        return "ConsultaCreditoAbertoNuvem"
    }

    override fun getSoapAction(): String {
        return "http://www.service-host.example/ConsultaCreditoAbertoNuvem"
    }

}
