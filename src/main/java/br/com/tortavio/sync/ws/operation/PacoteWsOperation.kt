/*
 * Builds and handles the SOAP call that uploads one package purchase. getProperties sends the
 * device id plus an XML document built by montaXml. That document places a MovPacot element, a
 * Notas element and one NotComp element per installment under a Sincronizacao root, in that order.
 * When the service answers, processData treats an empty anyType reply as success and clears the
 * local copy of the purchase. Any other reply is reported as an error carrying the store, branch
 * and package codes. Results reach the caller only through the WsNotification set with
 * setWsNotificationListener, so it should be set before the operation runs.
 */
package br.com.tortavio.sync.ws.operation

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log

import br.com.tortavio.dao.lavanderia.NotCompDAO
import br.com.tortavio.dao.lavanderia.NotaDAO
import br.com.tortavio.dao.lavanderia.PacotesDAO
import br.com.tortavio.misc.TortavioUtil
import br.com.tortavio.model.lavanderia.Nota
import br.com.tortavio.model.lavanderia.Pacote
import br.com.tortavio.sync.ws.WsNotification
import br.com.tortavio.util.DateUtil
import br.com.tortavio.ws.WsDate
import br.com.tortavio.ws.WsOperation

import java.io.StringWriter
import java.util.ArrayList
import java.util.Arrays

import org.ksoap2.serialization.PropertyInfo
import org.kxml2.io.KXmlSerializer
import org.kxml2.kdom.Document
import org.kxml2.kdom.Element

@SuppressLint("HardwareIds")
class PacoteWsOperation(var context: Context, var pacote: Pacote) : WsOperation {

	override fun getOperationName(): String {
		return "EnvioCompraPacotes"
	}

	override fun getSoapAction(): String {
		return "http://www.service-host.example/EnvioCompraPacotes"
	}

	override fun getProperties(): Collection<PropertyInfo>? {
		val properties = ArrayList<PropertyInfo>()

		var property = PropertyInfo().apply {
			name  = "idAp"
			value = TortavioUtil.getDeviceId()
			type  = String::class.java
		}
		properties.add(property)

		property = PropertyInfo().apply {
			name  = "xmlPacote"
			value = montaXml(pacote)
			type  = String::class.java
		}
		properties.add(property)

		return properties
	}

	override fun notifyConnecting(operation: Class<*>?) {}
	/**
	 * The retry flag is not passed on; with no listener set, the error is dropped.
	 */
	override fun notifyError(e: Exception?, retry: Boolean) { mListener?.onError(e) }
	override fun processData(data: Any?) {
		// ksoap prints an empty response as anyType{}, so only that counts as success; any other
		// content is reported as a failure.
		if (data.toString() != "anyType{}") {
			val msg = "${pacote.getCodigoLoja()} - ${pacote.getCodigoFilial()} - ${pacote.codigo}"
			notifyError(RuntimeException(msg), true)
		} else {
			val dao = PacotesDAO(context)
			val pacotes = dao.listarCompraPacotes(pacote.getCodigoLoja(),pacote.getCodigoFilial(),pacote.cliente)
			val notaDAO = NotaDAO(context)
			val notCompDAO = NotCompDAO(context)
			// The note is looked up with GerPor NOV and Origem WEB, the same values montaNota
			// writes for it.
			val nota: Nota = notaDAO.Carregar(pacote.getCodigoLoja(),pacote.getCodigoFilial(),"NOV","WEB",pacote.numeroNota.toString())

			// Local rows are deleted only when exactly one purchase remains for this store, branch
			// and client; with more or none, nothing is removed but the listener still receives
			// onFinished.
			if (pacotes.size == 1) {
				dao.excluirPacote(pacote)
				notCompDAO.excluir(nota)
				notaDAO.excluir(nota)
			}
			dao.close()
			notCompDAO.close()
			notaDAO.close()
			mListener?.onFinished()
		}
	}

	/**
	 * Receives onError and onFinished; stays null until a listener is set, and every callback is
	 * skipped while it is null.
	 */
	var mListener: WsNotification? = null
			fun setWsNotificationListener(listener: WsNotification) {
		mListener = listener
	}

