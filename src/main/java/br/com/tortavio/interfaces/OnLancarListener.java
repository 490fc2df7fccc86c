/*
 * Callback that receives a Rol to launch, together with the lancarRegraRapida flag.
 */
package br.com.tortavio.interfaces;

import br.com.tortavio.model.lavanderia.Rol;

public interface OnLancarListener {
	void onLancar(boolean lancarRegraRapida, Rol rol);
}
