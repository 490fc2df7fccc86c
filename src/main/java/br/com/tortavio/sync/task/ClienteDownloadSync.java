/*
 * Downloads customer records changed since the last saved download date. send first asks the
 * server how many changed. Up to 1000 are fetched in one ClienteWsOperation; more are fetched page
 * by page with a progress notification. Both paths store the new sync date in SysPrefs only after
 * the download completes, so a failed run starts again from the same date on the next pass.
 */
package br.com.tortavio.sync.task;

import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

import br.com.tortavio.R;
import br.com.tortavio.misc.SysPrefs;
import br.com.tortavio.sync.SyncTask;
import br.com.tortavio.sync.ws.WsNotification;
import br.com.tortavio.sync.ws.WsQuantidadeResult;
import br.com.tortavio.sync.ws.operation.ClientePaginadoWsOperation;
import br.com.tortavio.sync.ws.operation.ClienteWsOperation;
import br.com.tortavio.sync.ws.operation.QuantidadeClienteWsOperation;
import br.com.tortavio.view.notification.Notificator;
import br.com.tortavio.ws.WsAccess;

public class ClienteDownloadSync implements SyncTask {

    private Context mContext;

    public ClienteDownloadSync(Context mContext){
        this.mContext = mContext;
    }

    @Override
    public void send() {
        final SysPrefs sysprefs = new SysPrefs(mContext);
        // The count callback picks the path. For example, 2500 changed customers go to
        // baixarPaginado, while 1000 or fewer go to baixarClientes.
        QuantidadeClienteWsOperation op = new QuantidadeClienteWsOperation(sysprefs.getLastClienteDownloadDate(), new WsQuantidadeResult() {
            @Override
            public void onQuantidadeResult(int quantidade) {
                if (quantidade > 1000) {
                    baixarPaginado(quantidade);
                } else {
                    baixarClientes();
                }
            }
        });

        // run() below executes WsAccess on the calling worker thread instead of starting a new
        // one, so the request stays inside the worker's pass.
        WsAccess wsa = new WsAccess();
        wsa.addOperation(op);

        (new Thread(wsa)).run();
    }

    private void baixarClientes(){
        final ClienteWsOperation operation = new ClienteWsOperation(mContext);
        SysPrefs sysprefs = new SysPrefs(mContext);
        operation.setLastSyncDate(sysprefs.getLastClienteDownloadDate());
        operation.setWsNotificationListener(new WsNotification() {


            @Override
            public void onFinished() {
                SysPrefs sysprefs = new SysPrefs(mContext);
                sysprefs.setLastClienteDownloadDate(operation.getLastSyncDate());

                Notificator notificator = new Notificator(mContext.getApplicationContext());
                // A notification is shown only when the download brought at least one new record.
                if (operation.getNewDataLength() > 0) {
                    notificator.showClienteDownloadNotification(operation.getNewDataLength());
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });

        WsAccess wsa = new WsAccess();
        wsa.addOperation(operation);

        (new Thread(wsa)).run();
    }

    private void baixarPaginado(int qtd) {
        // A one-element array lets the anonymous listener add to the count, since captured locals
        // must be effectively final.
        final int[] baixados = { 0 };
        final NotificationManagerCompat manager = NotificationManagerCompat.from(mContext);
        // Uses channel "clientes" and notification id 1. Being ongoing and not auto-cancelled, it
        // stays until one of the cancel(1) calls below.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "clientes");
        builder.setSmallIcon(R.drawable.ic_stat_default);
        builder.setColor(ContextCompat.getColor(mContext, R.color.primary));
        builder.setContentTitle("Baixando clientes");
        String content_text = "Baixando " + baixados[0] + "/" + qtd;
        builder.setOngoing(true);
        builder.setContentText(content_text);
        builder.setProgress(qtd, 0, false);
        builder.setAutoCancel(false);
        manager.notify(1, builder.build());

        // baixados only advances in onFinished. A page that errors or returns no rows ends the
        // download without saving the date.
        while ( baixados[0] < qtd ) { // baixa pagina por pagina ate completar o total
            final ClientePaginadoWsOperation operation = new ClientePaginadoWsOperation(mContext, baixados[0], qtd);
            SysPrefs sysprefs = new SysPrefs(mContext);
            operation.setLastSyncDate(sysprefs.getLastClienteDownloadDate());
            operation.setWsNotificationListener(new WsNotification() {

                @Override
                public void onFinished() {
                    // Example: with qtd 2500, a page that returns 1000 records moves the count to
                    // 1000 and the text to "Baixando 1000/2500". The next operation is then built
                    // with 1000.
                    baixados[0] += operation.getNewDataLength();

                    // atualiza a notificacao
                    builder.setProgress(qtd, baixados[0], false);
                    String content_text = "Baixando " + baixados[0] + "/" + qtd;
                    builder.setContentText(content_text);
                    manager.notify(1, builder.build());

                    // The date is saved only on the page that reaches the total, so an interrupted
                    // paginated download keeps the old date.
                    if (baixados[0] >= qtd) { // se a qtd de baixados chegou ao total, entao eh a ultima pagina, atualiza e remove notificacao
                        SysPrefs sysprefs = new SysPrefs(mContext);
                        sysprefs.setLastClienteDownloadDate(operation.getLastSyncDate());

                        manager.cancel(1);
                    }
                }

                @Override
                public void onError(Throwable e) {
                }
            });

            WsAccess wsa = new WsAccess();
            wsa.addOperation(operation);

            // antes holds the count before the page. Because run() executes on this thread, any
            // update made during it is visible to the check below.
            int antes = baixados[0];
            (new Thread(wsa)).run();
            if (baixados[0] <= antes) { // pagina com erro ou sem linhas: encerra e remove notificacao
                manager.cancel(1);
                break;
            }
        }
    }

    /**
     * Always true, so every worker pass queries the server for changed customers.
     */
    @Override
    public boolean hasPendingItems() {
        return true;
    }
}
