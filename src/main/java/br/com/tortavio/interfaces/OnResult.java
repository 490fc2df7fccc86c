/*
 * Serializable callback that gets its result packed in a Bundle, so the callback itself can be
 * stored in a Bundle.
 */
package br.com.tortavio.interfaces;

import android.os.Bundle;

import java.io.Serializable;

public interface OnResult extends Serializable {
    void onResult(Bundle bundle);
}
