/*
 * Keeps the app's persistent settings and counters in one private SharedPreferences file, opened
 * at construction. Each value sits under its own string key, and a default is returned when the
 * key is absent. Setters write with apply(), so later reads through the same preferences see the
 * change at once while the disk write happens in the background. Order-number counters are stored
 * as the last value issued and read back as that value plus one. Two static helpers decide whether
 * a branch's station feature is enabled by reading a stored parameter rather than these
 * preferences.
 */
package br.com.tortavio.misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import br.com.tortavio.model.Filial;
import br.com.tortavio.model.Parametro;
import br.com.tortavio.util.DateUtil;

import java.util.Calendar;
import java.util.Locale;

public class SysPrefs {
    private static final String PREFS_FILE = "TortaVioPrefs";
    /**
     * Key for the value read by getNextCliente and written by setNextCliente.
     */
    private static final String ULTIMO_CLIENTE = "ULTIMOCLIENTE";
    private SharedPreferences sharedPreferences;
    /**
     * Kept so isUltimaVersao can ask the package manager for the installed version code.
     */
    private Context mContext;

    public SysPrefs(Context context) {
        mContext = context;
        sharedPreferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Stores the last order number used under ULTIMOROL; getNextRol, getUltimaOS and setUltimaOS
     * all read this same key.
     */
    public void setLastRolLancado(int rol) {
        sharedPreferences.edit().putInt("ULTIMOROL", rol).apply();
    }

    /**
     * Returns the stored last number plus one, so 1 when nothing has been saved yet. Reading does
     * not advance the counter; the used number has to be saved back with setLastRolLancado.
     */
    public int getNextRol() {
        return sharedPreferences.getInt("ULTIMOROL", 0) + 1;
    }

    public void setLastSeqPacoteLancado(int pacote) {
        sharedPreferences.edit().putInt("ULTIMOPACOTE", pacote).apply();
    }

    /**
     * Same scheme as getNextRol under its own key: a saved 7 gives 8, and an empty store gives 1.
     */
    public int getNextSeqPacote() {
        return sharedPreferences.getInt("ULTIMOPACOTE", 0) + 1;
    }

    public String getDeviceId() {
        // Empty string is the default before any id is stored; Verificador.verificaRegistro tests
        // for exactly that value.
        return sharedPreferences.getString("DEVICEID", "");
    }

    public void setDeviceId(String deviceId) {
        sharedPreferences.edit().putString("DEVICEID", deviceId).apply();
    }

    public String getAbrevAp() {
        return sharedPreferences.getString("ABREVAP", "");
    }

    public void setAbrevAp(String abrevAp) {
        sharedPreferences.edit().putString("ABREVAP", abrevAp).apply();
    }

    public String getLastClienteDownloadDate() {
        // The fallback is the current moment with only the year moved back to 1900, formatted by
        // DateUtil.toISO8601, so before any sync is recorded the returned date lies far in the
        // past.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, 1900);

        return sharedPreferences.getString("LASTCLIENTESYNC", DateUtil.toISO8601(calendar.getTime()));
    }

    public void setLastClienteDownloadDate(String data) {
        sharedPreferences.edit().putString("LASTCLIENTESYNC", data).apply();
    }

    public void setCodCliMobilav(String codCli) {
        sharedPreferences.edit().putString("CliCodigoMobilav", codCli).apply();
    }

    public String getCodCliMobilav() {
        return sharedPreferences.getString("CliCodigoMobilav", "");
    }

    public void setCliMobilavLocal(boolean cliMob) {
        sharedPreferences.edit().putBoolean("CliMobilav", cliMob).apply();
    }

    public boolean getCliMobilavLocal() {
        return sharedPreferences.getBoolean("CliMobilav", false);
    }

    public int getQuantidadeConferencia() {
        return sharedPreferences.getInt("QUANTIDADECONFERENCIA", 0);
    }

    public void setQuantidadeConferencia(int i) {
        sharedPreferences.edit().putInt("QUANTIDADECONFERENCIA", i).apply();
    }

    public int getUltimaVersao() {
        return sharedPreferences.getInt("ULTIMAVERSAO", 0);
    }

    public void setUltimaVersao(int ultimaVersao) {
        sharedPreferences.edit().putInt("ULTIMAVERSAO", ultimaVersao).apply();
    }

    /**
     * Returns true when the saved version code is not greater than the installed one. With nothing
     * saved the saved value is 0, so the result is true for any installed code of 0 or more.
     */
    public boolean isUltimaVersao() {
        boolean flag = false;
        int versaoPreferenceSalva;

        versaoPreferenceSalva = sharedPreferences.getInt("ULTIMAVERSAO", 0);

        // If the package lookup throws, the installed code stays 0, and the check then passes only
        // when the saved code is 0 or below.
        int versaoDoAppInstalada = 0;
        try {
            versaoDoAppInstalada = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0).versionCode;

        } catch (PackageManager.NameNotFoundException e) {
        }

        if (versaoPreferenceSalva <= versaoDoAppInstalada) {
            flag = true;
        }

        return flag;
    }

