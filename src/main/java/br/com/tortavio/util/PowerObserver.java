package br.com.tortavio.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Componente para observar o estado da bateria.
 */
public class PowerObserver extends BroadcastReceiver {
    /**
     * Contexto para ser detectado o estado da bateria.
     */
    private final Context context;

    /**
     * Controla o estado da conexão com a carga.
     */
    private boolean connected;

    /**
     * Listener para callback com os eventos da bateria.
     * @see BatteryStatus
     */
    private BatteryStatus mCallback;

    /**
     * Construtor que conecta o componente no contexto corrente.
     *
     * @param context Contexto onde o componente vai executar.
     */
    public PowerObserver(Context context) {
        // start and stop both use this context, so registering and unregistering happen on the
        // same one.
        this.context = context;
    }

    /**
     * Setando o listener para callback.
     *
     * @param mCallback Listener usado para o callback.
     */
    public void setListener(BatteryStatus mCallback){
        this.mCallback = mCallback;
    }

    /**
     * Interface para ser usado callback e eventos da bateria.
     */
    public interface BatteryStatus {
        /**
         * Evento a ser chamado quando detectar uma conexão e/ou desconexão da carga.
         *
         * @param connected se <b>false</b> a baterai está fora da carga,
         *                  caso contrário a baterai está conectada.
         */
        void onPowerChanged(boolean connected);

        /**
         * Evento a ser trigado quando detectado que a bateria está abaixo do nível de segurança.
         */
        void onLowBattery();
    }

    /**
     * Método para registrar os observadores.
     */
    public void start() {
        // One receiver is registered with three filters; the single unregisterReceiver in stop
        // removes all of them.
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_LOW));

        // The initial state is read after registering so the broadcasts cover changes from this
        // point on.
        checkOnDemand();
    }

    /**
     * Método para destruir os observadores
     */
    public void stop() {
        context.unregisterReceiver(this);
    }

    /**
     * Método para obter o estado da conexão.
     */
    private void checkOnDemand() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // With a null receiver this only reads the sticky ACTION_BATTERY_CHANGED intent and
        // registers nothing.
        Intent batteryStatus = context.registerReceiver(null, ifilter);

        //noinspection UnnecessaryLocalVariable
        int plugged = (batteryStatus != null) ? batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) : 0;

        //noinspection UnnecessaryLocalVariable
        boolean isPower = plugged == BatteryManager.BATTERY_PLUGGED_AC
                || plugged == BatteryManager.BATTERY_PLUGGED_USB
                || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;

        // Only AC, USB and wireless count as power. Any other plug value, including -1 or 0 with no
        // sticky intent, means disconnected. Since connected starts false, an unplugged device gives
        // no callback at start.
        if (isPower != connected) {
            connected = isPower;
            if (mCallback != null)
                mCallback.onPowerChanged(isPower);
        }
    }

    /**
     * Método para determinar se o dispositivo está conectado a carga.
     *
     * @return <b>true</b> se estiver conectado, <b>false</b> caso contrário.
     */
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // A broadcast sets the state directly and always notifies, even if the state has not
        // changed.
        if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
            connected = true;
            if (mCallback != null)
                mCallback.onPowerChanged(true);
        }

        if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
            connected = false;
            if (mCallback != null)
                mCallback.onPowerChanged(false);
        }

        // A low battery does not change connected.
        if (Intent.ACTION_BATTERY_LOW.equals(intent.getAction())) {
            if (mCallback != null)
                mCallback.onLowBattery();
        }
    }

}
