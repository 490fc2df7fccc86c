/*
 * Shows the items of the current Rol in a RecyclerView and lets the user edit, select or remove
 * them while keeping the subtotal text up to date. onAttach takes the host activity as both
 * RolProvider and OnRemoveItem. onActivityCreated reads the intent extras, picks one of three
 * adapters and calls atualizarValores. Click handlers then either open showPopupDialog or toggle
 * selection in S/P mode. Edits end in atualizarValores, which refreshes the adapter chosen earlier
 * and recalculates the Rol's totals. The fragment stays on the EventBus from onCreate to
 * onDestroy, so scanner results can reach the identification dialog.
 */
package br.com.tortavio.view.lancamento;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import br.com.tortavio.R;
import br.com.tortavio.adapter.lcto.ExpandableItemAdapter;
import br.com.tortavio.adapter.lcto.ItemAdapter;
import br.com.tortavio.adapter.pacote.ItensPacoteAdapter;
import br.com.tortavio.dialog.ValorDialog;
import br.com.tortavio.dialog.ValorDialog.ValorResult;
import br.com.tortavio.event.ActivityResultEvent;
import br.com.tortavio.interfaces.OnClickItem;
import br.com.tortavio.interfaces.OnLongClickItem;
import br.com.tortavio.interfaces.OnRemoveItem;
import br.com.tortavio.interfaces.RolProvider;
import br.com.tortavio.misc.AcaoRol;
import br.com.tortavio.misc.EtapaRol;
import br.com.tortavio.misc.LogMobilav;
import br.com.tortavio.misc.OpcaoLancto;
import br.com.tortavio.misc.SysPrefs;
import br.com.tortavio.model.lavanderia.Item;
import br.com.tortavio.model.lavanderia.Rol;
import br.com.tortavio.model.lavanderia.TipoControle;
import br.com.tortavio.ws.WsAccess;
import br.com.tortavio.ws.logs.WsLogMobilav;

