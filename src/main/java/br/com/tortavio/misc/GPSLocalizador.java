package br.com.tortavio.misc;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import br.com.tortavio.R;
import br.com.tortavio.model.lavanderia.Rol;

/**
 * Reads the GPS position once, at construction, and copies it onto the rol.
 */
public class GPSLocalizador {

	private Context context;
	private double latitude = 0;
	private double longitude = 0;
	private Rol mRol;

	private GPSTracker gps;

	public GPSLocalizador(Context contx, Rol rol) {

		this.context = contx;
		this.mRol = rol;

		// Recebe posicao atual
		if (gps == null)
			gps = new GPSTracker(contx);

		// verifica se pode pegar a lcoalizacao
		verificaGravaLocalizacao();

		Log.i(contx.getString(R.string.localizacao), latitude + " " + longitude);
	}

	// grava a posicao atual
	private void gravaPosicaoAtual() {
		// 0 means no fix. A reading on the equator or prime meridian is also treated as not found,
		// and the rol is left unchanged.
		if (latitude != 0 && longitude != 0)
			gravaRol();
		else
			Toast.makeText(context, this.context.getString(R.string.posicaoNaoEcontrada), Toast.LENGTH_LONG).show();
	}

	private void gravaRol() {
		mRol.setLatitude(latitude);
		mRol.setLongitude(longitude);
	}

	// busca posicao no GPSTracker
	private void verificaGravaLocalizacao() {

		// verifica se GPS está ligado e pega localizacao
		if (gps.canGetLocation()) {
			// Without a fix these stay 0 and the settings alert is shown instead.
			latitude = gps.getLatitude();
			longitude = gps.getLongitude();
		} else {
			// caso contrario abre as Configs
			gps.showSettingsAlert();
		}

		// Desativa GPS
		gps.stopUsingGPS();

		// grava posicao atual se ouver uma
		gravaPosicaoAtual();

	}
}
