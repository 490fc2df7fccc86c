/*
 * Runs the background sync as a sticky service. On creation it builds a SyncWatcher and hands it a
 * fixed, ordered list of sync tasks. Each later start either starts the watcher or asks it for an
 * immediate check. The watcher owns the worker thread, timer and network listener; the service
 * only starts and stops it along with its own lifecycle.
 */
package br.com.tortavio.sync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import br.com.tortavio.misc.TortavioUtil;
import br.com.tortavio.sync.task.ClienteDownloadSync;
import br.com.tortavio.sync.task.ConfereRolSync;
import br.com.tortavio.sync.task.EnviaDeliverySync;
import br.com.tortavio.sync.task.EnvioPacoteSync;
import br.com.tortavio.sync.task.EnvioRolSync;
import br.com.tortavio.sync.task.QuantidadeConferenciaSync;
import br.com.tortavio.sync.task.VersaoDownloadSync;

import java.util.ArrayList;
import java.util.List;

public class SyncService extends IntentService {

    static final String TAG = "SyncService";

    private SyncWatcher mWatcher;

    public SyncService() {
        super("SyncService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        TortavioUtil.requestDeviceId(getApplicationContext());
        mWatcher = new SyncWatcher(getApplicationContext());
        // Turned off here, so every on-demand request from onStartCommand checks tasks whether or
        // not the device is charging.
        mWatcher.setRequirePowerToSendOnDemand(false);

        Context mContext = getApplicationContext();

        // The worker evaluates tasks in this list order on every pass, so the version download
        // runs before the rol sends and the other tasks.
        List<SyncTask> tasks = new ArrayList<>();

        tasks.add(new VersaoDownloadSync(mContext));

        tasks.add(new EnvioRolSync(mContext));

        tasks.add(new ConfereRolSync(mContext));

        tasks.add(new ClienteDownloadSync(mContext));

        tasks.add(new EnviaDeliverySync(mContext));

        tasks.add(new QuantidadeConferenciaSync(mContext));

        tasks.add(new EnvioPacoteSync(mContext));

        mWatcher.setTasks(tasks);
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
    }

    /**
     * Starting the service again while the watcher runs does not restart it; it triggers a check
     * instead. START_STICKY asks the system to recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!mWatcher.isRunning()) {
            mWatcher.start();
        } else {
            mWatcher.sendOnDemand();
        }


        return SyncService.START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mWatcher.isRunning()) {
            mWatcher.stop();
        }

        super.onDestroy();
    }

}
