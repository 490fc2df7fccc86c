/*
 * Downloads the packages of a single customer within one branch from the
 * BuscaPacotesClientePorFilial SOAP operation. It follows the same flow as the branch-wide package
 * search: the base class reads the overrides here, and processData turns the JSON reply into a
 * list of Pacote for notifyFinished. Any exception goes to notifyError with true as the second
 * argument.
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

/**
 * Baixa todos os pacotes do cliente selecionado.
 */
class WsBuscarPacotesClientes(activity: Activity?, eventHandler: WsInformationEvent?, private val codigoLoja: String, private val codigoFilial: String, private val codigoCliente: String) : WsDefaultOperationResult(activity, eventHandler), WsOperation {

    override fun getOperationName(): String {
        return "BuscaPacotesClientePorFilial"
    }

    override fun getSoapAction(): String {
        return "http://www.laundryws.example/BuscaPacotesClientePorFilial"
    }

    override fun notifyConnecting(operation: Class<*>) {
        // Pacotes não precisa avisar a conexão.
    }

    override fun processData(data: Any?) {

        try {
            val str = data.toString()
            // Gson fills an ArrayList for the Collection<Pacote> token, which matches the declared
            // list type.
            val pacotes = Gson().fromJson<ArrayList<Pacote>>(str, object : TypeToken<Collection<Pacote>>() {

            }.type)

            notifyFinished(pacotes)
        } catch (e: Exception) {
            notifyError(e, true)
        }

    }

    /**
     * Same codLoja and codFil parameters as the branch-wide search, plus codCli to narrow the
     * result to one customer.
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

        pi = PropertyInfo()
        pi.name = "codCli"
        pi.setValue(codigoCliente)
        pi.type = String::class.java
        props.add(pi)


        return props
    }

}
