/*
 * Sends pending package purchases to the web service and reacts to file-upload progress. send
 * reads the pending list from PacotesDAO and closes it before any network work. It then wraps each
 * package in a PacoteWsOperation whose listener notifies the user and posts a WsPacoteEvent on
 * success. The same object also listens to S3 transfer states. It shows toasts and resumes paused
 * or failed transfers when a network connection exists.
 */
package br.com.tortavio.sync.task

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import android.widget.Toast

import br.com.tortavio.aws.EnviaArquivo
import br.com.tortavio.dao.lavanderia.PacotesDAO
import br.com.tortavio.event.WsPacoteEvent
import br.com.tortavio.sync.SyncTask
import br.com.tortavio.sync.ws.WsNotification
import br.com.tortavio.sync.ws.operation.PacoteWsOperation
import br.com.tortavio.view.notification.Notificator
import br.com.tortavio.ws.WsAccess

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.crashlytics.android.Crashlytics

import de.greenrobot.event.EventBus

class EnvioPacoteSync(var mContext: Context) : SyncTask, TransferListener {

	override fun send() {
		val dao = PacotesDAO(mContext)
		val pendentesEnvio = dao.pendentesEnvioCompra
		dao.close()

		for (pacote in pendentesEnvio) {
			val operation = PacoteWsOperation(mContext, pacote)
			operation.setWsNotificationListener(object : WsNotification {
				override fun onFinished() {
					Notificator(mContext).showPacoteNotification(0, true)
					EventBus.getDefault().post(WsPacoteEvent(true))
				}

				override fun onError(t: Throwable) {
					Log.e("Erro:", t.message ?: "Erro no envio ")
					Crashlytics.log(t.message)
				}
			})

			val access = WsAccess().apply {
				addOperation(operation)
			}
			// run() executes the access on the calling thread, so packages are sent one after
			// another and send returns only after the last call finishes.
			Thread(access).run()
		}
	}

	override fun hasPendingItems(): Boolean {
		val dao = PacotesDAO(mContext)
		val pendentesEnvioCount = dao.pendentesEnvioCount
		dao.close()

		// True when at least one package waits to be sent; a count of zero means there is nothing
		// to do.
		return pendentesEnvioCount > 0
	}

	private lateinit var envia: EnviaArquivo
	override fun onStateChanged(id: Int, state: TransferState) {
		if (state == TransferState.COMPLETED)
			Toast.makeText(mContext, "Arquivo enviado", Toast.LENGTH_LONG).show()
		else if (state == TransferState.PAUSED) {
			// A paused transfer is resumed only while a connection is up; otherwise it stays
			// paused.
			if (isNetworkAvailable()) {
				envia.transferUtility.resume(id)
			}
		} else if (state == TransferState.FAILED) {
			Toast.makeText(mContext, "Erro no envio do arquivo", Toast.LENGTH_LONG).show()

			if (isNetworkAvailable())
				envia.transferUtility.resume(id);
		}
	}

	private fun isNetworkAvailable(): Boolean {
		val connectivityManager = mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
		val activeNetworkInfo = connectivityManager.activeNetworkInfo
		// No active network counts as unavailable, as does one that exists but is not connected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected
	}

	override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {}
	override fun onError(id: Int, ex: Exception?) {
		Toast.makeText(mContext, "Erro no envio do arquivo", Toast.LENGTH_SHORT).show()
	}
}
