/*
 * Keeps printer settings as keys in a private SharedPreferences file; each setter saves with
 * apply(), which writes to disk in the background, and getters fall back to "" or false until a
 * key is set.
 */
package br.com.tortavio.misc;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PrinterPrefs {

    private static final String PREFS_FILE = "PrinterPrefs";

    private SharedPreferences sharedPreferences;

    /**
     * Every instance opens the same PrinterPrefs file, so values written through one are read by
     * another.
     */
    public PrinterPrefs(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    public void setPrinterAddr(String address) {
        sharedPreferences.edit().putString("PRINTERADDR", address).apply();
    }

    public String getPrinterAddr() {
        return sharedPreferences.getString("PRINTERADDR", "");
    }

    public void setPrinterName(String name) {

        sharedPreferences.edit().putString("PRINTERNAME", name).apply();
    }

    public String getPrinterName() {
        return sharedPreferences.getString("PRINTERNAME", "");
    }

   /**
    * Each call creates a new random UUID and overwrites the one stored under the UUID key.
    */
   public UUID generateNewUUID() {
        UUID uuid = UUID.randomUUID();
        sharedPreferences.edit().putString("UUID", uuid.toString()).apply();
        return uuid;
    }

    // UUID fixo do perfil serial (SPP) Bluetooth
    public UUID getUUID() {
        return UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    }

    public void setPrintingEnabled(boolean enabled) {
        sharedPreferences.edit().putBoolean("ENABLEPRINTING", enabled).apply();
    }

    /**
     * Printing stays disabled until setPrintingEnabled(true) has been called.
     */
    public boolean isPrintingEnabled() {
        return sharedPreferences.getBoolean("ENABLEPRINTING", false);
    }

    public void setPrinterType(String printerType) {
        sharedPreferences.edit().putString("PRINTTYPE", printerType).apply();
    }

    public String getPrinterType() {
        return sharedPreferences.getString("PRINTTYPE", "");
    }
}
