/*
 * Reads facts about the device from Android: the secure Android ID string, and whether the
 * physical screen diagonal, computed from the display's pixel counts and dpi, reaches 6.5 inches.
 */
package br.com.tortavio.util;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;

public class DeviceUtil {

    /*
     * Retorna o Device-ID do celular
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

    }

    /*
     * Verifica se a diagonal da tela tem pelo menos 6.5 polegadas
     */
    public boolean isLargeDisplay(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Pixels divided by dots per inch gives each side in inches, e.g. 2400 px at 400 ydpi is
        // 6.0 in.
        float height = dm.heightPixels / dm.ydpi;
        float width = dm.widthPixels / dm.xdpi;

        // The Pythagorean theorem gives the diagonal: sides of 6.0 and 2.7 inches yield about
        // 6.58, which passes the 6.5 threshold.
        double medidaTela = Math.sqrt( (width * width) + (height * height));

        return medidaTela >= 6.5;
    }
}