import com.bignerdranch.expandablerecyclerview.Model.ParentObject;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class CheckoutItensFragment extends Fragment implements OnClickItem,
        OnLongClickItem {

    /**
     * The order being edited, taken from the RolProvider in onActivityCreated; the handlers read
     * and change its items directly.
     */
    private Rol rol;
    /**
     * Only one of these three adapters is created, using the same rule atualizarValores uses to
     * choose which one to notify; the other two stay null.
     */
    private ItemAdapter itemAdapter;
    private ItensPacoteAdapter itemPacoteAdapter;
    private ExpandableItemAdapter expandableAdapter;
    private TextView txtSubTotal;
    /**
     * Items checked in S/P mode. The list survives recreation through onSaveInstanceState under
     * the key selecao and is shared with the S/P ItemAdapter.
     */
    private List<Item> selecao;
    /**
     * The acao intent extra, false when absent. When true, taps toggle selection instead of
     * opening the item menu, unless ac is ALTERAR.
     */
    private boolean acao;
    /**
     * The situacao extra, set to an empty string when absent so the equals calls below cannot meet
     * null; the value S/P turns on selection mode.
     */
    private String situacao;
    /**
     * AcaoRol from the acaorol extra; may be null. ALTERAR makes every tap open the menu, and that
     * menu then offers only removal.
     */
    private AcaoRol ac;

    private Context context;
    private RolProvider provider;
    private OnRemoveItem removeItem;
    private NumberFormat format;

    /**
     * Kept so a scanned barcode arriving through the EventBus can be written into the open
     * identification dialog.
     */
    private ValorDialog mValorDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host activity must implement both RolProvider and OnRemoveItem, otherwise these
        // casts throw ClassCastException on attach.
        provider = (RolProvider) context;
        removeItem = (OnRemoveItem) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onActivityResultEvent receives scanner
        // results for the fragment's whole lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_checkout_itens, container,
                false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Currency format for the default locale, used only when the subtotal shows the Rol's
        // total value.
        format = NumberFormat.getCurrencyInstance();

        if (getActivity() != null) {
            acao = getActivity().getIntent().getBooleanExtra("acao", false);
            situacao = getActivity().getIntent()
                    .getStringExtra("situacao");
            ac = (AcaoRol) getActivity().getIntent()
                    .getSerializableExtra("acaorol");

            if (situacao == null)
                situacao = "";

            // Views are looked up through the activity, not the fragment's own view, so they must
            // already be reachable in the activity's hierarchy when this runs.
            txtSubTotal = (TextView) getActivity().findViewById(R.id.subTotal);

            RecyclerView listItens = (RecyclerView) getActivity().findViewById(R.id.listItens);
            listItens.setLayoutManager(new LinearLayoutManager(getActivity()));

            // Items are read once from the Rol and handed to the chosen adapter; later edits
            // appear only through notifyDataSetChanged.
            rol = provider.getRol();

            ArrayList<Item> itens = rol.getItens();

            selecao = new ArrayList<>();
            // Restores the S/P selection after recreation; on a fresh start selecao stays an empty
            // list.
            if (savedInstanceState != null) {
                if (savedInstanceState.getSerializable("selecao") != null) {
                    selecao = (List<Item>) savedInstanceState
                            .getSerializable("selecao");
                }
            }

            SysPrefs prefs = new SysPrefs(getActivity());
            // Adapter choice: the expandable adapter when service descriptions are enabled and the
            // mode is not S/P. Otherwise the plain ItemAdapter is used when the Rol has no package
            // and is not a package-purchase entry, and the package adapter in the remaining cases.
            // For example, S/P mode with no package picks ItemAdapter.
            if (prefs.isDescricaoServicoHabilitado() && !situacao.equals("S/P")){
                // getObjectsFrom attaches each item's services as its children before the list
                // reaches the expandable adapter.
                expandableAdapter = new ExpandableItemAdapter(getActivity(), getObjectsFrom(itens), this);
                expandableAdapter.setParentClickableViewAnimationDefaultDuration();
                expandableAdapter.setParentAndIconExpandOnClick(true);
                listItens.setAdapter(expandableAdapter);
            } else if(!rol.contemPacote() && !rol.isCompraLancPacote()) {
                itemAdapter = new ItemAdapter(getActivity(), itens, this, this);
                if (situacao != null) {
                    if (situacao.equals("S/P")) {
                        // In S/P mode the adapter also gets selecao and situacao so it can render
                        // the checked items; onClickItem changes that same list instance.
                        itemAdapter = new ItemAdapter(getActivity(), itens, selecao,
                                situacao, this, this);
                    }
                }
                listItens.setAdapter(itemAdapter);
            } else {
                itemPacoteAdapter = new ItensPacoteAdapter(getActivity(),
                        rol.getItens(), this, this);
                listItens.setAdapter(itemPacoteAdapter);
            }

            // First refresh, so the subtotal and totals are correct before any interaction.
            atualizarValores();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The cast relies on selecao being a Serializable list, as the ArrayList created in
        // onActivityCreated is.
        outState.putSerializable("selecao", (Serializable) selecao);

        super.onSaveInstanceState(outState);
    }

    /**
     * Routing: with ac set to ALTERAR, or when acao is false, a tap opens the item menu. With acao
     * true, only S/P mode reacts, by toggling the item; any other situacao does nothing.
     */
    @Override
    public void onClickItem(final int posicao) {

        if (ac != null) {
            if (ac.equals(AcaoRol.ALTERAR)) {
                showPopupDialog(rol.getItens().get(posicao));
                return;
            }
        }

        if (!acao) {
            showPopupDialog(rol.getItens().get(posicao));
        } else {

            if (situacao.equals("S/P")) {

                final Item item = rol.getItens().get(posicao);

                // Toggling also sets or clears the item's location mark: S when checked, null when
                // unchecked.
                if (selecao.contains(item)) {
                    selecao.remove(item);
                    item.novoCadLocPec(null);
                } else {
                    selecao.add(item);
                    item.novoCadLocPec("S");
                }

                // Once every item is checked, the Rol's posicao becomes S/S; otherwise it goes
                // back to situacao, which is S/P here. For example, 3 of 3 checked gives S/S, and
                // unchecking one gives S/P again.
                if (rol.getItens().size() == selecao.size()) {
                    rol.setPosicao("S/S");
                } else {
                    rol.setPosicao(situacao);
                }

                // Only the list adapters are notified, because the expandable adapter is never
                // created in S/P mode.
                if (itemAdapter != null) {
                    itemAdapter.notifyDataSetChanged();
                } else if (itemPacoteAdapter != null) {
                    itemPacoteAdapter.notifyDataSetChanged();
                }

            }
        }
    }

    /**
     * A long press opens the menu when acao is false, or when acao is true only under ALTERAR.
     * Unlike onClickItem, it never toggles selection.
     */
    @Override
    public void onLonClickItem(int posicao) {
        if (!acao)
            showPopupDialog(rol.getItens().get(posicao));
        else {
            if (ac == AcaoRol.ALTERAR) {
                showPopupDialog(rol.getItens().get(posicao));
            }
        }
    }

    /**
     * Builds the item menu. Outside ALTERAR, an item without a package gets quantity,
     * identification, observation and remove options, while a package item only gets a toast.
     * Under ALTERAR the menu offers removal alone.
     */
    private void showPopupDialog(final Item item) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (ac != AcaoRol.ALTERAR) {

            if(item.getPacote() == null) {
                String[] lista = new String[]{getString(R.string.quantidade),
                        getString(R.string.identificacao),
                        getString(R.string.observacao),
                        getString(R.string.remover)};

                builder.setTitle(R.string.item).setItems(lista,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // which is the index into lista, so these case numbers must match
                                // the order of that array.
                                switch (which) {
                                    case 0:
                                        // alterar quantidade
                                        if (!rol.isCompraLancPacote()) {
                                            Bundle args = new Bundle();
                                            args.putInt("tipoControle",
                                                    item.getProduto(getContext()).getTipoControle().ordinal());
                                            args.putDouble("pesometro",
                                                    item.getPeso());
                                            args.putInt("quantidade",
                                                    item.getQuantidade());

                                            ValorDialog
                                                    .CreateQuantidadeDialog(
                                                            getActivity(),
                                                            args,
                                                            new ValorResult() {

                                                                @Override
                                                                public void onResult(
                                                                        EtapaRol etapa,
                                                                        int resultCode,
                                                                        Bundle b) {

                                                                    // A cancelled dialog leaves the item unchanged and
                                                                    // skips the refresh.
                                                                    if (resultCode == Activity.RESULT_OK) {
                                                                        item.setPeso(b.getDouble("pesoMetro"));
                                                                        if (item.getProduto(getContext()).getTipoControle().equals(TipoControle.QDE_PESO)){
                                                                            // For QDE_PESO the quantity is derived by
                                                                            // calculaQuantidade after the new weight has been
                                                                            // stored, so the weight setter must run first.
                                                                            item.setQuantidade(item.calculaQuantidade(getContext()));
                                                                        } else {
                                                                            item.setQuantidade(b.getInt("valor"));
                                                                        }

                                                                        // Only MetroQuadrado products take the obs text
                                                                        // returned by the dialog.
                                                                        if(item.getProduto(getContext()).getTipoControle() == TipoControle.MetroQuadrado){
                                                                            item.setObservacao(b.getString("obs"));
                                                                        }

                                                                        // Quantity and weight changes affect totals, so the
                                                                        // active adapter and subtotal are refreshed.
                                                                        atualizarValores();
                                                                    }

                                                                }
                                                            }, rol).show();

                                        } else {
                                            // This branch runs for package-purchase entries and
                                            // opens the same dialog with the same result handling.
                                            Bundle args = new Bundle();
                                            args.putInt("tipoControle",
                                                    item.getProduto(getContext()).getTipoControle().ordinal());
                                            args.putDouble("pesometro",
                                                    item.getPeso());
                                            args.putInt("quantidade",
                                                    item.getQuantidade());

                                            ValorDialog
                                                    .CreateQuantidadeDialog(
                                                            getActivity(),
                                                            args,
                                                            new ValorResult() {

                                                                @Override
                                                                public void onResult(
                                                                        EtapaRol etapa,
                                                                        int resultCode,
                                                                        Bundle b) {

                                                                    if (resultCode == Activity.RESULT_OK) {
                                                                        item.setPeso(b.getDouble("pesoMetro"));
                                                                        if (item.getProduto(getContext()).getTipoControle().equals(TipoControle.QDE_PESO)){
                                                                            item.setQuantidade(item.calculaQuantidade(getContext()));
                                                                        } else {
                                                                            item.setQuantidade(b.getInt("valor"));
                                                                        }

                                                                        if(item.getProduto(getContext()).getTipoControle() == TipoControle.MetroQuadrado){
                                                                            item.setObservacao(b.getString("obs"));
                                                                        }

                                                                        atualizarValores();
                                                                    }

                                                                }
                                                            }, rol).show();
                                        }

                                        break;

                                    case 1: // Digitar codigo de identificacao
                                        Bundle args = new Bundle();
                                        args.putString("identificacao",
                                                item.getIdentificacao());

                                        // Stored in mValorDialog so onActivityResultEvent can push
                                        // a scanned code into this dialog while it is open.
                                        mValorDialog = ValorDialog
                                                .CreateIdentificacaoDialog(
                                                        getActivity(),
                                                        new ValorResult() {

                                                            @Override
                                                            public void onResult(
                                                                    EtapaRol etapa,
                                                                    int resultCode,
                                                                    Bundle b) {
                                                                if (resultCode == Activity.RESULT_OK) {
                                                                    // Only the identification changes; totals are not
                                                                    // recalculated on this path.
                                                                    item.setIdentificacao(b
                                                                            .getString("identificacao"));
                                                                }

                                                            }
                                                        }, args);

                                        mValorDialog.show();
                                        break;

                                    case 2: // Inserir informacoes do item
                                        // args is the variable declared in case 1, which shares
                                        // the switch scope. It is reassigned to a fresh Bundle
                                        // carrying only the current observation.
                                        args = new Bundle();
                                        args.putString("obs", item.getObservacao());
                                        ValorDialog
                                                .CreateObservacao(
                                                        getActivity(),
                                                        args, new ValorResult() {
                                                            @Override
                                                            public void onResult(EtapaRol etapa, int resultCode, Bundle b) {
                                                                if(resultCode == Activity.RESULT_OK){
                                                                    item.setObservacao(b.getString("obs"));
                                                                }
                                                            }
                                                        }).show();

                                        break;

                                    case 3: // Remover
                                        // remover applies its own checks before anything is
                                        // removed.
                                        remover(item);
                                        break;

                                    default:
                                        break;
                                }
                            }
                        }).create().show();
            }else {
                // Items belonging to a package cannot be edited from this menu.
                Toast.makeText(getContext(), "N\u00e3o \u00e9 poss\u00edvel alterar o pacote", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Under ALTERAR the menu has one entry, so index 0 is the only choice that removes.
            builder.setItems(new String[]{getString(R.string.remover)},
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                remover(item);
                            }
                        }
                    }).create().show();
        }

    }

    /**
     * Removal guard: the Rol must keep at least one item. If its final price differs from its
     * balance, only an informational dialog with OK is shown and nothing is removed. Otherwise the
     * user confirms with yes or no before the item goes.
     */
    private void remover(final Item item) {
        try {
            // With a single item, the toast is shown instead, so a Rol of size 1 can never be
            // emptied here.
            if (rol.getItens().size() > 1) {

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                if (rol.getPrecoFinal() != rol.getSaldo()) {
                    builder.setMessage(R.string.pagamento_realizado)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                        }
                                    });
                } else {

                    builder.setMessage(R.string.confirma_remocao_item)
                            .setPositiveButton(R.string.sim,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {

                                            // During ALTERAR, an item with an empty status is
                                            // marked R before being handed to the host; a
                                            // non-empty status is left as it is.
                                            if (ac == AcaoRol.ALTERAR) {
                                                if (item.getStatus().equals("")) {
                                                    item.setStatus("R");
                                                }
                                            }

                                            // The host removes the item through OnRemoveItem. Only
                                            // the plain ItemAdapter is notified here;
                                            // atualizarValores then notifies whichever adapter is
                                            // active and recalculates totals.
                                            removeItem.onRemove(item);
                                            if (itemAdapter != null) {
                                                itemAdapter.notifyDataSetChanged();
                                            }
                                            atualizarValores();
                                        }
                                    })
                            .setNegativeButton(R.string.nao,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                        }
                                    });

                }

                builder.create().show();
            } else {
                Toast.makeText(getActivity(),
                        "N\u00e3o \u00e9 poss\u00edvel retirar todos os itens do rol!",
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception exception) {
            // Any exception in this flow shows a toast and sends a LogMobilav entry to the log
            // service. The entry records the store, branch, device id, OS number, the product
            // description and the exception message, and WsAccess sends it on a separate thread.
            Toast.makeText(getActivity(),
                    "N\u00e3o foi poss\u00edvel remover o item!", Toast.LENGTH_LONG).show();
            SysPrefs sysPrefs = new SysPrefs(requireContext());
            LogMobilav logMobilav = new LogMobilav(requireActivity(), rol.getCodigoLoja(), rol.getCodigoFilial(),
                    sysPrefs.getDeviceId(), LogMobilav.RotinaMobilav.ALTERAR, String.format("ALTERA\u00c7\u00c3O DA NUMOS: %s - REMO\u00c7\u00c3O DO ITEM: %s - ERRO: %s",
                    rol.getNumOs(),
                    item.getProduto(requireContext()).getDescricao(),
                    exception.getMessage()), rol.getVendedor());
            WsAccess wsAccess = new WsAccess();
            WsLogMobilav access = new WsLogMobilav(logMobilav, logMobilav.wsInformationEvent);
            Thread thread = new Thread(wsAccess);
            wsAccess.addOperation(access);
            thread.start();
        }
    }

    /**
     * Central refresh: repeats the adapter-choice rule from onActivityCreated to notify the active
     * adapter, then recalculates the Rol's values and rewrites the subtotal text.
     */
    private void atualizarValores() {
        SysPrefs sysPrefs = new SysPrefs(context);
        // The condition must stay identical to the one in onActivityCreated, since only the
        // adapter chosen there is non-null.
        if (sysPrefs.isDescricaoServicoHabilitado() && !situacao.equals("S/P")){
            expandableAdapter.notifyDataSetChanged();
        } else if (!rol.contemPacote() && !rol.isCompraLancPacote()){
            itemAdapter.notifyDataSetChanged();
        } else {
            itemPacoteAdapter.notifyDataSetChanged();
        }

        // Delivery orders skip calculaValorTotal. The final price and then the balance are
        // recomputed in every case.
        if (!rol.isEntrega()) {
            rol.calculaValorTotal(getContext());
        }

        rol.calculaPrecoFinal();
        rol.calculaSaldo();

        // When values are printed for this store and branch, the subtotal shows the package items'
        // value for package orders, as a plain number without currency formatting, or the
        // formatted total otherwise. When values are not printed, it shows the piece count.
        if (OpcaoLancto.imprimeValores(getContext(), rol.getCodigoLoja(),
                rol.getCodigoFilial())) {
            if (rol.contemPacote()) {
                txtSubTotal.setText(
                        String.valueOf(rol.calculaValorItensPacote()));
            } else {
                txtSubTotal.setText(
                        format.format(rol.getValorTotal()));
            }
        } else {
            txtSubTotal.setText(
                    String.valueOf(rol.getQuantidadePecas()));
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 101 is handled. If the first permission is granted, the scanner
        // activity starts for REQUEST_SCANNER; otherwise the msg_permissao_camera toast appears.
        if (requestCode == 101) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(getActivity(), ScannerActivity.class), ScannerActivity.REQUEST_SCANNER);
            } else {
                Toast.makeText(getActivity(),
                        R.string.msg_permissao_camera, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    @Subscribe
    public void onActivityResultEvent(ActivityResultEvent event) {
        // Activity results arrive through the EventBus. Only a successful REQUEST_SCANNER result
        // is used, and its identificacao string goes into the identification dialog if one has
        // been created.
        if (event.getRequestCode() == ScannerActivity.REQUEST_SCANNER && event.getResultCode() == Activity.RESULT_OK) {
            String codigoBarras = event.getData().getString(
                    "identificacao");

            if (mValorDialog != null) {
                mValorDialog.inserirNoDialog(codigoBarras);
            }

        }
    }

    /**
     * Prepares items for the expandable adapter. Each item's child list is set to a copy of its
     * services, and the same Item objects are returned as parents, so an item with two services
     * shows two children.
     */
    private List<ParentObject> getObjectsFrom(List<Item> selecaoItens) {
        List<ParentObject> objetoPai = new ArrayList<>();
        Item item;
        for (int i = 0; i < selecaoItens.size(); i++) {
            item = selecaoItens.get(i);
            List<Object> objetos = new ArrayList<>(item.getServicos());
            item.setChildObjectList(objetos);
        }

        objetoPai.addAll(selecaoItens);

        return objetoPai;
    }
}
