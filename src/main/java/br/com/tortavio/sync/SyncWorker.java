/*
 * Runs all sync tasks on one dedicated thread, shared through a lazily created singleton. Each
 * pass of run asks every task whether it has pending items and sends those that do. It then waits
 * on the thread object's monitor until wake notifies it. stop sets a flag, wakes the thread and
 * joins it, after which start can create a fresh thread.
 */
package br.com.tortavio.sync;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class SyncWorker implements Runnable {

    private final Logger log = Logger.getLogger(SyncWorker.class);

    /**
     * Read by the worker loop and set by stop. It is reset after the join so a later start runs a
     * full loop again.
     */
    private boolean terminatedFlag = false;
    private final List<SyncTask> mTasks;
    private Thread workerThread;
    private static SyncWorker instance;

    private SyncWorker(){
        mTasks = new ArrayList<>();
    }

    public static SyncWorker getInstance(){
        if (instance == null) {
            instance = new SyncWorker();
        }
        return instance;
    }

    /**
     * If no worker thread exists, synchronizing on null throws, and the catch only logs it.
     */
    public void wake() {
        try {
            synchronized (workerThread) {
                log.info("Waking worker thread. Requested by "
                        + Thread.currentThread().getName()
                        + " (" + Thread.currentThread().getId() + ")");

                workerThread.notify();
            }
        } catch (Throwable e) {
            log.error("Error waking up worker thread", e);
        }
    }

    /**
     * The task list is replaced only while no thread exists. A call during a run keeps the old
     * list, and the start below does nothing.
     */
    public void start( List<SyncTask> tasks ){

        if( workerThread != null ){
            log.error("Cannot set task list while running");
        } else {
            mTasks.clear();
            mTasks.addAll(tasks);
        }

        start();
    }

    private void start(){
        log.info("Start requested");
        if (workerThread == null) {
            log.info("Initializing new Worker Thread");
            workerThread = new Thread(this);
            workerThread.setName("WORKER_THREAD");
            workerThread.start();
        }

    }

    public void stop(){
        log.info("Stop requested");
        terminatedFlag = true;
        wake();
        try {
            workerThread.join();
            log.info("Worker thread is finished!");
        } catch (InterruptedException e) {
            log.info("Main thread interrupted while waiting worker to finish");
        } catch (Throwable e) {
            log.error("Error stopping worker thread", e);
        }
        terminatedFlag = false;
        workerThread = null;
    }

    @Override
    public void run() {

        log.info("Starting...");

        // Tasks run in list order, and a task's send blocks the whole loop until it returns, so
        // one slow task delays the others.
        while(!terminatedFlag){

            for (SyncTask task : mTasks) {
                log.info("Evaluating " + task.getClass().getSimpleName());
                if( task.hasPendingItems() ){
                    log.info("Sending " + task.getClass().getSimpleName());
                    task.send();
                }
            }

            try {
                synchronized (workerThread) {
                    // Checking the flag under the lock lets a stop that arrived during the pass
                    // exit here instead of waiting for another wake.
                    if (terminatedFlag) {
                        break;
                    }
                    log.info("Waiting...");
                    workerThread.wait();
                    log.info("Continue" + Thread.currentThread().getName() + " ("
                            + Thread.currentThread().getId() + ")");
                }
            } catch (InterruptedException e) {
                log.info("Thread interrupted while waiting");
            } catch (Throwable e) {
                log.error("Worker thread unknown error", e);
            }

        }

        log.info("Terminate requested");
        log.info("Finishing...");
    }
}
