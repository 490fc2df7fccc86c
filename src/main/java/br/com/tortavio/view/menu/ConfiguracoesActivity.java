/*
 * Lets the user change app preferences and run maintenance tasks from one screen. Each switch
 * writes its new state straight to SysPrefs, and the default DDD is saved only when its lock
 * button is long-pressed. Tapping a row starts one of four actions: exporting the database file,
 * picking a branch to fetch tapes by weekday, opening the login settings, or marking rols for
 * resend within a date range. The date range uses two pickers in sequence: onDateSet stores the
 * start date and opens the end picker, whose listener stores the end date and calls limpaRols. The
 * tape request runs on a background thread kept in thread, and the progress container form is
 * visible while it runs.
 */
package br.com.tortavio.view.menu;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.com.tortavio.R;
import br.com.tortavio.dao.FilialDAO;
import br.com.tortavio.dao.lavanderia.RolDAO;
import br.com.tortavio.misc.SysPrefs;
import br.com.tortavio.misc.Verificador;
import br.com.tortavio.model.Filial;
import br.com.tortavio.model.lavanderia.Fita;
import br.com.tortavio.util.DateUtil;
import br.com.tortavio.view.lancamento.LoginConfiguracoes;
import br.com.tortavio.ws.WsAccess;
import br.com.tortavio.ws.WsInformationEvent;
import br.com.tortavio.ws.lavanderia.WsListaFitasPorDiaSemana;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ConfiguracoesActivity extends AppCompatActivity implements View.OnLongClickListener,
        View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * Most recent background thread started by requisitarFitasPorDiasSemana; the onError callback
     * interrupts it.
     */
    private Thread thread;

    private EditText edtDDD;
    private SysPrefs prefs;
    /**
     * Whether the DDD field is unlocked for editing; only onLongClick toggles it.
     */
    private boolean liberado;
    private ImageButton btnLiberar;
    /**
     * Branch last tapped in the branch dialog, passed on to the tape request.
     */
    private Filial filial;
    /**
     * Progress container shown while the tape request runs; each callback that ends the request
     * hides it again.
     */
    private ViewGroup form;
    /**
     * Upper bound of the resend range, always 23:59:59.000 of the chosen day; set just before
     * limpaRols reads it.
     */
    private Date dataFinal;
    /**
     * Lower bound of the resend range, always 00:00:00.000 of the chosen day; set by onDateSet
     * before the end picker opens.
     */
    private Date dataInicial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracoes);
        setSupportActionBar(findViewById(R.id.toolbar));
        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }

        prefs = new SysPrefs(this);

        SwitchCompat switchCompatEstacaoNoCelular = findViewById(R.id.switch_estacao_celular);
        // The stored value is applied before the listener is attached, so this initial setChecked
        // does not trigger a write back to prefs.
        switchCompatEstacaoNoCelular.setChecked(prefs.getEstacaoNoCelular());
        switchCompatEstacaoNoCelular.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.setEstacaoNoCelular(isChecked);
            }
        });

        final SwitchCompat switchValorUnitario = findViewById(R.id.switch_valor_unitario);
        switchValorUnitario.setChecked(prefs.getMostrarValorUnitario());
        switchValorUnitario.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                prefs.setMostrarValorUnitario(checked);
            }
        });

        final SwitchCompat switchDescricaoServico = findViewById(R.id.switch_descricao_servico);
        switchDescricaoServico.setChecked(prefs.isDescricaoServicoHabilitado());
        switchDescricaoServico.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.habilitaDescricaoServico(isChecked);
            }
        });

        final SwitchCompat switchWhatsApp = findViewById(R.id.switch_whatsapp);
        switchWhatsApp.setChecked(prefs.isCompartilhamentoWhatsAppHabilitado());
        switchWhatsApp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.habilitaCompartilhamentoWhatsApp(isChecked);
            }
        });

        final SwitchCompat switchTrocaLocal = findViewById(R.id.switch_troca_local);
        switchTrocaLocal.setChecked(prefs.isTrocaLocalHabilitado());
        switchTrocaLocal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.habilitaTrocaLocal(isChecked);
            }
        });

        setTitle(R.string.configuracoes);

        form = findViewById(R.id.container);
        final ProgressBar bar = findViewById(R.id.progressbar);

        // Before Lollipop the progress spinner's drawable is wrapped with DrawableCompat to tint
        // it with the primary colour.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            Drawable wrapDrawable = DrawableCompat.wrap(bar.getIndeterminateDrawable());
            DrawableCompat.setTint(wrapDrawable,ContextCompat.getColor(this, R.color.primary));
            bar.setIndeterminateDrawable(DrawableCompat.unwrap(wrapDrawable));
        }

        edtDDD = findViewById(R.id.edtDDD);
        btnLiberar = findViewById(R.id.btn_liberar);
        btnLiberar.setOnLongClickListener(this);
        btnLiberar.setOnClickListener(this);

        liberado = false;

        // A stored value of 0 means no default DDD, so the field stays empty; onLongClick saves 0
        // when the field is left blank.
        int ddd = prefs.getDDDPadrao();
        if (ddd != 0){
            edtDDD.setText(String.valueOf(ddd));
        }

        ViewGroup exportaBase = findViewById(R.id.view_exporta_base);
        exportaBase.setOnClickListener(this);

        ViewGroup fitas = findViewById(R.id.view_fitas);
        fitas.setOnClickListener(this);

        ViewGroup loginconfig = findViewById(R.id.login_config);
        loginconfig.setOnClickListener(this);

        ViewGroup limparRols = findViewById(R.id.reenvio_rols_btn);
        limparRols.setOnClickListener(this);
    }

    /**
     * Copies the database file "DroidLav" byte for byte into Download/backupMobiLav.txt. Without
     * write permission it requests it with code 100 on Android M and later, and
     * onRequestPermissionsResult calls this method again once permission is granted. On older
     * versions without permission, or when the folder is not writable or the database is missing,
     * it does nothing and shows no message.
     */
    public void exportDatabse()
    {
        if (Verificador.verificaPermissao(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {

            try {
                File sd = Environment.getExternalStoragePublicDirectory("Download");

                if (sd.canWrite()) {
                    File currentDB = getDatabasePath("DroidLav");
                    File backupDB = new File(sd, "backupMobiLav.txt");

                    if (currentDB.exists()) {
                        // The nested finally blocks close src even when opening dst fails, and
                        // close dst even when closing src throws.
                        FileChannel src = new FileInputStream(currentDB).getChannel();
                        FileChannel dst = null;
                        try {
                            dst = new FileOutputStream(backupDB).getChannel();
                            // Copies src.size() bytes starting at position 0. FileOutputStream
                            // opened without append replaces any earlier backup.
                            dst.transferFrom(src, 0, src.size());
                        } finally {
                            try {
                                src.close();
                            } finally {
                                if (dst != null) dst.close();
                            }
                        }

                        Toast.makeText(this, "Backup realizado com sucesso!", Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception e) {
                // Any failure during the copy, including I/O and security errors, is shown to the
                // user as its exception message.
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            }
        }
    }

    /**
     * The first long press unlocks the DDD field and makes it editable. The next long press locks
     * it, hides the keyboard and saves the text as an int: for example, "11" is stored as 11 and
     * an empty field is stored as 0.
     */
    @Override
    public boolean onLongClick(View v) {

        switch (v.getId()) {
            case R.id.btn_liberar:
                if (!liberado) {
                    btnLiberar.setImageResource(R.mipmap.ic_unlock);
                    liberado = true;
                    edtDDD.setFocusableInTouchMode(true);
                } else {
                    btnLiberar.setImageResource(R.mipmap.ic_lock);
                    liberado = false;
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(edtDDD.getWindowToken(), 0);
                    }
                    edtDDD.setFocusable(false);
                    String view = edtDDD.getText().toString();
                    if (!view.isEmpty()) {
                        int ddd = Integer.parseInt(view);
                        prefs.setDDDPadrao(ddd);
                    } else {
                        prefs.setDDDPadrao(0);
                    }
                    Toast.makeText(this, R.string.finalizado, Toast.LENGTH_SHORT).show();
                }
                break;
        }
        // Returning true consumes the long press, so onClick does not also run for the same touch.
        return true;
    }

    @Override
    public void onClick(View v) {
        // A short tap on the lock button only shows a hint about holding it; it never changes the
        // lock.
        switch (v.getId()) {
            case R.id.btn_liberar:
                if (!liberado) Toast.makeText(this, R.string.segurar_desbloquear , Toast.LENGTH_SHORT).show();
                else Toast.makeText(this, R.string.segurar_confirmacao , Toast.LENGTH_SHORT).show();
                break;
            case R.id.view_exporta_base:
                exportDatabse();
                break;
            case R.id.view_fitas:
                FilialDAO dao = new FilialDAO(this);
                // The branch dialog opens only when listar returns a list. A non-null but empty
                // list still opens a dialog with no items.
                if (dao.listar() != null) { createFilialDialog(); }
                else { Toast.makeText(this,R.string.sem_filial, Toast.LENGTH_LONG).show();}
                dao.close();
                break;
            case R.id.login_config: {
                startActivity(new Intent(this, LoginConfiguracoes.class));
            } break;
            case R.id.reenvio_rols_btn: {
                criaDatepickerDialog();
            } break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow acts as back, and every item is reported as handled.
        if(item.getItemId() == android.R.id.home) onBackPressed();

        return true;
    }

    /**
     * First of the two resend pickers, preset to today. The activity itself is the listener, so a
     * chosen date goes to onDateSet.
     */
    private void criaDatepickerDialog() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, this, year, month, day);
        datePickerDialog.show();
    }

    private void criaDatepickerDialogFinal() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Second picker. Its time is set to 23:59:59.000 so the chosen end day is fully included:
        // start day D and end day E cover D 00:00:00.000 through E 23:59:59.000. Cancelling this
        // picker leaves dataInicial set and never calls limpaRols.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, dayOfMonth);
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.set(Calendar.SECOND, 59);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.HOUR_OF_DAY, 23);

                dataFinal = calendar.getTime();
                limpaRols();
            }
        },year, month, day);

        datePickerDialog.show();
    }

    /**
     * Passes both range bounds to RolDAO.setReenvio as ISO 8601 strings. It is reached only after
     * both pickers, so both dates are already set, but the code never checks that the start is not
     * later than the end.
     */
    private void limpaRols() {
        RolDAO dao = new RolDAO(this);
        dao.setReenvio(DateUtil.toISO8601(dataInicial), DateUtil.toISO8601(dataFinal));
        dao.close();
    }

    /**
     * Names are built in the same order as filiais, so the tapped index maps straight back to its
     * branch. Passing -1 preselects no item, and a tap starts the request at once and closes the
     * dialog.
     */
    private void createFilialDialog() {
        FilialDAO dao = new FilialDAO(this);
        final ArrayList<Filial> filiais = dao.listar();
        dao.close();
        CharSequence[] names = new CharSequence[filiais.size()];
        for (int i = 0; i < filiais.size(); i++) {
            Filial filial = filiais.get(i);
            names[i] = filial.getNome();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Selecione a Filial");
        builder.setSingleChoiceItems(names, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                filial = filiais.get(which);
                requisitarFitasPorDiasSemana(filial);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Wraps the branch in a WsListaFitasPorDiaSemana operation, runs it through WsAccess on a new
     * thread stored in thread, and shows form while it runs. Each callback that ends the request
     * hides form and then shows a result screen, a message or an error.
     */
    private void requisitarFitasPorDiasSemana(Filial mFilial) {
        WsListaFitasPorDiaSemana fitasPorDiaSemana = new WsListaFitasPorDiaSemana(this, new WsInformationEvent() {
            @Override
            public void onTotalItems(int max) {}

            @Override
            public void onCurrentItem(int current) {}

            @Override
            public void onStatus(String status) {
                form.setVisibility(View.GONE);
                AlertDialog.Builder builder = new AlertDialog.Builder(ConfiguracoesActivity.this);
                builder.setMessage(status);
                builder.show();
            }

            @Override
            public <T> void onResult(List<T> list) {
                form.setVisibility(View.GONE);
                // A null or empty result gives a toast. Otherwise the list travels as a
                // Serializable under "Fitas" inside the "Bundle" extra, which are the keys
                // FitasPorDiaActivity reads.
                ArrayList<Fita> fitas = (ArrayList<Fita>) list;
                if (fitas != null && fitas.size() > 0) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Fitas", fitas);
                    intent.putExtra("Bundle", bundle);
                    intent.setClass(ConfiguracoesActivity.this, FitasPorDiaActivity.class);
                    startActivity(intent);
                }else{
                    Toast.makeText(ConfiguracoesActivity.this, "Nenhuma fita cadastrada", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception e, boolean isSocket) {
                form.setVisibility(View.GONE);
                // Interrupts the request thread stored in the field before reporting the
                // connection error.
                thread.interrupt();
                Log.e("FITAS POR DIA DA SEMANA", String.valueOf(e.getMessage()));
                createDialog(getResources().getString(R.string.erro_conectar_servidor));
            }

            @Override
            public void onConnecting(Class<?> clazz) {}
        }, mFilial);

        final WsAccess access = new WsAccess();
        access.addOperation(fitasPorDiaSemana);
        thread = new Thread(access);
        thread.start();
        form.setVisibility(View.VISIBLE);
    }

    /**
     * Shows an error dialog with a fixed title and an OK button that only closes it.
     */
    private void createDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.titleDialogRolNaoEncontrado);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 100 is the request sent by exportDatabse. A grant runs the export again, and a
        // denial or an empty result explains why the file permission is needed.
        switch (requestCode) {
            case 100:
                // If request is cancelled, the result arrays are empty.
                // Verifica se permissao foi concedida
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permissao em tempo de execucao concedida
                    exportDatabse();
                } else {
                    // Permissao negada
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.atencao);
                    builder.setMessage(R.string.permissao_arquivo);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();

                }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Listener for the first picker. It stores midnight (00:00:00.000) of the chosen day as the
     * range start, then opens the end picker.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);

        dataInicial = calendar.getTime();
        criaDatepickerDialogFinal();
    }
}
