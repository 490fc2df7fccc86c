/*
 * Downloads the packages (Pacote) of one branch from the BuscaPacotesPorFilial SOAP operation. The
 * base class gets the name, action and parameters from these overrides and passes the reply to
 * processData. processData parses the JSON array into a list of Pacote and reports it through
 * notifyFinished, or reports the exception through notifyError.
 */
package br.com.tortavio.ws.pacotes

import android.app.Activity

import br.com.tortavio.model.lavanderia.Pacote
import br.com.tortavio.ws.WsDefaultOperationResult
import br.com.tortavio.ws.WsInformationEvent
import br.com.tortavio.ws.WsOperation

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import org.ksoap2.serialization.PropertyInfo

class WsBuscarPacotes(activity: Activity?, eventHandler: WsInformationEvent?, private val codigoLoja: String, private val codigoFilial: String) : WsDefaultOperationResult(activity, eventHandler), WsOperation {

    override fun getOperationName(): String {
        return "BuscaPacotesPorFilial"
    }

    override fun getSoapAction(): String {
        return "http://www.laundryws.example/BuscaPacotesPorFilial"
    }

    override fun notifyConnecting(operation: Class<*>) {
        // Pacotes não precisa avisar a conexão.
    }

    override fun processData(data: Any?) {
        try {
            val str = data.toString()

            val pacotes = Gson().fromJson<ArrayList<Pacote>>(str, object : TypeToken<Collection<Pacote>>() {

            }.type)

            notifyFinished(pacotes)
        } catch (e: Exception) {
            // Passes true as the second argument, where the location lookup passes false.
            notifyError(e, true)
        }

    }

    /**
     * Only store and branch codes are sent, under the names codLoja and codFil.
     */
    override fun getProperties(): Collection<PropertyInfo> {
        val props = ArrayList<PropertyInfo>()

        var pi = PropertyInfo()
        pi.name = "codLoja"
        pi.setValue(codigoLoja)
        pi.type = String::class.java
        props.add(pi)

        pi = PropertyInfo()
        pi.name = "codFil"
        pi.setValue(codigoFilial)
        pi.type = String::class.java
        props.add(pi)

        return props
    }

}
