/*
 * Robolectric tests for jobs of the delivery main screen: the support menu item, the first-run
 * ShowcaseView tutorial, and the daily check that locks new rols while an invoice is open. Each
 * test starts the launcher itself after TestApp.setUp. The billing test runs the Application's
 * onCreate again before a launch to act as a fresh process. Helpers find the tutorial among the
 * content view's children, and count the shown dialogs whose context unwraps to a given activity
 * and whose message is the blocked-function text.
 */
package br.com.tortavio.view.delivery;

import static br.com.tortavio.TestApp.app;
import static br.com.tortavio.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.support.design.internal.NavigationMenuItemView;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import br.com.tortavio.R;
import br.com.tortavio.TestApp;
import br.com.tortavio.application.MobilavApplication;
import br.com.tortavio.dao.FilialDAO;
import br.com.tortavio.misc.SysPrefs;
import br.com.tortavio.view.lancamento.LancamentoActivity;
import standin.StandInServer;

/** Jobs of the main screen: support contact, first-run tutorial, the billing lock of the start. */
@RunWith(RobolectricTestRunner.class)
public class MenuDeliveryTest {
    @Before
    public void setUp() throws Exception {
        TestApp.setUp();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.tearDown();
    }

    @Test
    public void suporteOpensWhatsAppWithTheSupportTeamNumber() throws Exception {
        final MenuDeliveryActivity main = (MenuDeliveryActivity) TestApp.startLauncher();
        NavigationView menu = main.findViewById(R.id.nav_view);
        // The item is passed straight to the activity's handler, which skips the drawer's own
        // click path.
        main.onNavigationItemSelected(menu.getMenu().findItem(R.id.nav_suporte));
        // The intent is started asynchronously, so the test polls for it instead of reading it at
        // once.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent whats = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, whats.getAction());
        assertEquals("https://api.whatsapp.com/send?phone=5541998765432&text=&source=&data=", whats.getDataString());
        // The dialog shown while WhatsApp opens has been dismissed by the time the intent is out.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static ShowcaseView tutorial(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Returns the first ShowcaseView child of the content view, or null when none was added.
        for (int i = 0; i < content.getChildCount(); i++)
            if (content.getChildAt(i) instanceof ShowcaseView)
                return (ShowcaseView) content.getChildAt(i);
        return null;
    }

    @Test
    public void tutorialShowsOnTheFirstStartUntilItsEnd() throws Exception {
        Activity main = TestApp.startLauncher();
        ShowcaseView tutorial = tutorial(main);
        assertTrue(tutorial.isShowing());
        Button ok = null;
        for (int i = 0; i < tutorial.getChildCount(); i++) {
            View v = tutorial.getChildAt(i);
            // The OK button is found by its text among the ShowcaseView's children.
            if (v instanceof Button && ((Button) v).getText().toString().equals(main.getString(R.string.ok)))
                ok = (Button) v;
        }
        // Eleven clicks reach the last step; one more click, below, ends the tutorial.
        for (int passo = 0; passo < 11; passo++)
            ok.performClick();
        // The last step spotlights the drawer's "Otimizar" row.
        ViewGroup linhas = (ViewGroup) ((NavigationView) main.findViewById(R.id.nav_view)).getChildAt(0);
        // Child 8 of the drawer's menu view is taken as the Otimizar row, and the next line
        // confirms it by id.
        NavigationMenuItemView otimizar = (NavigationMenuItemView) linhas.getChildAt(8);
        assertEquals(R.id.nav_otimizar, otimizar.getItemData().getItemId());
        // Advancing the clock 2 s lets the spotlight's move finish before its position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the spotlight's move
        // The spotlight's centre Y is the row's top plus half its height, cast to int.
        assertEquals((int) otimizar.getY() + otimizar.getHeight() / 2, tutorial.getShowcaseY());
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(tutorial.isShowing());
        // The flag is cleared, so the next start, below, adds no tutorial.
        assertFalse(new SysPrefs(main).getAbrirTutorialInicial());

        assertNull(tutorial(TestApp.startLauncher()));
    }

    /** The block dialogs shown over the activity so far. */
    private static int bloqueios(Activity activity) {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context dono = d.getContext();
            // A dialog's context may be a ContextWrapper around the activity. Unwrapping stops at
            // the activity, or at a context that is not a wrapper, which then does not count.
            while (dono != activity && dono instanceof ContextWrapper)
                dono = ((ContextWrapper) dono).getBaseContext();
            TextView mensagem = d.findViewById(android.R.id.message);
            // Only dialogs on this activity that carry the blocked-function message are counted;
            // dialogs from earlier activities are skipped.
            if (dono == activity && mensagem != null
                    && mensagem.getText().toString().equals(activity.getString(R.string.msg_funcao_bloqueada)))
                n++;
        }
        return n;
    }

    /** A new process (the Application's start), then the launcher. */
    private static Activity novaPartida() throws Exception {
        ((MobilavApplication) app()).onCreate();
        // Launched after onCreate, so the launcher sees the daily state that the fresh process
        // starts from.
        return TestApp.startLauncher();
    }

    @Test
    public void unpaidInvoiceLocksNewRolUntilTheStoreIsPaid() throws Exception {
        final Activity primeira = TestApp.startLauncher();
        // The first start's sync loads two branches; no invoice query is made on that first start.
        await(() -> new FilialDAO(primeira).listar().size() == 2);
        assertTrue(StandInServer.store().requests("UltimaFaturaAberta").isEmpty());

        // The next day
        final SysPrefs prefs = new SysPrefs(app());
        // Sets the last daily access to yesterday's date (now minus 86,400,000 ms, one day), so
        // the next start runs the daily check.
        prefs.setUltimoAcessoDiario(new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(new Date(System.currentTimeMillis() - 86400000L)));
        final Activity main = novaPartida();
        // Two block dialogs and two invoice requests, matching the two branches loaded earlier.
        await(() -> bloqueios(main) == 2);
        assertTrue(prefs.getTravado());
        assertEquals(2, StandInServer.store().requests("UltimaFaturaAberta").size());
        main.findViewById(R.id.btn_novo).performClick();
        // The blocked new-rol button adds a third dialog and starts no activity.
        assertEquals(3, bloqueios(main));
        assertNull(shadowOf(main).getNextStartedActivity());

        // Once the store is paid, a new start clears the lock; the flag is polled because the
        // check answers in the background.
        StandInServer.store().markPaid("01");
        Activity depois = novaPartida();
        await(() -> !prefs.getTravado());
        depois.findViewById(R.id.btn_novo).performClick();
        assertEquals(LancamentoActivity.class.getName(), shadowOf(depois).getNextStartedActivity().getComponent().getClassName());
    }
}
