/*
 * Tracks the device position through LocationManager. The constructor calls getLocation, which
 * records whether GPS or network is enabled, registers this object for updates from each enabled
 * provider on the main looper, and seeds the position from the providers' last known fixes.
 * onLocationChanged then replaces the position with each new fix until stopUsingGPS unregisters.
 * canGetLocation reflects only the provider state at the last getLocation call, not whether a fix
 * exists.
 */
package br.com.tortavio.misc;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

/**
 * Posicao do aparelho pelo LocationManager (GPS ou rede): a ultima conhecida, atualizada enquanto
 * escuta, ate stopUsingGPS. Sem posicao, latitude e longitude sao 0.
 */
public class GPSTracker implements LocationListener {

    /**
     * Minimum interval of 60000 ms and minimum distance of 10 m, passed to requestLocationUpdates
     * for each provider.
     */
    private static final long TEMPO_MINIMO = 60000;
    private static final float DISTANCIA_MINIMA = 10;

    private final Context mContext;
    private LocationManager locationManager;
    private Location location;
    private boolean canGetLocation;

    public GPSTracker(Context context) {
        mContext = context;
        getLocation();
    }

    public Location getLocation() {
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean rede = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        canGetLocation = gps || rede;
        // Without ACCESS_FINE_LOCATION nothing is registered and location keeps its previous
        // value, which is null on the first call, so the getters return 0.
        if (canGetLocation && ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Network comes first and GPS second, so when both providers have a last known fix the
            // GPS one overwrites the network one.
            for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                if (!locationManager.isProviderEnabled(provider))
                    continue;
                locationManager.requestLocationUpdates(provider, TEMPO_MINIMO, DISTANCIA_MINIMA, this, Looper.getMainLooper());
                Location ultima = locationManager.getLastKnownLocation(provider);
                if (ultima != null)
                    location = ultima;
            }
        }
        return location;
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        // Returns 0 when no fix has arrived, so a 0,0 pair can mean no position rather than a real
        // point.
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    public void showSettingsAlert() {
        new AlertDialog.Builder(mContext)
                .setTitle("GPS desativado")
                .setMessage("A localização está desativada. Deseja abrir as configurações?")
                .setPositiveButton("Configurações", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location settings. canGetLocation keeps its old value
                        // until getLocation runs again.
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancelar", null)
                .show();
    }

    public void stopUsingGPS() {
        // Both providers registered this same listener, so this one call stops both. The last
        // position stays readable afterwards.
        if (locationManager != null)
            locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
