/*
 * Base for queued SOAP operations that relay progress, status, errors and connecting notices to a
 * WsInformationEvent. Each notice goes through runOnUiThread, so listeners run on the activity's
 * UI thread while WsAccess works on its own thread. Subclasses implement processData and the
 * request methods and call the protected notify helpers while parsing.
 */
package br.com.tortavio.ws;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

public abstract class WsDefaultOperation implements WsOperation {

	private WsInformationEvent informationEvent;
	protected Activity activity;

	public WsDefaultOperation(Activity activity, WsInformationEvent informationEvent) {
		this.activity = activity;
		// The listener is taken from the activity itself by a cast. If the activity does not
		// implement WsInformationEvent, the ClassCastException is logged and the listener stays
		// null.
		try {
			this.informationEvent = (WsInformationEvent) activity;
		} catch (Exception ex) {
			Log.e(WsDefaultOperation.class.getName(), String.valueOf(ex.getMessage()));
		}
	}

	protected void notifyTotalItems(final int total) {
		// With a null listener every helper here does nothing, including notifyMessage, which
		// shows a short Toast rather than calling the listener.
		if (informationEvent != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					informationEvent.onTotalItems(total);
				}
			});
		}
	}

	protected void notifyMessage(final String message) {
		if (informationEvent != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	protected void notifyCurrentItem(final int current) {
		if (informationEvent != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					informationEvent.onCurrentItem(current);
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
	public void notifyConnecting(final Class<?> operation) {
		if (informationEvent != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					informationEvent.onConnecting(operation);
				}
			});
		}
	}

	@Override
	public abstract void processData(Object data);
}