    /**
     * A null branch gives false without reading any parameter.
     */
    public static Boolean getAtivaEstacao(Context context, Filial filial) {
        if (filial != null) {
            return getHabilitaEstacao(context, filial.getCodigoLoja(),
                    filial.getCodigoFilial());
        } else {
            return false;
        }
    }

    /**
     * The branch's HABILITAESTACAO parameter enables the station unless its value is "n"; a
     * missing parameter, or a null store or branch code, gives false.
     */
    private static Boolean getHabilitaEstacao(Context context,
                                              String codigoLoja, String codigoFilial) {
        boolean retorno = false;
        Parametro parametro;

        if (codigoLoja != null && codigoFilial != null) {
            parametro = OpcaoLancto.carregarParametro(context, codigoLoja,
                    codigoFilial, "HABILITAESTACAO");

            if (parametro != null) {
                // Lower-casing uses the default locale, so "N" and "n" both disable, and any other
                // value, including an empty one, enables.
                if (!parametro.getValor().toLowerCase(Locale.getDefault()).equals("n")) {
                    retorno = true;
                }
            }
        } else {
            retorno = false;
        }

        return retorno;
    }

    /**
     * Only moves the counter forward. With 10 stored as the last number, getNextRol is 11, so
     * roteiro 12 is saved while 11 or lower leaves the stored value unchanged.
     */
    public void setUltimaOS(int roteiro) {
        if (roteiro > getNextRol()) {
            setLastRolLancado(roteiro);
        }
    }

    /**
     * Reads the same key as getNextRol, but raw and with -1 as default, so an empty store reads -1
     * here and 1 there.
     */
    public int getUltimaOS() {
        return sharedPreferences.getInt("ULTIMOROL", -1);
    }
    public int getNextCliente() {
        // Returns the raw stored value with 0 as default; unlike getNextRol, nothing is added on
        // read.
        return sharedPreferences.getInt(ULTIMO_CLIENTE, 0);
    }

    public void setNextCliente() {
        // Saves the last order number plus two under the client key; with ULTIMOROL at 4, the
        // client key becomes 6.
        sharedPreferences.edit().putInt(ULTIMO_CLIENTE, getNextRol() + 1).apply();
    }

    public boolean getEstacaoNoCelular() {
        return sharedPreferences.getBoolean("ESTACAO_CELULAR", false);
    }

    public void setEstacaoNoCelular(boolean flag) {
        sharedPreferences.edit().putBoolean("ESTACAO_CELULAR", flag).apply();
    }

    public boolean getAbrirTutorialInicial() {
        // Defaults to true, so the flag stays on until desabilitarTutorialInicial writes false;
        // the NOVIDADES and ROTEIRO flags work the same way.
        return sharedPreferences.getBoolean("TUTORIAL", true);
    }

