/*
 * Shows a grid of checkout option buttons for the Rol supplied by the host activity, and binds
 * three text fields (observation, unit, OS/GR number) straight into that Rol. onAttach takes the
 * RolProvider from the host. onActivityCreated then loads the Rol, reads the "situacao" and
 * "acaorol" intent extras, builds the option list and wires up the grid and the text watchers.
 * Each tap goes through onClickItem to a handler that opens the signature screen, the location
 * search, the ticket preview or a time dialog. Results come back through onActivityResult,
 * onRequestPermissionsResult and onResult, which write into the same Rol, while analytics events
 * share the bundle field.
 */
package br.com.tortavio.view.lancamento;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import br.com.tortavio.R;
import br.com.tortavio.adapter.OptionsCheckoutAdapter;
import br.com.tortavio.assinatura.AssinaturaActivity;
import br.com.tortavio.dao.FilialDAO;
import br.com.tortavio.dao.lavanderia.PrazoEntregaDAO;
import br.com.tortavio.dialog.ValorDialog;
import br.com.tortavio.interfaces.OnClickItem;
import br.com.tortavio.interfaces.RolProvider;
import br.com.tortavio.misc.AcaoRol;
import br.com.tortavio.misc.EtapaRol;
import br.com.tortavio.misc.TortavioUtil;
import br.com.tortavio.misc.OpcaoLancto;
import br.com.tortavio.misc.OptionsCheckout;
import br.com.tortavio.misc.Verificador;
import br.com.tortavio.model.Filial;
import br.com.tortavio.model.lavanderia.PrazoEntrega;
import br.com.tortavio.model.lavanderia.Rol;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang.WordUtils;

public class CheckoutOptionsFragment extends Fragment implements ValorDialog.ValorResult, OnClickItem {

    /**
     * Request code for the signature screen, matched in onActivityResult.
     */
    private final int REQUEST_ASSINATURA = 100; //Assinatura
    /**
     * Request code for the location search. The permission request also uses the literal 200, but
     * it arrives through onRequestPermissionsResult, so the two never meet in the same callback.
     */
    private final int REQUEST_LOCAL = 200; //Local

    private TextInputEditText inputObs, inputUnidade, inputOSGR;
    private RecyclerView recyclerView;
    /**
     * Set in onAttach by casting the host context, so the host must implement RolProvider or the
     * cast throws ClassCastException.
     */
    private RolProvider provider;
    private Context context;
    /**
     * Object returned by provider.getRol(); every setter call in this class writes into it.
     */
    private Rol rol;
    private AcaoRol ac;

    /**
     * Analytics parameters shared by the handlers. Each text watcher replaces it, so a later
     * button tap adds its ITEM_ID to whichever bundle was created last.
     */
    private Bundle bundle;
    private FirebaseAnalytics analytics;

