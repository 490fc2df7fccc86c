package br.com.tortavio.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Componente reponsável pela conectividade da rede interna ou externa.
 */
public class NetworkObserver extends BroadcastReceiver {
    /**
     * Representa o gerenciador de conectividade de rede.
     */
    private final ConnectivityManager connectivityManager;
    /**
     * connection representa o estado atual de conectividade.
     */
    private boolean connection = false;

    /**
     * onNetworkAvailableListener usado para callback em eventos de rede.
     */
    private OnNetworkAvailableListener onNetworkAvailableListener;

    /**
     * Construtor do componente, prepara o componente para iniciar a observação.
     */
    public NetworkObserver(Context context) {
        // Runs before any listener can be set, so this first check only initialises the flag.
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        checkConnectionOnDemand();
    }

    /**
     * Conecta ao contexto para poder observar o estado de conectividade.
     *
     * @param context Contexto para a qual ele vai conectar.
     */
    public void bind(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(this, intentFilter);
        // Rechecks after registering so the flag matches the current network, notifying only if it
        // changed.
        checkConnectionOnDemand();
    }

    /**
     * Desfaz o registro do componente.
     *
     * @param context Contexto ao qual ele está conectado.
     */
    public void unbind(Context context) {
        // Must follow bind on the same context; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        context.unregisterReceiver(this);
    }

    /**
     * Callbacks fire only when the connection flag flips, so repeated checks in the same state
     * stay silent.
     */
    private void checkConnectionOnDemand() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        // Only the CONNECTED state counts; CONNECTING and every other state are treated as
        // disconnected.
        if (activeNetwork != null && activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
            if (!connection) {
                connection = true;
                if (onNetworkAvailableListener != null)
                    onNetworkAvailableListener.onNetworkAvailable();
            }
        } else {
            if (connection) {
                connection = false;
                if (onNetworkAvailableListener != null)
                    onNetworkAvailableListener.onNetworkUnavailable();
            }
        }
    }

    /**
     * onReceive callback que recebe o evento de conectividade e atualiza a variavel de controle.
     *
     * @see BroadcastReceiver#onReceive(Context, Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager conn = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();

        if (networkInfo != null) {
            // Unlike checkConnectionOnDemand, a broadcast always sets the flag and notifies, even
            // when the state has not changed.
            connection = networkInfo.isConnected();

            if (networkInfo.isConnected()) {
                if (onNetworkAvailableListener != null)
                    onNetworkAvailableListener.onNetworkAvailable();
            } else {
                if (onNetworkAvailableListener != null)
                    onNetworkAvailableListener.onNetworkUnavailable();
            }
        } else {
            connection = false;
            if (onNetworkAvailableListener != null)
                onNetworkAvailableListener.onNetworkUnavailable();
        }
    }

    /**
     * Método para determinar se existe conexão ativa.
     *
     * @return True se conectado.
     */
    public boolean hasConnection() {
        // Queries the manager each time, so the result is current even without bind.
        checkConnectionOnDemand();
        return connection;
    }

    /**
     * Interface para ser usado callback e eventos de conexão.
     */
    public interface OnNetworkAvailableListener {
         void onNetworkAvailable();

         void onNetworkUnavailable();
    }

    /**
     * Informa o listener a ser usando no evento de conexão.
     *
     * @param onNetworkAvailableListener Listener para callback.
     */
    public void setOnNetworkAvailableListener(OnNetworkAvailableListener onNetworkAvailableListener) {
        this.onNetworkAvailableListener = onNetworkAvailableListener;
    }

    public boolean isWifiConnected() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null)
            return false;
        // Only a connected Wi-Fi network counts; the flag and the listener are left untouched.
        return (networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
    }
}
