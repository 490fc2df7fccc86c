/*
 * Base for operations that deliver a finished result list, status and errors to the
 * WsInformationEvent passed to the constructor. Each helper posts to the activity's UI thread with
 * runOnUiThread and does nothing when that listener is null. A subclass's processData, running on
 * WsAccess's worker thread, can therefore call notifyFinished directly.
 */
package br.com.tortavio.ws;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

public abstract class WsDefaultOperationResult implements WsOperation {

	private WsInformationEvent informationEvent;
	protected Activity activity;

	public WsDefaultOperationResult(Activity activity,
			WsInformationEvent informationEvent) {
		this.activity = activity;
		try {
			this.informationEvent = informationEvent;
		} catch (Exception ex) {
			Log.e(WsDefaultOperationResult.class.getName(), String.valueOf(ex.getMessage()));
		}
	}

	protected void notifyMessage(final String message) {
		if (informationEvent != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, message, Toast.LENGTH_SHORT)
							.show();
				}
			});
		}
	}

	protected void notifyStatus(final String message) {
		if (informationEvent != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					informationEvent.onStatus(message);
				}
			});
		}
	}

	/**
	 * The same list object reaches onResult later on the UI thread, so changes made to it after
	 * this call are seen by the listener.
	 */
	protected <T> void notifyFinished(final List<T> list) {
		if (informationEvent != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					informationEvent.onResult(list);
				}
			});
		}
	}

	@Override
	public void notifyError(final Exception error, final boolean isFinal) {
		if (informationEvent != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					informationEvent.onError(error, isFinal);
				}
			});
		}
	}

	@Override
	public abstract void processData(Object data);
}
