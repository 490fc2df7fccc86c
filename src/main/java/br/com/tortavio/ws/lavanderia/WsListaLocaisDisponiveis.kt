/*
 * Downloads the full list of locations for one branch through the DownloadListaDeLocais SOAP
 * operation and passes the parsed list of Local to notifyFinished. The base class reads the name,
 * action and parameters from these overrides and feeds the reply into processData.
 */
package br.com.tortavio.ws.lavanderia

import android.app.Activity

import br.com.tortavio.model.Filial
import br.com.tortavio.model.lavanderia.Local
import br.com.tortavio.util.DeviceUtil
import br.com.tortavio.ws.WsDefaultOperationResult
import br.com.tortavio.ws.WsInformationEvent

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import org.ksoap2.serialization.PropertyInfo

class WsListaLocaisDisponiveis(activity: Activity, private val filial: Filial, eventHandler: WsInformationEvent)
    : WsDefaultOperationResult(activity, eventHandler) {

    /**
     * Shared by getOperationName and getSoapAction, so the action URL always ends with the
     * operation name.
     */
    private val operationName = "DownloadListaDeLocais"

    override fun getOperationName(): String {
        return operationName
    }

    override fun processData(data: Any?) {
        // Unlike the lookup by code or name, nothing here catches a parse failure, so a malformed
        // reply throws out of processData to its caller.
        val json = data.toString()
        val locais : ArrayList<Local> = Gson().fromJson(json, object : TypeToken<Collection<Local>>(){}.type)

        notifyFinished(locais)
    }

    override fun notifyConnecting(operation: Class<*>) {
        // não precisa notificar
    }

    /**
     * Same three parameters as the lookup by code or name, without codigoOuNome.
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

        return props
    }

    override fun getSoapAction(): String {
        return "http://www.laundryws.example/$operationName"
    }

}
