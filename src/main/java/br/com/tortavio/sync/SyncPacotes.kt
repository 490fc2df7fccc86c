/*
 * Queries a SOAP web service for the packages a client can use at a store branch, in two forms.
 * Each method fills a request with the store, branch and client codes. It wraps the request in a
 * SOAP 1.1 envelope flagged for .NET and calls the service with a 60-second timeout.
 * getPacotesDisponiveis hands back the raw response body, while listaPacotesDisponiveis reads the
 * response as JSON and turns it into Pacote objects. The class keeps no state between calls.
 */
package br.com.tortavio.sync

import br.com.tortavio.model.lavanderia.Pacote

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.ArrayList

import org.ksoap2.SoapEnvelope
import org.ksoap2.serialization.PropertyInfo
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.ksoap2.transport.HttpTransportSE

private const val NAMESPACE       = "http://www.service-host.example/"
private const val PROXY_URL       = "http://www.service-host.example/ws/TortaVio7/MobilavMelhorias/v1/TortaVio.asmx"

class SyncPacotes {

	fun getPacotesDisponiveis(codigoLoja: String, codigoFilial: String, codigoCliente: String): SoapObject? {
		val method = "DLPacotesDisponiveisNuvem"
		val SOAP_ACTION = NAMESPACE + method
		val envelope = SoapObject(NAMESPACE, method)
		envelope.addProperty("codigoLoja", codigoLoja)
		envelope.addProperty("codigoFilial", codigoFilial)
		envelope.addProperty("codigoCliente", codigoCliente)
		// The msg parameter is always sent as an empty string.
		envelope.addProperty("msg", "")

		val soapEnvelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
		soapEnvelope.outputSoapObject = envelope
		soapEnvelope.dotNet = true

		// This call targets its own host path rather than PROXY_URL; the timeout is given in
		// milliseconds.
		val androidHttpTransport = HttpTransportSE("http://service-host.example/teste/tortavio.asmx", 60000)
		try {
			androidHttpTransport.call(SOAP_ACTION, soapEnvelope)
			val result = soapEnvelope.bodyIn as SoapObject
			// A body whose first property prints as an empty TabPac element is treated as no
			// packages and falls through to null, as does any exception during the call.
			if (result.getProperty(0).toString() != "<TabPac />")
				return result
		} catch (e: Exception) {
			e.printStackTrace()
		}
		return null
	}


	fun listaPacotesDisponiveis(codigoLoja: String, codigoFilial: String, codigoCliente: String): ArrayList<Pacote> {
		val opName = "BuscaPacotesClientePorFilial"
		val SOAP_ACTION = NAMESPACE + opName
		val envelope   = SoapObject(NAMESPACE, opName)
		val properties = ArrayList<PropertyInfo>()

		var property = PropertyInfo().apply {
			name  = "codLoja"
			value = codigoLoja
			type  = String::class.java
		}
		properties.add(property)

		property = PropertyInfo().apply {
			name  = "codFil"
			value = codigoFilial
			type  = String::class.java
		}
		properties.add(property)

		property = PropertyInfo().apply {
			name  = "codCli"
			value = codigoCliente
			type  = String::class.java
		}
		properties.add(property)

		for (p in properties)
			envelope.addProperty(p)

		val soapEnvelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
		soapEnvelope.dotNet = true
		soapEnvelope.outputSoapObject = envelope

		val tHttp = HttpTransportSE(PROXY_URL, 60000)
		var res: ArrayList<Pacote>

		try {
			tHttp.call(SOAP_ACTION, soapEnvelope)
			val jsonResponse = soapEnvelope.response.toString()
			// TypeToken keeps the generic element type so Gson builds Pacote objects; for a
			// Collection target Gson creates an ArrayList, which the cast depends on.
			val listType = object : TypeToken<Collection<Pacote>>(){}.type

			res = Gson().fromJson(jsonResponse, listType) as ArrayList<Pacote>
		} catch (e: Exception) {
			// Any transport or parsing failure yields an empty list instead of propagating the
			// exception.
			res = ArrayList(0)
		}

		return res
	}
}
