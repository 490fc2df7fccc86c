/*
 * Sends one LogMobilav record to the AtualizaLogMobilav SOAP operation. The activity passed to the
 * base class comes from the record itself, and six fields of the record become the request
 * parameters. processData does nothing, so the reply is ignored and the call only delivers the
 * record.
 */
package br.com.tortavio.ws.logs

import br.com.tortavio.misc.LogMobilav
import br.com.tortavio.ws.WsDefaultOperationResult
import br.com.tortavio.ws.WsInformationEvent
import br.com.tortavio.ws.WsOperation

import org.ksoap2.serialization.PropertyInfo

class WsLogMobilav(val logMobilav: LogMobilav, eventHandler: WsInformationEvent?): WsDefaultOperationResult(logMobilav.activity, eventHandler), WsOperation {

    override fun getOperationName(): String {
        return "AtualizaLogMobilav"
    }

    override fun getSoapAction(): String {
        return "http://www.laundryws.example/AtualizaLogMobilav"
    }

    override fun notifyConnecting(operation: Class<*>) {
        // não precisa avisar o usuário que o Log será gerado.
    }

    override fun processData(data: Any?) {
        // Nada para processar
    }

    /**
     * Each field goes as a string parameter under the short names the service uses (codLoja,
     * codFil, codAp), which differ from the codigoLoja style of the lavanderia operations.
     */
    override fun getProperties(): Collection<PropertyInfo> {
        val props = ArrayList<PropertyInfo>()

        var pi = PropertyInfo()
        pi.name = "codLoja"
        pi.setValue(logMobilav.codLoja)
        pi.type = String::class.java
        props.add(pi)

        pi = PropertyInfo()
        pi.name = "codFil"
        pi.setValue(logMobilav.codFil)
        pi.type = String::class.java
        props.add(pi)

        pi = PropertyInfo()
        pi.name = "codAp"
        pi.setValue(logMobilav.codAp)
        pi.type = String::class.java
        props.add(pi)

        pi = PropertyInfo()
        pi.name = "rotina"
        // rotina is turned into text with toString, so the service receives its string form.
        pi.setValue(logMobilav.rotina.toString())
        pi.type = String::class.java
        props.add(pi)

        pi = PropertyInfo()
        pi.name = "descricao"
        pi.setValue(logMobilav.descricao)
        pi.type = String::class.java
        props.add(pi)

        pi = PropertyInfo()
        pi.name = "usuario"
        pi.setValue(logMobilav.usuario)
        pi.type = String::class.java
        props.add(pi)

        return props
    }
}