    public void desabilitarTutorialInicial() {
        sharedPreferences.edit().putBoolean("TUTORIAL", false).apply();
    }

    public boolean getNovidades() {
        return sharedPreferences.getBoolean("NOVIDADES", true);
    }

    public void desabilitarNovidades() {
        sharedPreferences.edit().putBoolean("NOVIDADES", false).apply();
    }

    public int getContadorDiario() {
        return sharedPreferences.getInt("CONTADOR", 0);
    }

    public void setContadorDiario(int contador) {
        sharedPreferences.edit().putInt("CONTADOR", contador).apply();
    }

    /**
     * Package-private and read by Verificador.verificaAcessoDiario, which parses the value as
     * dd/MM/yyyy and treats an empty value as the first access.
     */
    String getUltimoAcessoDiario() {
        return sharedPreferences.getString("ACESSO_DIARIO", "");
    }

    public void setUltimoAcessoDiario(String data) {
        sharedPreferences.edit().putString("ACESSO_DIARIO", data).apply();
    }

    public int getDDDPadrao() {
        return sharedPreferences.getInt("DDD", 0);
    }

    public void setDDDPadrao(int ddd) {
        sharedPreferences.edit().putInt("DDD", ddd).apply();
    }

    public boolean getAbrirTutorialRoteiro() {
        return sharedPreferences.getBoolean("ROTEIRO", true);
    }

    public void desabilitarTutorialRoteiro() {
        sharedPreferences.edit().putBoolean("ROTEIRO", false).apply();
    }

    public boolean getVerificaTrava() {
        // Defaults to true, so the check stays pending until Verificador.verificarVencimento
        // clears it after launching its requests.
        return sharedPreferences.getBoolean("VERIFICATRAVA", true);
    }

    public void setVerificaTrava(boolean trava){
        sharedPreferences.edit().putBoolean("VERIFICATRAVA", trava).apply();
    }

    public boolean getTravado() {
        // Set by Verificador when any stored branch due date is past its grace period; false until
        // something is saved.
        return sharedPreferences.getBoolean("TRAVA",false);
    }

    public void setTrava(boolean trava) {
        sharedPreferences.edit().putBoolean("TRAVA", trava).apply();
    }

    public boolean getOrdernarPorData() {
        return sharedPreferences.getBoolean("ORDENAR", true);
    }

    public void setOrdenarPorData(boolean ordenar) {
        sharedPreferences.edit().putBoolean("ORDENAR", ordenar).apply();
    }

    public void setTokenNotification(String token) {
        sharedPreferences.edit().putString("TOKEN", token).apply();
    }

    public String getTokenNotification() {
        return sharedPreferences.getString("TOKEN", "");
    }

    public void setMostrarValorUnitario(boolean mostrarUnitario) {
        sharedPreferences.edit().putBoolean("MOSTRARVALORUNITARIO", mostrarUnitario).apply();
    }

    public boolean getMostrarValorUnitario() {
        return sharedPreferences.getBoolean("MOSTRARVALORUNITARIO", false);
    }

    public void habilitaDescricaoServico(boolean habilita) {
        sharedPreferences.edit().putBoolean("DESCRICAOSERVICO", habilita).apply();
    }

    public boolean isDescricaoServicoHabilitado() {
        return sharedPreferences.getBoolean("DESCRICAOSERVICO", false);
    }

    public void habilitaCompartilhamentoWhatsApp(boolean habilita) {
        sharedPreferences.edit().putBoolean("HABILITACOMPARTILHAMENTOWHATSAPP", habilita).apply();
    }

    public boolean isCompartilhamentoWhatsAppHabilitado() {
        return sharedPreferences.getBoolean("HABILITACOMPARTILHAMENTOWHATSAPP", false);
    }

    public void habilitaTrocaLocal(boolean habilita) {
        sharedPreferences.edit().putBoolean("TROCALOCAL", habilita).apply();
    }

    public boolean isTrocaLocalHabilitado() {
        return sharedPreferences.getBoolean("TROCALOCAL", false);
    }
}
