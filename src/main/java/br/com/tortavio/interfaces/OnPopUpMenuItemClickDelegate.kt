/*
 * Callback that receives the list position together with the Android MenuItem that was clicked.
 */
package br.com.tortavio.interfaces

import android.view.MenuItem

interface OnPopUpMenuItemClickDelegate {
    fun onClick(position: Int, item: MenuItem)
}
