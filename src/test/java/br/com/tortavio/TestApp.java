package br.com.tortavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import br.com.tortavio.dao.DatabaseHelper;
import br.com.tortavio.dao.FilialDAO;
import br.com.tortavio.dao.ParametroDAO;
import br.com.tortavio.model.AbstractModel;
import br.com.tortavio.model.Parametro;
import br.com.tortavio.sync.SyncService;
import br.com.tortavio.sync.SyncWorker;
import br.com.tortavio.view.menu.SincronizacoesActivity;
import br.com.tortavio.ws.WsAccess;
import standin.StandInServer;

/** What the tests share: a fresh database, the device, the stand-in server and the app's start. */
public final class TestApp {
    public static final String ANDROID_ID = "5f2c7e9a01b3d4c6";
    /** The launcher of the last startLauncher(), to pause and resume it. */
    public static ActivityController<? extends Activity> launcher;
    private static ServiceController<SyncService> sync;

    private TestApp() {
    }

    /** Drops the DatabaseHelper singleton, which would otherwise outlive the test's app and file. */
    public static void resetDb() throws Exception {
        Field f = DatabaseHelper.class.getDeclaredField("instance");
        f.setAccessible(true);
        DatabaseHelper helper = (DatabaseHelper) f.get(null);
        if (helper != null)
            helper.close();
        f.set(null, null);
    }

    /** A fresh database, this device's ANDROID_ID and the stand-in server. */
    public static void setUp() throws Exception {
        resetDb();
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        StandInServer.start();
    }

    public static void tearDown() throws Exception {
        // No answer of this test's calls or tasks reaches the next test.
        await(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        semChamadas();
        if (sync != null) {
            sync.destroy();
            sync = null;
        }
        StandInServer.stop();
        resetDb();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher that the manifest names (Robolectric has created the application). */
    @SuppressWarnings("unchecked")
    public static Activity startLauncher() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        TestApp.launcher = Robolectric.buildActivity(launcher, launch).setup();
        return TestApp.launcher.get();
    }

    /**
     * Starts the sync service as Android does with the intent the launcher sent, and waits until
     * its worker has run every task once. The device then reports no network, so the service's
     * timer and network triggers start no second pass (tearDown stops the service). Once running,
     * the service gets the launcher's next start (as when it resumes with rols to send) with the
     * network back, which runs one more pass.
     */
    public static void runSyncService() throws Exception {
        Intent intent = shadowOf(app()).getNextStartedService();
        assertEquals(SyncService.class.getName(), intent.getComponent().getClassName());
        if (sync == null) {
            shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            sync = Robolectric.buildService(SyncService.class, intent).create().startCommand(0, 1);
        } else {
            conecta();
            int passes = StandInServer.store().requests("ConsultaQuantidadeClientes").size();
            sync.withIntent(intent).startCommand(0, 2);
            await(() -> StandInServer.store().requests("ConsultaQuantidadeClientes").size() > passes);
        }
        await(TestApp::workerWaiting);
    }

    /** The device has a (mobile) network again; no broadcast, so no sync pass starts by itself. */
    public static void conecta() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                        NetworkInfo.State.CONNECTED));
    }

    /** Drawer "Sincronizar" on the launcher, run until its screen closes (tables downloaded). */
    public static void sincronizar(Activity main) throws Exception {
        await(drawer(main, R.id.nav_sincronizar, SincronizacoesActivity.class)::isFinishing);
    }

    /** The screen that a drawer item of the main screen opens. */
    public static <T extends Activity> T drawer(Activity main, int item, Class<T> tela) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        ((NavigationView.OnNavigationItemSelectedListener) main).onNavigationItemSelected(nav.getMenu().findItem(item));
        return proxima(main, tela);
    }

    /** The launcher started, its branches registered, then tables synchronised and clients downloaded. */
    public static Activity startSincronizado() throws Exception {
        Activity main = startLauncher();
        await(() -> new FilialDAO(main).listar().size() == 2);
        sincronizar(main);
        runSyncService();
        return main;
    }

    /** The sync worker waits for its next wake-up (in SyncWorker.run itself, not inside a task). */
    private static boolean workerWaiting() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            StackTraceElement[] stack = t.getStackTrace();
            int i = 0;
            while (i < stack.length && stack[i].getClassName().equals(Object.class.getName())) {
                i++;
            }
            if (t.getName().equals("WORKER_THREAD") && t.getState() == Thread.State.WAITING
                    && i < stack.length && stack[i].getClassName().equals(SyncWorker.class.getName())) {
                return true;
            }
        }
        return false;
    }

    /** The next screen the activity started, built and shown. */
    public static <T extends Activity> T proxima(Activity de, Class<T> tela) {
        Intent intent = shadowOf(de).getNextStartedActivity();
        assertEquals(tela.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(tela, intent).setup().get();
    }

    /** Picks the row of the wizard's current list that has the description. */
    public static void escolhe(Activity tela, String descricao) {
        ListView lista = tela.findViewById(android.R.id.list);
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            if (((AbstractModel) lista.getAdapter().getItem(i)).getDescricao().equals(descricao)) {
                lista.performItemClick(null, i, i);
                return;
            }
        }
        fail(descricao + " not in " + ((TextView) tela.findViewById(android.R.id.title)).getText());
    }

    /** Selects the branch of that name in a branch spinner. */
    public static void filial(Spinner filiais, String nome) {
        for (int i = 0; i < filiais.getCount(); i++) {
            if (filiais.getItemAtPosition(i).equals(nome)) {
                filiais.setSelection(i);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Presses the latest dialog's positive button ("OK", "Sim"). */
    public static void ok() {
        botao(DialogInterface.BUTTON_POSITIVE);
    }

    public static void botao(int qual) {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        if (dialogo instanceof AlertDialog) {
            ((AlertDialog) dialogo).getButton(qual).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialogo).getButton(qual).performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    /** A parameter of branch filial of store 01 on the device, as the table download leaves it. */
    public static void parametro(String filial, String campo, String valor) {
        Parametro p = new Parametro();
        p.setCodigoLoja("01");
        p.setCodigoFilial(filial);
        p.setCodigo(campo);
        p.setValor(valor);
        ParametroDAO dao = new ParametroDAO(app());
        dao.salvar(p);
        dao.close();
    }

    /** Runs the main looper until no SOAP call of the screens is on its way. */
    public static void semChamadas() throws Exception {
        await(() -> parado(WsAccess.class.getName()));
        ShadowLooper.idleMainLooper();
    }

    /**
     * No thread runs the class (or its inner classes), nor has one just started without reaching
     * its task yet (the screens start their calls and printers so).
     */
    public static boolean parado(String classe) {
        for (Map.Entry<Thread, StackTraceElement[]> pilha : Thread.getAllStackTraces().entrySet()) {
            boolean comecando = !pilha.getKey().isDaemon();
            for (StackTraceElement e : pilha.getValue()) {
                if (e.getClassName().equals(classe) || e.getClassName().startsWith(classe + "$")) {
                    return false;
                }
                comecando &= e.getClassName().equals(Thread.class.getName());
            }
            if (comecando) {
                return false;
            }
        }
        return true;
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("condition not reached", condition.call());
    }

    /** Clicks the clickable view of a RecyclerView's row. */
    public static void toca(RecyclerView lista, int posicao) {
        lista.measure(0, 0);
        lista.layout(0, 0, 1000, 2000);
        clica(lista.findViewHolderForAdapterPosition(posicao).itemView);
    }

    private static boolean clica(View v) {
        if (v.hasOnClickListeners()) {
            return v.performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (clica(((ViewGroup) v).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }
}
