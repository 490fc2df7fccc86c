/*
 * Static checks used for the lock state and during order entry. verificarVencimento starts one
 * background web-service request per stored branch. Each reply stores that branch's due date, then
 * validaLojas re-evaluates every stored date, saves the lock flag in SysPrefs and posts a
 * TravaEvent on the EventBus. The other methods answer simple questions from preferences, the
 * branch table, location permissions or an order's items, and verificaTipoEntrega also removes
 * items from the order it inspects.
 */
package br.com.tortavio.misc;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.EditText;

import br.com.tortavio.dao.FilialDAO;
import br.com.tortavio.dao.TravaDAO;
import br.com.tortavio.dao.lavanderia.ItemDAO;
import br.com.tortavio.event.TravaEvent;
import br.com.tortavio.model.Filial;
import br.com.tortavio.model.lavanderia.Item;
import br.com.tortavio.model.lavanderia.Rol;
import br.com.tortavio.util.StrUtil;
import br.com.tortavio.ws.WsAccess;
import br.com.tortavio.ws.WsInformationEvent;
import br.com.tortavio.ws.WsTrava;
import br.com.tortavio.ws.cadastros.FilialDL;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.WordUtils;

public class Verificador {
    /**
     * Reads every stored due date and sets the lock when any of them is expired per isVencido. The
     * flag and event are emitted only on the last iteration, so an empty list saves nothing and
     * posts nothing.
     */
    private static void validaLojas(Context context) {
        SysPrefs prefs = new SysPrefs(context);
        TravaDAO travaDAO = new TravaDAO(context);
        ArrayList<String> dataVencimento = travaDAO.listarDataVencimento();
        travaDAO.close();
        boolean trava = false;
        for (int i = 0 ; i < dataVencimento.size() ; i++) {
            if (i == 0) {
                trava = isVencido(dataVencimento.get(i));
            }
            trava = (trava || isVencido(dataVencimento.get(i)));
            if (i == (dataVencimento.size() - 1)) {
                prefs.setTrava(trava);
                EventBus.getDefault().post(new TravaEvent(trava));
            }
        }
    }

    public static void verificarVencimento(final Activity activity) {
        SysPrefs prefs = new SysPrefs(activity);

        FilialDAO filialDAO = new FilialDAO(activity);
        ArrayList<Filial> filiais = filialDAO.listar();
        filialDAO.close();

        // Each branch gets its own thread, so replies can arrive in any order, and each one
        // re-runs validaLojas over all stored dates.
        for (int i = 0 ; i < filiais.size() ; i++) {
            final Filial filial = filiais.get(i);
            WsTrava wsTrava = new WsTrava(activity, new WsInformationEvent() {
                @Override
                public <T> void onResult(List<T> lista) {
                    ArrayList<String> t = (ArrayList<String>) lista;

                    TravaDAO travaDAO = new TravaDAO(activity);
                    // Only the first element of the reply is stored as this branch's due date.
                    travaDAO.setDataVencimento(filial, t.get(0));
                    travaDAO.close();
                    validaLojas(activity);
                }

                @Override
                public void onStatus(String currentFeature) {

                }

                @Override
                public void onTotalItems(int total) {

                }

                @Override
                public void onCurrentItem(int currentItem) {

                }

                @Override
                public void onConnecting(Class<?> classe) {

                }

                @Override
                public void onError(Exception exception, boolean erroServidor) {
                    // On failure the lock is re-evaluated from dates already stored, so an earlier
                    // stored expiry still sets the flag without a network reply.
                    validaLojas(activity);
                }
            }, filial);

            WsAccess wsAccess = new WsAccess("https://service.example/ws/equipe/v2/Trava.asmx");
            wsAccess.addOperation(wsTrava);
            Thread t = new Thread(wsAccess);
            t.start();
        }

        // Runs right after the threads start, without waiting for any reply.
        prefs.setVerificaTrava(false);
    }

    /**
     * A date counts as expired only when the due date plus 5 days is before now. Due ten days back
     * gives five days back, so it is expired; due three days back gives two days ahead, so it is
     * not. Empty text uses today and is never expired, and unparsable text is logged and also
     * treated as not expired.
     */
    private static boolean isVencido(String data) {
        Calendar cal = Calendar.getInstance();
        Date today = cal.getTime();

        try {
            cal.setTime(
                    data.isEmpty() ? today : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", new Locale("pt-BR"))
                            .parse(data));
            // Tolerância de 5 dias após o vencimento
            cal.add(Calendar.DAY_OF_MONTH, 5);

            return cal.getTime().before(today);
        } catch (Exception e) {
            Log.e(Verificador.class.getName(), String.valueOf(e.getMessage()));
            return false;
        }
    }

