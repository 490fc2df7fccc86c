/*
 * Lists rols fetched by PreparaRequisicaoRols and acts on a tapped rol according to the AcaoRol
 * passed in the intent: cancel it, alter it, or send it to CheckoutActivity. onCreate starts the
 * request with this activity as its WsInformationEvent listener. onResult hides the wait
 * container, keeps only recent rols when cancelling, and installs the adapter; onError shows a
 * dialog that closes the screen. Cancelling chains three dialogs (confirmation, seller password,
 * reason) before cancelarRol writes the rol through RolDAO and sends a log to the web service on a
 * background thread. getSituacaoAtual gives the situation code used both when cancelling and when
 * opening checkout.
 */
package br.com.tortavio.view.lancamento;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import br.com.tortavio.R;
import br.com.tortavio.adapter.ListaRolAdapter;
import br.com.tortavio.dao.VendedorDAO;
import br.com.tortavio.dao.lavanderia.RolDAO;
import br.com.tortavio.dialog.CustomDialog;
import br.com.tortavio.misc.AcaoRol;
import br.com.tortavio.misc.LogMobilav;
import br.com.tortavio.misc.OpcaoLancto;
import br.com.tortavio.misc.SysPrefs;
import br.com.tortavio.misc.ValidadorDeRol;
import br.com.tortavio.misc.Verificador;
import br.com.tortavio.model.lavanderia.Item;
import br.com.tortavio.model.lavanderia.Rol;
import br.com.tortavio.util.GlobalVariables;
import br.com.tortavio.ws.WsAccess;
import br.com.tortavio.ws.WsInformationEvent;
import br.com.tortavio.ws.lancamento.rols.PreparaRequisicaoRols;
import br.com.tortavio.ws.logs.WsLogMobilav;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ListaRolsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, WsInformationEvent {

    private static final String TAG = "ListaRolsActivity";
    /**
     * Action read from the "acao" extra; it picks the branch in onItemClick and the code returned
     * by getSituacaoAtual.
     */
    private AcaoRol acaoRol;
    /**
     * After onResult this and adapter refer to the same instance; both stay null until the first
     * result arrives.
     */
    private ListaRolAdapter adapterLista;
    private ListaRolAdapter adapter;
    private ViewGroup viewGroup;
    private ListView listView;
    /**
     * Assigned only inside getSituacaoAtual, so cancelarRol calls that method before it reads the
     * device id from here.
     */
    private SysPrefs mPrefs;
    /**
     * Passed to the request and checked in onResult; onCreate sets it to the value of acaoRol on
     * both branches.
     */
    private AcaoRol acaoAtual;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_lista_rols);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            // Colocando o botao home da action bar com botao de navegacao.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }

        setTitle(R.string.title_lista_rols);

        // Progress bar geranciamento.
        viewGroup = findViewById(R.id.container_wait);

        final String codigoLoja = getIntent().getStringExtra("codigoLoja");
        final String codigoFilial = getIntent().getStringExtra("codigoFilial");
        // Defaults to true when the extra is absent; it decides whether the request is keyed by a
        // rol number or by a client code.
        final boolean isRol = getIntent().getBooleanExtra("isRol", true);
        acaoRol = (AcaoRol) getIntent().getSerializableExtra("acao");

        SysPrefs prefs = new SysPrefs(this);

        if (acaoRol == AcaoRol.ALTERAR) {
            acaoAtual = AcaoRol.ALTERAR;
        } else {
            acaoAtual = acaoRol;
        }

        if (isRol) {

            String numRol = getIntent().getStringExtra("numRol");
            // The boolean after the listener mirrors isRol. Results and errors come back through
            // onResult, onError and onStatus on this activity.
            new PreparaRequisicaoRols(this, codigoLoja, codigoFilial, numRol, acaoAtual, this, true, prefs.isTrocaLocalHabilitado());

        } else {

            final String codigoCliente = getIntent().getStringExtra("codigoCliente");
            new PreparaRequisicaoRols(this, codigoLoja, codigoFilial, codigoCliente, acaoAtual, this, false, prefs.isTrocaLocalHabilitado());
        }



        // Mostra o progresso enquanto os rols sao carregados.
        viewGroup.setVisibility(View.VISIBLE);

        listView = findViewById(R.id.lista_rols);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list has no items until onResult sets an adapter, and adapterLista is null until
        // then, so the refresh runs only once rows exist.
        if (listView.getCount() == 0) {
            // Faz nada.
        } else {
            adapterLista.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {

        // adapter is set in onResult, so a tap can only come after results are shown.
        final Rol rol = (Rol) adapter.getItem(position);

        // The validator is used only by the branch for actions other than cancel and alter.
        ValidadorDeRol validador = new ValidadorDeRol(this, rol);

        // The cancel flow needs a valid rol, a "yes" on the confirmation, a correct seller
        // password and then a non-blank reason, in that order.
        if (acaoRol.equals(AcaoRol.CANCELAR)) {

            // Apenas rol valido pode ser cancelado.
            if (rol.rolValido(rol, this)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Cancelar " + rol.getNumRol())
                        .setMessage(R.string.cancelRolTxt)
                        .setCancelable(true)
                        .setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // Pede senha ao vendedor para cancelar rol.
                                final EditText inputSenhaVendedor = new EditText(ListaRolsActivity.this);
                                inputSenhaVendedor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                                AlertDialog.Builder builderSenha = new AlertDialog.Builder(ListaRolsActivity.this);
                                builderSenha.setTitle("Cancelar " + rol.getNumRol())
                                        .setView(inputSenhaVendedor)
                                        .setMessage(getString(R.string.senhaVend) + " " + GlobalVariables.vendedor)
                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {

                                                VendedorDAO vendedorDAO = new VendedorDAO(ListaRolsActivity.this);

                                                // The password is checked against the store and
                                                // branch of the rol being cancelled. The DAO is
                                                // closed on both outcomes.
                                                boolean senhaValida = vendedorDAO.senhaValida(rol.getCodigoLoja(), rol.getCodigoFilial(), inputSenhaVendedor.getText().toString());

                                                if (senhaValida) {
                                                    motivoCancelado(rol);
                                                } else {

                                                    Toast.makeText(ListaRolsActivity.this, R.string.senhaInvalida, Toast.LENGTH_LONG).show();
                                                }

                                                vendedorDAO.close();
                                            }
                                        });

                                builderSenha.create().show();
                            }
                        })
                        .setNegativeButton(R.string.nao, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();

            } else {

                // An invalid rol whose situation is "C" is reported as already cancelled. Any
                // other invalid situation gets the generic position dialog.
                if (rol.getSituacao().equals("C")) {

                    Toast.makeText(this, "Rol " + rol.getNumRol() + " já está cancelado", Toast.LENGTH_SHORT).show();

                } else {

                    createDialogRolPosicaoInvalida();
                }
            }

        } else if (acaoRol.equals(AcaoRol.ALTERAR)) {

            if (rol.rolValido(rol, this)) {
                alterarRol(rol);
            } else {
                createDialogRolNaoAlterar();
            }

        } else {

                // Any other action requires the validator to accept the rol and its status to
                // differ from "E". Partial delivery also needs every item to have a location.
                if (validador.isValidRol(true) && !rol.getStatus().equals("E")) {

                    if (acaoRol.equals(AcaoRol.ENTREGAR_PARCIALMENTE) && !isValidEntregaParcial(rol)) {
                        createDialogRolParcialIncorreto();
                        return;
                    }

                    // The "acao" extra is a boolean true here, while alterarRol puts an AcaoRol
                    // under the same key.
                    Intent it = new Intent();
                    // Eviando a situação selecionada para a tela de summary.
                    it.putExtra("situacao", getSituacaoAtual(rol));
                    it.putExtra("rol", rol);
                    it.putExtra("acao", true);
                    it.setClass(this, CheckoutActivity.class);
                    startActivity(it);

                } else {

                     // Shown when the validator rejects the rol or its status is "E".
                     new CustomDialog().show(getFragmentManager(), null);
                }
        }


    }

    /**
     * Opens LancamentoActivity in alter mode with the rol and its identifiers. The extra keys must
     * match the ones read by that activity.
     */
    private void alterarRol(Rol rol) {

        Intent intent = new Intent(this, LancamentoActivity.class);
        intent.putExtra("rol", rol);
        intent.putExtra("codigoLoja", rol.getCodigoLoja());
        intent.putExtra("codioFilial", rol.getCodigoFilial());
        intent.putExtra("numos", rol.getNumOs());
        intent.putExtra("gerpor", rol.getGerPor());
        intent.putExtra("origem", rol.getOrigem());
        intent.putExtra("acao", AcaoRol.ALTERAR);

        startActivity(intent);
    }

    /**
     * Marks the rol cancelled in memory and then persists it with RolDAO: the cancel call, then
     * the rol, its items and its notes. Any exception skips the toast and the list refresh and
     * only sends an error log.
     */
    private void cancelarRol(Rol rol, String motivo) {

        try {

            RolDAO rolDAO = new RolDAO(this);

            rol.setCancelado(true);
            // With CANCELAR this gives "C" when the rol is in production or local exchange is
            // enabled, and "S/P" otherwise. It also initializes mPrefs, which is read below.
            rol.setSituacao(getSituacaoAtual(rol));
            rol.setMotivoCancelado(motivo);
            rol.setStatus("");
            rol.setOrigem("WEB");
            rol.setDataCancelado(new Date());

            rolDAO.cancelar(rol);
            rolDAO.salvar(rol);
            rolDAO.salvarItensRol(rol);
            rolDAO.salvarNotasRol(rol);
            rolDAO.close();

            // The Rol shown in the list was changed in place, so notifying the adapter is enough
            // to show its new state.
            adapter.notifyDataSetChanged();
            adapterLista.notifyDataSetChanged();

            Toast.makeText(this, "Rol " + rol.getNumRol() + " cancelado!", Toast.LENGTH_SHORT).show();

            // The log text reads, for example, "CANCELAMENTO ROL: 123 - MOTIVO: cliente desistiu",
            // and the user is taken from the rol.
            LogMobilav logMobilav = new LogMobilav(this, rol.getCodigoLoja(), rol.getCodigoFilial(), mPrefs.getDeviceId(), LogMobilav.RotinaMobilav.CANCELAMENTO, String.format("CANCELAMENTO ROL: %s - MOTIVO: %s", rol.getNumRol(), rol.getMotivoCancelado()), rol.getUsuario());
            WsAccess wsAccess = new WsAccess();
            WsLogMobilav wsLogMobilav = new WsLogMobilav(logMobilav, logMobilav.wsInformationEvent);
            // The operation is queued before start(), so it is already present when the WsAccess
            // runnable begins.
            Thread thread = new Thread(wsAccess);
            wsAccess.addOperation(wsLogMobilav);
            thread.start();

        } catch (Exception e) {

            // The error log carries the exception message and an empty user, because the failure
            // may come before the rol is saved.
            LogMobilav logMobilav = new LogMobilav(this, rol.getCodigoLoja(), rol.getCodigoFilial(), mPrefs.getDeviceId(), LogMobilav.RotinaMobilav.CANCELAMENTO, String.format("CANCELAMENTO ROL: %s - ERRO: %s", rol.getNumRol(), e.getMessage()), "");
            WsAccess wsAccess = new WsAccess();
            WsLogMobilav wsLogMobilav = new WsLogMobilav(logMobilav, logMobilav.wsInformationEvent);
            Thread thread = new Thread(wsAccess);
            wsAccess.addOperation(wsLogMobilav);
            thread.start();

        }
    }

    private void motivoCancelado(final Rol rol) {

        // A one-element array lets the anonymous listener store the reason while the local
        // variable itself stays final.
        final String[] motivo = new String[1];
        motivo[0] = "";

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText motivoTxt = new EditText(this);
        builder.setTitle("Motivo");
        builder.setMessage("Qual o motivo do cancelamento do rol " + rol.getNumRol() + " ?");
        builder.setView(motivoTxt);

        builder.setPositiveButton("Cancelar rol " + rol.getNumRol(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // A blank or whitespace-only reason is rejected with a toast. The dialog still
                // closes, because AlertDialog buttons dismiss it, so the user has to restart the
                // cancel flow.
                if (motivoTxt.getText().toString().trim().isEmpty()) {
                    Toast.makeText(ListaRolsActivity.this, "O motivo do cancelamento não pode ser vazio!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The reason is stored untrimmed, and only the emptiness check uses the trimmed
                // text.
                motivo[0] = motivoTxt.getText().toString();
                cancelarRol(rol, motivo[0]);
            }
        });

        builder.setNegativeButton("Voltar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }


    private void createDialogRolPosicaoInvalida() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.situRol)
                .setMessage(R.string.situRolTxt)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });

        // Showing a dialog on a finishing activity would fail to attach to its window, so it is
        // skipped.
        if (!isFinishing())
            builder.show();
    }

    private void createDialogRolNaoAlterar() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.situRol)
                .setMessage(R.string.alterarRolErro)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });

        if (!isFinishing())
            builder.show();
    }

    /**
     * Configura a situacao do rol.
     * @param rol rol.
     * @return situao atual do rol.
     */
    private String getSituacaoAtual(Rol rol) {

        // Example: local exchange enabled with ESTOCAR gives "E". ENTREGAR gives "S" only when
        // Verificador also reports ENTREGAR for the rol, whether or not it is in production. Any
        // unmatched combination falls through to "S/P".
        boolean isProducao = rol.isProducao();

        mPrefs = new SysPrefs(this);
        if (mPrefs.isTrocaLocalHabilitado()) {
            isProducao = true;
        }

        // Configurando a situacao do rol.
        if (isProducao && acaoRol.equals(AcaoRol.ESTOCAR)) {
            return "E";
        } else if (acaoRol.equals(AcaoRol.ENTREGAR) &&
                        Verificador.verificaTipoEntrega(rol).equals(AcaoRol.ENTREGAR)) {
            return "S";
        } else if (isProducao && acaoRol.equals(AcaoRol.CANCELAR)) {
            return "C";
        } else if (isProducao && acaoRol.equals(AcaoRol.ALTERAR)) {
            return "A";
        }

        return "S/P";
    }

    /**
     * Returns false at the first item with a null location. An empty item list passes.
     */
    private boolean isValidEntregaParcial(Rol rol) {

        for(Item item : rol.getItens()) {
            if (item.getCadLocPec() == null) {
                return false;
            }
        }

        return true;
    }

    /**
     * Every menu item, not only home, goes back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    /**
     * Hides the wait container and shows the service message in a plain dialog.
     */
    @Override
    public void onStatus(final String mensagem) {
        viewGroup.setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(mensagem);
        if (!isFinishing())
            builder.show();
    }

    @Override
    public void onCurrentItem(int i) {

    }

    @Override
    public void onTotalItems(int i) {

    }

    /**
     * When cancelling, keeps only rols launched within the store's limit in days. The limit is
     * looked up with the first rol's store and branch. If the list is empty or the lookup throws,
     * the limit stays 0 and only rols launched today are kept.
     */
    @Override
    public <T> void onResult(List<T> list) {

        viewGroup.setVisibility(View.GONE);

        List<T> rols = new ArrayList<>();

        if (acaoAtual == AcaoRol.CANCELAR) {

            int diasCancelaRol = 0;

            try {
                Rol rol = (Rol) list.get(0);
                diasCancelaRol = OpcaoLancto.diasCancelaRol(this, rol.getCodigoLoja(), rol.getCodigoFilial());
            } catch (Exception e) {
                // Nao faz nada, apenas captura o erro.
            }


            for (T t : list) {

                Rol rol = (Rol) t;

                // Both dates are set to midnight so the time of day does not count. Example:
                // launched on the 10th, today the 12th, limit 1: 2 days > 1, so the rol is
                // dropped. toDays truncates partial days.
                Date dataCriacao = getZeroTimeDate(rol.getDataLancamento());

                Calendar dataCriacaoCalendario = Calendar.getInstance();
                dataCriacaoCalendario.setTime(dataCriacao);

                Date dataAtualZero = getZeroTimeDate(Calendar.getInstance().getTime());
                Calendar dataAtualCalendario = Calendar.getInstance();
                dataAtualCalendario.setTime(dataAtualZero);

                long dias = dataAtualCalendario.getTimeInMillis() - dataCriacaoCalendario.getTimeInMillis();

                if (TimeUnit.MILLISECONDS.toDays(dias) <= diasCancelaRol) {
                    rols.add(t);
                }
            }

            // Colocando a lista validada de rols.
            list = rols;
        }

        // After filtering, list is the new ArrayList. Otherwise the cast relies on the request
        // delivering an ArrayList of Rol.
        adapter = new ListaRolAdapter(this, (ArrayList<Rol>) list, false);
        listView.setAdapter(adapter);
        adapterLista = adapter;
    }

    /**
     * Metodo responsavel por retornar a data do do dia das 00:00:00 horas.
     * @param date data.
     * @return data formatada.
     */
    public static Date getZeroTimeDate(Date date) {
        Date res = date;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        res = calendar.getTime();

        return res;
    }

    /**
     * Hides the wait container and shows a dialog whose OK button closes this screen.
     */
    @Override
    public void onError(final Exception e, boolean isAuthAccess) {

        viewGroup.setVisibility(View.GONE);
        e.printStackTrace();
        // Cria um alert informando que nao foi possivel encontrar o rol.
        createRolNaoEncontradoDialog();
    }

    @Override
    public void onConnecting(Class<?> classe) {
        Log.i(TAG, classe.toString());
    }

    public void createRolNaoEncontradoDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.titleDialogRolNaoEncontrado);
        builder.setMessage(R.string.msgDialogRolNaoEncontrado);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
            }
        });

        if (!isFinishing())
            builder.show();
    }

    /**
     * This dialog reuses the not-found title, and its OK button also finishes the activity,
     * closing the list.
     */
    public void createDialogRolParcialIncorreto() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.titleDialogRolNaoEncontrado);
        builder.setMessage(R.string.msgRolParcialIncorreto);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
            }
        });

        if (!isFinishing())
            builder.show();
    }
}