    /**
     * Situation code from the intent; only "E" adds the LOCAL button.
     */
    private String situacaoRol;
    /**
     * Its order matches the adapter positions that onClickItem receives.
     */
    private List<OptionsCheckout> checkouts;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for analytics, DAOs and the dialog, which need a Context outside the lifecycle
        // calls.
        this.context = context;
        provider = (RolProvider) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checkout_options, container, false);

        recyclerView = view.findViewById(R.id.listBotoes);
        inputObs = view.findViewById(R.id.inputObs);
        inputOSGR = view.findViewById(R.id.inputOsGr);
        inputUnidade = view.findViewById(R.id.inputUnidade);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // init analytics
        analytics = FirebaseAnalytics.getInstance(context.getApplicationContext());

        // The Rol is dereferenced without checks below, so the provider must already hold a
        // non-null Rol with non-null observation, unit and GR values.
        rol = provider.getRol();

        if (getActivity() != null) {
            situacaoRol = (String) getActivity().getIntent().getSerializableExtra("situacao");
        }

        ac = (AcaoRol) getActivity().getIntent().getSerializableExtra("acaorol");

        bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "tela_pagamento");

        // Must run after rol and situacaoRol are set, because geraBotoes reads both.
        checkouts = geraBotoes();

        OptionsCheckoutAdapter adapter = new OptionsCheckoutAdapter(getActivity(), checkouts, this);
        // Column count is 2 in portrait. In landscape it is one column per option, so 3 options
        // give 3 columns in one row. An empty list keeps 2, because a span count of 0 is not
        // allowed.
        int value = 2;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (checkouts.size() > 0) {
                value = checkouts.size();
            }
        }
        GridLayoutManager mgr = new GridLayoutManager(getActivity(), value);
        recyclerView.setLayoutManager(mgr);
        recyclerView.setAdapter(adapter);

        // Fields are filled before their watchers are added, so this initial setText neither
        // writes back to the Rol nor logs an event.
        if (!rol.getObservacao().isEmpty()) {
            inputObs.setText(rol.getObservacao());
        }

        inputObs.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every edit, storing the trimmed text and logging one analytics event per
                // change.
                rol.setObservacao(editable.toString().trim());

                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "tela_pagamento");
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "edtObservacao");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        });

        if (!rol.getUnidade().isEmpty()) {
            inputUnidade.setText(rol.getUnidade());
        }

        inputUnidade.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same pattern as the observation field: trimmed text goes into the Rol, then an
                // event tagged edtUnidade is logged.
                rol.setUnidade(editable.toString().trim());

                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "tela_pagamento");
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "edtUnidade");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        });

        if (!rol.getNumGr().isEmpty()) {
            inputOSGR.setText(rol.getNumGr());
        }

        inputOSGR.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same pattern for the OS/GR number, tagged edtOsGr.
                rol.setNumGr(editable.toString().trim());

                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "tela_pagamento");
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "edtOsGr");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        });
    }

    /**
     * Insertion order sets display order: delivery time, signature, ticket, location. Delivery
     * time needs !isEntrega() and ticket needs isEntrega(), so at most one of those two appears.
     */
    private List<OptionsCheckout> geraBotoes() {
        List<OptionsCheckout> list = new ArrayList<>();

        //Botão PrazoEntrega
        if (OpcaoLancto.pedePrazo(getContext(), rol.getCodigoLoja(), rol.getCodigoFilial())) {
            // The delivery-time button needs the store setting from OpcaoLancto, a non-entrega Rol
            // and a prazo already set on it.
            if (!rol.isEntrega()) {
                if (rol.getPrazoEntrega() != null) {
                    list.add(OptionsCheckout.HORARIO_ENTREGA);

                }
            }
        }

        //Botão Assinatura
        if (OpcaoLancto.habilitaAssinatura(getContext(), rol.getCodigoLoja(), rol.getCodigoFilial())) {
            list.add(OptionsCheckout.ASSINATURA);
        }

        //Botão Ticket
        if (rol.isEntrega()) {
            list.add(OptionsCheckout.TICKET);
        }

        //Botão Local
        if (situacaoRol != null) {
            if (situacaoRol.equals("E")) {
                list.add(OptionsCheckout.LOCAL);
            }
        }

        return list;
    }

    /**
     * Opens the location search with an empty query and the Filial loaded for the Rol's store and
     * branch. The DAO is closed before launch, and the choice returns under REQUEST_LOCAL.
     */
    private void btnLocalClick() {
        Intent intent = new Intent(getContext(), LocalSearchActivity.class);
        intent.setAction(Intent.ACTION_SEARCH);
        intent.putExtra(SearchManager.QUERY, "");
        FilialDAO dao = new FilialDAO(getActivity());
        Filial f = dao.carregar(rol.getCodigoLoja(), rol.getCodigoFilial());
        dao.close();
        intent.putExtra("filial", f);
        startActivityForResult(intent, REQUEST_LOCAL);
    }

    /**
     * Needs WRITE_EXTERNAL_STORAGE. Without it, the permission is requested on API 23 and up, and
     * a grant re-enters this method from onRequestPermissionsResult. Below API 23 nothing is
     * requested.
     */
    private void btnAssinaturaClick() {
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "btnPagamento");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        if (Verificador.verificaPermissao(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Intent intent = new Intent();
            intent.setClass(context, AssinaturaActivity.class);
            //Enviando nome do cliente
            intent.putExtra(AssinaturaActivity.CLIENTE, WordUtils.capitalizeFully(
                    rol.getCliente(getContext()).getNome()));
            //Enviando nome Arquivo
            String nomeArquivo = rol.getCliente(getContext()).getCodigo().concat("-").concat(TortavioUtil.getCodAp(getActivity()))
                    .concat(String.valueOf(rol.getNumOs())).concat("-").concat(rol.getGerPor()).concat("-")
                    .concat(rol.getOrigem());
            intent.putExtra(AssinaturaActivity.NOMEARQUIVO, nomeArquivo);
            //Enviando o tipo para a exibição da lista de Os ou Rol
            if (rol.isEntrega()) {
                intent.putExtra(AssinaturaActivity.TIPO, "Rol: ");
                intent.putExtra(AssinaturaActivity.NUMOSROL, String.valueOf(rol.getNumRol()));
            } else {
                intent.putExtra(AssinaturaActivity.TIPO, "OS: ");
                intent.putExtra(AssinaturaActivity.NUMOSROL, String.valueOf(rol.getNumOs()));
            }
            startActivityForResult(intent, REQUEST_ASSINATURA);
        } else {
            //Método para pedir permissão
            if (getActivity() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
            }
        }
    }

    /**
     * Pre-fills the dialog with the hour and minute of the Rol's current delivery date; the chosen
     * time arrives in onResult.
     */
    private void btnHoraEntregaClick() {
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "btnHorario");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        Calendar c = Calendar.getInstance();
        c.setTime(rol.getDataEntrega());
        int hora = c.get(Calendar.HOUR_OF_DAY);
        int minuto = c.get(Calendar.MINUTE);

        // This local bundle shadows the analytics field and carries only hora and minuto to the
        // dialog.
        Bundle bundle = new Bundle();
        bundle.putInt("hora", hora);
        bundle.putInt("minuto", minuto);

        new ValorDialog(context, EtapaRol.PrazoEntrega, this, bundle).show();
    }

    /**
     * Started without a result, so nothing returns to this fragment. The event is logged after the
     * launch.
     */
    private void btnTicketClick() {
        Intent intent = new Intent(getActivity(), PrevisaoTicketActivity.class);
        intent.putExtra("rol", rol);
        startActivity(intent);

        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "btnTicket");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On success, stores the device path from "Assinatura" and builds the remote path from
        // store, branch and "Nome". For example, store 1, branch 2 and Nome "f.png" give
        // "Assinatura/1/2/f.png".
        if (requestCode == REQUEST_ASSINATURA) {
            if (resultCode == Activity.RESULT_OK) {
                String caminhoDevice = data.getStringExtra("Assinatura");
                String caminhoAWS = "Assinatura/" + rol.getCodigoLoja() + "/" +
                        rol.getCodigoFilial() + "/" + data.getStringExtra("Nome");
                rol.setCaminhoDevice(caminhoDevice);
                rol.setCaminhoAWS(caminhoAWS);
            }
        } else if (requestCode == REQUEST_LOCAL) {
            if (resultCode == Activity.RESULT_OK) {
                // Stores the chosen location's description and code on the Rol, then confirms with
                // a toast.
                String localFilial = data.getStringExtra("descricao");
                String localFilialNum = data.getStringExtra("local");
                rol.setDesLoc(localFilial);
                rol.setCodLoc(localFilialNum);
                Toast.makeText(getActivity(), getString(R.string.adicionado), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClickItem(int position) {
        // The position indexes the same list that was given to the adapter, so the two must stay
        // in step.
        OptionsCheckout item = checkouts.get(position);
        switch (item) {

            case ASSINATURA:
                btnAssinaturaClick();
                break;

            case LOCAL:
                btnLocalClick();
                break;

            case TICKET:
                btnTicketClick();
                break;

            case HORARIO_ENTREGA:
                btnHoraEntregaClick();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 200 is the code used in btnAssinaturaClick. A grant retries the signature flow, and
            // a denial shows nothing. Any other request code shows the file-permission toast.
            case 200:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    btnAssinaturaClick();
                }
                break;
            default:
                Toast.makeText(getActivity(), R.string.permissao_arquivo, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    //ValorDialog retorna aqui
    @Override
    public void onResult(EtapaRol etapaRol, int resultCode, @Nullable Bundle bundle) {
        // Only OK results for the PrazoEntrega step change the Rol; other steps and cancellations
        // are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (etapaRol.equals(EtapaRol.PrazoEntrega)) {
                int hora1 = bundle.getInt("hora");
                int minuto1 = bundle.getInt("minuto");

                PrazoEntregaDAO dao = new PrazoEntregaDAO(getContext());
                // The delivery day comes from the stored PrazoEntrega record for the store,
                // branch, price table and prazo, not from the Rol's current date.
                PrazoEntrega p = dao.carregar(rol.getCodigoLoja(), rol.getCodigoFilial(),
                        rol.getTabelaPreco(), rol.getPrazoEntrega());
                dao.close();
                if (p != null) {
                    Calendar c = Calendar.getInstance();
                    c.setTime(p.getDataEntrega());
                    // Only the hour and minute are replaced, and the record's seconds are kept. A
                    // record at day D 00:00 with a dialog choice of 14:30 becomes day D 14:30.
                    c.set(Calendar.HOUR_OF_DAY, hora1);
                    c.set(Calendar.MINUTE, minuto1);
                    rol.setDataEntrega(c.getTime());
                    rol.setHorarioDeEntregaAlterado();
                }
                // Shown even when no record was found and the date stayed unchanged.
                Toast.makeText(getActivity(), R.string.adicionado, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
