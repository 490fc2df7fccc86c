/*
 * Contract for one sync job: the worker calls hasPendingItems and runs send only when it returns
 * true.
 */
package br.com.tortavio.sync;

public interface SyncTask {

    void send();
    boolean hasPendingItems();
}
