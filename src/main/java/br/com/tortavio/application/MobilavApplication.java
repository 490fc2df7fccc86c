/*
 * On start-up, initializes OneSignal push notifications, Firebase Analytics and Crashlytics, then
 * sets the lock-check preference from stored state. The Typeface getters load fonts from the asset
 * manager captured in onCreate, so they rely on onCreate having run first.
 */
package br.com.tortavio.application;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.multidex.MultiDexApplication;

import br.com.tortavio.misc.SysPrefs;
import br.com.tortavio.misc.Verificador;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;

public class MobilavApplication extends MultiDexApplication {

    private AssetManager manager;

    @Override
    public void onCreate() {
        super.onCreate();

        this.manager = getAssets();

        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();

        FirebaseAnalytics.getInstance(this);

        Fabric.with(this, new Crashlytics());

        SysPrefs prefer = new SysPrefs(MobilavApplication.this);
        // If the app is already marked locked, the check flag is forced to true. Otherwise it
        // takes the result of the daily access verification.
        if (!prefer.getTravado()) {
            if (Verificador.verificaAcessoDiario(MobilavApplication.this)) {
                prefer.setVerificaTrava(true);
            } else {
                prefer.setVerificaTrava(false);
            }
        } else {
            prefer.setVerificaTrava(true);
        }

    }

    /**
     * Each call builds a new Typeface from the asset file. Nothing is cached between calls.
     */
    public Typeface getRobotoMedium() {
        return Typeface.createFromAsset(manager, "fonts/Roboto-Medium.ttf");
    }

    public Typeface getRobotoLight() {
        return Typeface.createFromAsset(manager, "fonts/Roboto-Light.ttf");
    }

    public Typeface getRobotoBlack() {
        return Typeface.createFromAsset(manager, "fonts/Roboto-Medium.ttf");
    }

    public Typeface getRobotoRegular() {
        return Typeface.createFromAsset(manager, "fonts/Roboto-Regular.ttf");
    }
}
