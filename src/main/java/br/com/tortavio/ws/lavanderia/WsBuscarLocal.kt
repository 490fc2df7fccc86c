/*
 * Asks the BuscarLocal SOAP operation for the locations of one branch that match a code or name,
 * and turns the JSON text it returns into a list of Local. The base class drives the call: it
 * reads the operation name, SOAP action and parameters from the overrides here, then hands the
 * reply to processData. processData reports either the parsed list through notifyFinished or the
 * exception through notifyError.
 */
package br.com.tortavio.ws.lavanderia

import android.app.Activity

import br.com.tortavio.model.Filial
import br.com.tortavio.model.lavanderia.Local
import br.com.tortavio.util.DeviceUtil
import br.com.tortavio.ws.WsDefaultOperationResult
import br.com.tortavio.ws.WsInformationEvent
import br.com.tortavio.ws.WsOperation

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import org.ksoap2.serialization.PropertyInfo

class WsBuscarLocal(activity: Activity?, eventHandler: WsInformationEvent?, private val filial: Filial, private val codigoOuNome: String) : WsDefaultOperationResult(activity, eventHandler), WsOperation {

    override fun getOperationName(): String {
        return "BuscarLocal"
    }

    override fun getSoapAction(): String {
        return "http://www.laundryws.example/BuscarLocal"
    }

    override fun notifyConnecting(operation: Class<*>) {
        // Locais não precisa avisar a conexão.
    }

    override fun processData(data: Any?) {
        try {
            val json = data.toString()
            // The token names Collection<Local>, for which Gson builds an ArrayList, so the
            // declared list type holds; a null data becomes the text "null" and comes out as a
            // null list.
            val locais = Gson().fromJson<ArrayList<Local>>(json, object : TypeToken<Collection<Local>>() {
            }.type)

            notifyFinished(locais)
        } catch (e: Exception) {
            notifyError(e, false)
        }

    }

    /**
     * Four string parameters go out under the names the service expects, and codigoOuNome is sent
     * exactly as given.
     */
    override fun getProperties(): Collection<PropertyInfo> {
        val props = ArrayList<PropertyInfo>()

        var pi = PropertyInfo()
        pi.name = "idAp"
        pi.setValue(DeviceUtil.getDeviceId(activity))
        pi.type = String::class.java
        props.add(pi)

        pi = PropertyInfo()
        pi.name = "codigoLoja"
        pi.setValue(filial.codigoLoja)
        pi.type = String::class.java
        props.add(pi)

        pi = PropertyInfo()
        pi.name = "codigoFilial"
        pi.setValue(filial.codigoFilial)
        pi.type = String::class.java
        props.add(pi)

        pi = PropertyInfo()
        pi.name = "codigoOuNome"
        pi.setValue(codigoOuNome)
        pi.type = String::class.java
        props.add(pi)

        return props
    }

}
