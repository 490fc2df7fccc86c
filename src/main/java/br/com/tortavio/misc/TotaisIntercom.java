/*
 * Callback through which a caller asks its host to show a fragment of the given class.
 */
package br.com.tortavio.misc;

import android.support.v4.app.Fragment;

public interface TotaisIntercom {
    <T extends Fragment> void showFragment(final Class<T> fragmentClass);
}
