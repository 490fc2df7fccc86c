/*
 * Geocodes a list of markers off the main thread and reports back through a
 * RoteiroLocalizadorDelegate. doInBackground looks up each marker's full address and keeps those
 * that resolve, with a LatLng set. onPostExecute passes that list to lidaComRetorno, or calls
 * lidaComErro when the background step returned null.
 */
package br.com.tortavio.view.gps.task;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import br.com.tortavio.view.gps.Marcador;
import br.com.tortavio.view.gps.delagate.RoteiroLocalizadorDelegate;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MarcadorTask extends AsyncTask<List<Marcador>, Void, List<Marcador>> {

    private Geocoder geocoder;
    private RoteiroLocalizadorDelegate delegate;

    public MarcadorTask(Context context, RoteiroLocalizadorDelegate delegate) {
        this.delegate = delegate;
        geocoder = new Geocoder(context);
    }

    @Override
    protected List<Marcador> doInBackground(List<Marcador>... params) {
        try {
            ArrayList<Marcador> listaComMarcadores = new ArrayList<>();
            for (Marcador marcador : params[0]) {
                // Only one match is requested per marker. A marker with no match is dropped rather
                // than failing the run, so three markers with one unknown address give a list of
                // two.
                List<Address> enderecos = geocoder.getFromLocationName(marcador.getEnderecoCompleto(), 1);
                if (!enderecos.isEmpty()) {
                    Address address = enderecos.get(0);
                    marcador.setLatLng(new LatLng(address.getLatitude(), address.getLongitude()));
                    listaComMarcadores.add(marcador);
                }
            }
            return listaComMarcadores;
        } catch(IOException ex) {
            ex.printStackTrace();
        } catch (Exception ignoreException) {
        }

        // Reached only after a caught exception; the null makes onPostExecute call lidaComErro.
        return null;
    }

    @Override
    protected void onPostExecute(List<Marcador> marcadores) {
        if (marcadores != null) {
            delegate.lidaComRetorno(marcadores);
        } else {
            delegate.lidaComErro();
        }
    }

}