	private fun montaXml(pacote: Pacote): String {
		val xmlDoc = Document()
		val e = xmlDoc.createElement("", "Sincronizacao")
		xmlDoc.addChild(2, e)

		montaPacote(e, xmlDoc, pacote)
		montaNota(e, xmlDoc, pacote)

		// atributos sem valor são gravados como texto vazio
		for (i in 0 until e.childCount) {
			// The cast holds because every child added to the root is an Element.
			val v = e.getChild(i) as Element

			for (j in 0 until v.attributeCount) {
				if (v.getAttributeValue(j) == null)
					v.setAttribute("", v.getAttributeName(j), "")
			}
		}

		val sw = StringWriter()
		val serializer: KXmlSerializer
		try {
			serializer = KXmlSerializer()
			serializer.setOutput(sw)
			xmlDoc.write(serializer)
		} catch (ex: Exception) {
			// On a serialization error the stack is logged and whatever was written so far is
			// returned, possibly an empty string.
			Log.e("", Arrays.toString(ex.stackTrace))
		}

		return sw.toString()
	}

	private fun montaPacote(rootElement: Element, doc: Document, pacote: Pacote) {
		// Average value per piece, e.g. a total of 120 over 12 pieces gives 10, sent as MedPec.
		val valPag = pacote.valorTotalPacote / pacote.qTotal

		val el = doc.createElement("", "MovPacot")
		el.setAttribute("", "CodLoja", pacote.getCodigoLoja())
		el.setAttribute("", "CodFilial", pacote.getCodigoFilial())
		el.setAttribute("", "Descricao", pacote.descricao)
		el.setAttribute("", "TotValPec", pacote.qTotal.toString())
		el.setAttribute("", "Cliente", pacote.cliente)
		el.setAttribute("", "GruPro", pacote.gruPro)
		el.setAttribute("", "MedPec", valPag.toString())
		el.setAttribute("", "Codigo", pacote.codPacote)
		el.setAttribute("", "Nota", pacote.numeroNota.toString())
		el.setAttribute("", "PrazoVal", pacote.prazoVal.toString())

		rootElement.addChild(2, el)
	}

	private fun montaNota(rootElement: Element, doc: Document, pacote: Pacote) {
		val n = pacote.getNotaPacot(context)

		val el = doc.createElement("", "Notas")
		el.setAttribute("", "CodLoja", pacote.getCodigoLoja())
		el.setAttribute("", "CodFil", pacote.getCodigoFilial())
		el.setAttribute("", "CodCli", pacote.cliente)
		el.setAttribute("", "DatEmi", WsDate.to(n.dataEmissao))
		// Decimals use a comma separator, so 12.5 is written as 12,5.
		el.setAttribute("", "ValNot", n.valorNota.toString().replace('.', ','))
		el.setAttribute("", "CodVen", n.vendedor)
		el.setAttribute("", "ValBasNot",  n.valorBase.toString().replace('.', ','))
		el.setAttribute("", "TipNota", n.tipo)
		el.setAttribute("", "GerPor", "NOV")
		el.setAttribute("", "Origem", "WEB")

		rootElement.addChild(2, el)

		// Installment elements are appended to the root after Notas, as siblings, not nested
		// inside it.
		montaNotComp(rootElement, doc, n, pacote)
	}

	private fun montaNotComp(rootElement: Element, doc: Document, nota: Nota, pacote: Pacote) {
		for (nc in nota.getParcelas()) {
			val el = doc.createElement("", "NotComp")
			el.setAttribute("", "CodLoja", pacote.getCodigoLoja())
			el.setAttribute("", "CodFil", pacote.getCodigoFilial())
			el.setAttribute("", "Seq", nc.getSequencia().toString())
			el.setAttribute("", "NumFat", nc.getFatura().toString())
			el.setAttribute("", "NumDup", nc.getDuplicata().toString())
			el.setAttribute("", "ValComp", nc.getValor().toString().replace('.', ','))
			el.setAttribute("", "CodFPG", nc.getFormaPagamentoRaw())
			el.setAttribute("", "NumDoc", nc.getNumeroDocumento())
			el.setAttribute("", "GerPor", nc.getGerPor())
			el.setAttribute("", "Origem", nc.getOrigem())
			el.setAttribute("", "QtdParcCre", nc.getQtdParcelas().toString())
			el.setAttribute("", "Credito", nc.getCredito())
			// The validity date is sent in ISO 8601 form, while the emission date goes through
			// WsDate.
			el.setAttribute("", "DatVal", DateUtil.toISO8601(nc.getDataValidade()))

			rootElement.addChild(2, el)
		}
	}
}
