/*
 * Sends each rol pending submission to the web service with a RolWsOperation. When the rol has a
 * device file path, it also uploads that file to the "Assinaturas" folder via EnviaArquivo. Before
 * each call the rol is stored with status "X", so the status change is kept whatever the call's
 * outcome. The class also listens to the upload, toasting completion or failure and resuming
 * paused or failed transfers when a network is active. Web-service results either show a
 * notification and post a WsRolEvent, or are logged to Crashlytics.
 */
package br.com.tortavio.sync.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import br.com.tortavio.aws.EnviaArquivo;
import br.com.tortavio.dao.lavanderia.RolDAO;
import br.com.tortavio.event.WsRolEvent;
import br.com.tortavio.model.lavanderia.Rol;
import br.com.tortavio.sync.SyncTask;
import br.com.tortavio.sync.ws.WsNotification;
import br.com.tortavio.sync.ws.operation.RolWsOperation;
import br.com.tortavio.view.notification.Notificator;
import br.com.tortavio.ws.WsAccess;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.crashlytics.android.Crashlytics;

import de.greenrobot.event.EventBus;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.List;

public class EnvioRolSync implements SyncTask, TransferListener {
    private Rol rol ;
    private Context mContext;
    /**
     * Replaced by every enviar call, so the transfer callbacks resume through the EnviaArquivo of
     * the most recent upload.
     */
    private EnviaArquivo envia;


    public EnvioRolSync(Context context){
        this.mContext = context;
        // Crashlytics is initialised here so the error listener's Crashlytics.log calls can
        // report.
        Fabric.with(mContext, new Crashlytics());
    }

    @Override
    public void send() {
        // This DAO stays open through the loop because each rol's status is updated inside it, and
        // is closed only after the last send.
        RolDAO rolDao = new RolDAO(mContext);
        List<Rol> lista = rolDao.getPendentesEnvio();
        for (final Rol rol : lista) {

            RolWsOperation operation = new RolWsOperation(mContext, rol);
            operation.setWsNotificationListener(new WsNotification() {
                @Override
                public void onFinished() {
                    Notificator notificator = new Notificator(mContext);
                    notificator.showDeliveryNotification(0, true);
                    EventBus.getDefault().post(new WsRolEvent(true));
                }
                @Override
                public void onError(Throwable e) {
                     Log.e("Erro:", e.getMessage() == null ? "Erro no envio ": e.getMessage());
                    Crashlytics.log(e.getMessage());
                }
            });
            if (rol.getCaminhoDevice() != null) {
                 enviar(new File(rol.getCaminhoDevice()), rol, "Assinaturas");
            } //ENVIA PARA A AWS O ARQUIVO DO ROL
            WsAccess wsa = new WsAccess();
            wsa.addOperation(operation);
            // The in-memory rol is changed and then persisted, both before run() below executes
            // the request on this thread.
            rol.setStatus("X");
            rolDao.updateStatus(rol);


            (new Thread(wsa)).run();
        }
        rolDao.close();

    }

    @Override
    public boolean hasPendingItems() {
        // Uses the count query, so checking for work does not load the pending rols.
        RolDAO rolDao = new RolDAO(mContext);
        long quantidadePendentes = rolDao.getPendentesEnvioCount();
        rolDao.close();
        return quantidadePendentes > 0;
    }

    @Override
    public void onStateChanged(int i, TransferState transferState) {
        // Only COMPLETED, PAUSED and FAILED are handled. PAUSED and FAILED resume the same
        // transfer id only while isNetworkAvailable is true.
        if (transferState == TransferState.COMPLETED) {
            Toast.makeText(mContext, "Arquivo enviado", Toast.LENGTH_LONG).show();
        } else {
            if (transferState == TransferState.PAUSED) {
                if (isNetworkAvailable()) {
                     envia.transferUtility.resume(i);
                }
            } else {
                if (transferState == TransferState.FAILED) {
                    Toast.makeText(mContext, "Erro no envio do arquivo", Toast.LENGTH_LONG).show();
                    if (isNetworkAvailable()) {
                        envia.transferUtility.resume(i);
                    }
                }
            }
        }


    }

    @Override
    public void onProgressChanged(int i, long l, long l1) {
    }

    @Override
    public void onError(int i, Exception e) {
        Toast.makeText(mContext, "Erro no envio do arquivo", Toast.LENGTH_SHORT).show();
    }

    private void enviar(File file, Rol rol, String nomePasta) {
        envia = new EnviaArquivo(file.getName(), rol.getCodigoLoja(), rol.getCodigoFilial(), mContext, this);
        envia.enviaArquivo(file, nomePasta);

    }

    /**
     * False when the connectivity service or an active network is missing.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


}
