/*
 * Decides when the shared SyncWorker should run its tasks. start launches the worker with the task
 * list, then binds a network observer, starts a repeating timer and starts a power observer. Each
 * of these paths ends in checkTasks, which wakes the worker only when a connection exists. stop
 * undoes the same pieces, and the running flag keeps start and stop from acting twice.
 */
package br.com.tortavio.sync;

import android.content.Context;

import br.com.tortavio.util.NetworkObserver;
import br.com.tortavio.util.PowerObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class SyncWatcher implements
        NetworkObserver.OnNetworkAvailableListener,
        PowerObserver.BatteryStatus
{
    private final Logger log = Logger.getLogger(SyncWatcher.class);

    private final List<SyncTask> mTasks;

    private final Context context;
    private Timer timerSync;

    private final NetworkObserver netObserver;
    private final PowerObserver powerObserver;

    /**
     * Defaults to true, meaning on-demand checks happen only while external power is connected;
     * setRequirePowerToSendOnDemand changes it.
     */
    private boolean requirePowerToSend = true;

    private boolean running = false;

    public SyncWatcher(Context context){
        mTasks = new ArrayList<>();
        this.context = context;
        netObserver = new NetworkObserver(context);
        netObserver.setOnNetworkAvailableListener(this);
        powerObserver = new PowerObserver(context);
        powerObserver.setListener(this);
    }

    /**
     * Copies the list, so later changes to the caller's list do not reach the watcher. Tasks set
     * while running reach the worker only at the next start, since start is what hands them over.
     */
    public void setTasks( List<SyncTask> tasks ){
        mTasks.clear();
        mTasks.addAll(tasks);
    }

    private void initNetworkObserver(){
        netObserver.bind(context);
    }

    /**
     * Cancels any earlier timer so a restart does not leave two running. The first check fires
     * after 2000 ms and then every 300000 ms (five minutes), on the timer's own thread.
     */
    private void initScheduledCheck(){
        if (timerSync != null) {
            timerSync.cancel();
        }

        timerSync = new Timer();

        timerSync.schedule(new TimerTask() {
            @Override
            public void run() {
                log.info("Scheduled task check");
                checkTasks();
            }
        }, 2000, 300000);

    }

    /**
     * Only a Wi-Fi connection triggers a check. Other networks are just logged and wait for the
     * timer or an on-demand request.
     */
    @Override
    public void onNetworkAvailable() {
        if(netObserver.isWifiConnected()){
            log.debug("WIFI connection detected");
            checkTasks();
        } else {
            log.debug("Network connection detected");
        }
    }

    @Override
    public void onNetworkUnavailable() {
        log.debug("Lost network connection");
    }

    private void checkTasks(){
        if( netObserver.hasConnection() ){
            SyncWorker.getInstance().wake();
        } else {
            log.info("Skipped task check: No internet connection");
        }
    }

    /**
     * Starts the sync watcher:
     * - Starts worker thread
     * - Bind to network changes
     * - Preform scheduled task check
     */
    public void start(){

        if( !running ){
            running = true;
            // The worker is started first so the wake calls triggered by the observers and timer
            // have a thread to notify.
            SyncWorker.getInstance().start(mTasks);

            initNetworkObserver();
            initScheduledCheck();
            powerObserver.start();

            log.info("Started!");
        }

    }

    /**
     * Stops the sync watcher
     */
    public void stop(){
        if( running ){
            powerObserver.stop();
            SyncWorker.getInstance().stop();
            timerSync.cancel();
            netObserver.unbind(context);
            running = false;
            log.info("Stopped!");
        }

    }

    public boolean isRunning(){
        return running;
    }

    public void sendOnDemand(){

        if( requirePowerToSend ){
            if( powerObserver.isConnected() ){
                log.debug("Checking tasks on demand");
                checkTasks();
            }
        } else {
            log.debug("Checking tasks on demand");
            checkTasks();
        }

    }

    @Override
    public void onLowBattery() {
        log.warn("LOW_BATTERY");
    }

    @Override
    public void onPowerChanged(boolean plugged) {
        log.warn("BATTERY_PLUGGED: " + plugged);
    }

    public void setRequirePowerToSendOnDemand(boolean requirePowerToSend) {
        this.requirePowerToSend = requirePowerToSend;
    }
}
