/*
 * Fetches the current version number from the web service as a sync task and saves it with
 * SysPrefs. The task reports pending items until one fetch has succeeded.
 */
package br.com.tortavio.sync.task;

import android.content.Context;

import br.com.tortavio.misc.SysPrefs;
import br.com.tortavio.sync.SyncTask;
import br.com.tortavio.sync.ws.WsNotification;
import br.com.tortavio.sync.ws.operation.VersaoWsOperation;
import br.com.tortavio.ws.WsAccess;

public class VersaoDownloadSync implements SyncTask {

	private int ultimaVerificacao;
	private Context mContext;

	public VersaoDownloadSync(Context context) {
		this.mContext = context;
		this.ultimaVerificacao = -1;
	}
	
	/**
	 * Stays true until onFinished sets ultimaVerificacao to 6, so an error or an unanswered call
	 * keeps the task pending.
	 */
	@Override
	public boolean hasPendingItems() {
		return this.ultimaVerificacao != 6;
	}

	@Override
	public void send() {
		final VersaoWsOperation operation = new VersaoWsOperation();
		operation.setWsNotificationListener(new WsNotification() {

			@Override
			public void onFinished() {
				new SysPrefs(mContext).setUltimaVersao(operation.getVersao());
				ultimaVerificacao = 6;
			}

			@Override
			public void onError(Throwable error) {
				// do nothing
			}
		});

		WsAccess access = new WsAccess();
		access.addOperation(operation);
		// Calling run() rather than start() executes WsAccess on the calling thread, so send
		// returns only after it.
		new Thread(access).run();
	}
}