    /**
     * Returns whether today falls after the saved access date. The first call, with nothing saved,
     * stores today and returns true; this method writes only in that case.
     */
    public static boolean verificaAcessoDiario(Context context) {
        SysPrefs prefs = new SysPrefs(context);
        boolean retorno = true;

        Calendar hoje = Calendar.getInstance();
        String data = prefs.getUltimoAcessoDiario();
        int dia, mes, ano, dboes, dboms, dbomas;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", new Locale("pt-BR"));

        if (data.isEmpty()) {
            data = simpleDateFormat.format(hoje.getTime());
            prefs.setUltimoAcessoDiario(data);
        }else {
            try {
                Date dateBuilderOrigem = simpleDateFormat.parse(data);
                dbomas = hoje.get(Calendar.MONTH);
                dboms  = hoje.get(Calendar.DAY_OF_MONTH);
                dboes  = hoje.get(Calendar.YEAR);
                hoje.setTime(dateBuilderOrigem);

                dia  = hoje.get(Calendar.DAY_OF_MONTH);
                mes  = hoje.get(Calendar.MONTH);
                ano  = hoje.get(Calendar.YEAR);

                // Within the same month number, the result is true only when today's day is
                // larger: saved day 10 and today day 12 give true, while equal days give false. In
                // different months, the result is false when the current month and year are both
                // at or below the saved ones, and true otherwise.
                if (dbomas == mes) {
                    retorno = (dboms > dia);
                }else {
                    retorno = !(dbomas <= mes && dboes <= ano);
                }

            } catch (ParseException e) {
                // A saved value that does not parse as dd/MM/yyyy leaves retorno at true.
                e.printStackTrace();
            }
        }

        return retorno;
    }

    /**
     * True when the branch table holds at least one Filial.
     */
    public static boolean verificaSincronizar(Context context) {
        boolean retorno = false;
        FilialDAO filialDAO = new FilialDAO(context);
        ArrayList<Filial> filials = filialDAO.listar();

        if (filialDAO.listar() != null) {
            if (filials.size() > 0) {
                retorno = true;
            }
        }
        filialDAO.close();

        return retorno;
    }

    public static boolean verificaNumRol(EditText edtNumOS) {
        // True when the text left after StrUtil.limpaTextoCaracter is non-null and non-empty.
        String numOS = StrUtil.limpaTextoCaracter(edtNumOS.getText().toString());
        if(numOS == null || numOS.isEmpty() || numOS.equals("")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Needs location to be available and both coarse and fine location permissions granted. When
     * location is unavailable, the tracker's settings alert is shown and false is returned.
     */
    public static boolean verificaGPS(GPSTracker GPS, Context mContext) {
        if (GPS.canGetLocation())  {
            GPS.getLatitude();
            GPS.getLongitude();

            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    ){
                return true;
            }

            return false;
        } else {
            GPS.showSettingsAlert();
            return false;
        }
    }

    /**
     * Compares calendar year, month and day only, so any time today counts. Today or a later day
     * gives true and an earlier day gives false; for example, the same year with current month 5
     * and date month 4 gives false.
     */
    public static boolean verificaData(Date date) {
        boolean retorno = true;

        Calendar cAtual = Calendar.getInstance();
        int anoAtu  = cAtual.get(Calendar.YEAR);
        int mesAtu  = cAtual.get(Calendar.MONTH);
        int diaAtu  = cAtual.get(Calendar.DAY_OF_MONTH);

        cAtual.setTime(date);
        int dataAno = cAtual.get(Calendar.YEAR);
        int dataMes  = cAtual.get(Calendar.MONTH);
        int dataDia  = cAtual.get(Calendar.DAY_OF_MONTH);

        if (!(dataAno >= anoAtu)) {
            retorno = false;
        } else if (dataAno == anoAtu) {
            if (!(dataMes >= mesAtu)) {
                retorno = false;
            } else {
                if (dataMes == mesAtu) {
                    if (!(dataDia >= diaAtu)) {
                        retorno = false;
                    }
                }
            }
        }

        return retorno;
    }

    public static boolean verificaPermissao(Activity activity, String permission){
        return ContextCompat.checkSelfPermission(activity, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns false if anything in the loop throws for any item, such as loading the item list or
     * reading an item's product description; the loaded values themselves are not kept.
     */
    public static Boolean verificaItensLancamento(Context context, Rol rol) {
        Boolean ok = true;
        try {
            for (Item obj : rol.getItens()) {
                ItemDAO itDao = new ItemDAO(context);
                ArrayList<Item> itens = itDao.Listar(rol.getCodigoLoja(), rol.getCodigoFilial(),
                        rol.getGerPor(), rol.getOrigem(), rol.getNumOs(), rol.getTabelaPreco());
                itDao.close();
                String produto = WordUtils.capitalizeFully(obj.getProduto(context).getDescricao().trim());
            }
        } catch (Exception e) {
            ok = false;
        }
        return ok;
    }

    public static boolean verificaRegistro(Context context) {
        SysPrefs prefs = new SysPrefs(context);
        // True when the saved device id is empty, which is also the default before one is stored.
        return prefs.getDeviceId().equals("");
    }

    public static void verificaFiliais(Context context) {
        // Starts the branch download on a new thread and returns at once, so branches are not yet
        // stored when this method returns.
        WsAccess w = new WsAccess();
        w.addOperation(new FilialDL(context));
        Thread t = new Thread(w);
        t.start();
    }

    /**
     * Removes from the order's own item list every item whose CadLocPec has situation "S"; items
     * without a CadLocPec stay. Returns ENTREGAR when nothing was removed and
     * ENTREGAR_PARCIALMENTE otherwise.
     */
    public static AcaoRol verificaTipoEntrega(Rol rolAtual) {
        boolean entregaTotal = true;
        Iterator<Item> iterator = rolAtual.getItens().iterator();
        while (iterator.hasNext()){
            Item item = iterator.next();
            if (item.getCadLocPec() != null){
                if (item.getCadLocPec().getSituacao().equals("S")){
                    iterator.remove();
                    entregaTotal = false;
                }
            }
        }
        return (entregaTotal ? AcaoRol.ENTREGAR : AcaoRol.ENTREGAR_PARCIALMENTE);
    }
}
