package br.com.tortavio;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import br.com.tortavio.dao.DatabaseHelper;
import standin.StandInServer;

/** What the tests share: a fresh database, the device, the stand-in server and the app's start. */
public final class TestApp {
    public static final String ANDROID_ID = "5f2c7e9a01b3d4c6";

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
        return Robolectric.buildActivity(launcher, launch).setup().get();
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 150 && !condition.call(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("condition not reached", condition.call());
    }
}
