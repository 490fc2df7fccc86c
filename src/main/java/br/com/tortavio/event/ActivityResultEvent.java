package br.com.tortavio.event;

import android.os.Bundle;

/**
 * Resultado de uma activity (por exemplo a leitura do ScannerActivity) entregue pelo EventBus.
 */
public class ActivityResultEvent {
    private final int requestCode;
    private final int resultCode;
    private final Bundle data;

    public ActivityResultEvent(int requestCode, int resultCode, Bundle data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Bundle getData() {
        return data;
    }
}
