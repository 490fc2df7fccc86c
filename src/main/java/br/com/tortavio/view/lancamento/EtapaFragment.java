/*
 * Shows the list for one step of an EtapaRol sequence, with a search field and button, and reports
 * choices to a ModelSelection callback. The host passes each step's data through setNextListing,
 * and showListing builds the matching adapter and slides the list in. For Defeito, Servico and Cor
 * a tap toggles the item in mSelecao, while for other steps a tap hands the single item to
 * onModelSelected. The Cliente step searches and pages through ClienteDAO, while other steps
 * filter the adapter in memory. setOnModelSelection has to be called before onActivityCreated,
 * which calls the callback.
 */
package br.com.tortavio.view.lancamento;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;

import br.com.tortavio.R;
import br.com.tortavio.adapter.lcto.AbstractModelAdapter;
import br.com.tortavio.adapter.lcto.CaracteristicaAdapter;
import br.com.tortavio.adapter.lcto.ClienteAdapter;
import br.com.tortavio.adapter.lcto.CorAdapter;
import br.com.tortavio.adapter.lcto.DefeitoAdapter;
import br.com.tortavio.adapter.lcto.FatorPrecoAdapter;
import br.com.tortavio.adapter.lcto.FilialAdapter;
import br.com.tortavio.adapter.lcto.GrupoProdutoAdapter;
import br.com.tortavio.adapter.lcto.MarcaAdapter;
import br.com.tortavio.adapter.lcto.PacoteAdapter;
import br.com.tortavio.adapter.lcto.PrazoEntregaAdapter;
import br.com.tortavio.adapter.lcto.ProdutoAdapter;
import br.com.tortavio.adapter.lcto.ServicoAdapter;
import br.com.tortavio.adapter.lcto.TabelaPrecoAdapter;
import br.com.tortavio.adapter.lcto.TipoEntradaAdapter;
import br.com.tortavio.adapter.lcto.TipoFlexivelAdapter;
import br.com.tortavio.dao.ClienteDAO;
import br.com.tortavio.misc.EtapaRol;
import br.com.tortavio.misc.OpcaoLancto;
import br.com.tortavio.model.AbstractModel;
import br.com.tortavio.model.Cliente;
import br.com.tortavio.model.Filial;
import br.com.tortavio.model.lavanderia.Produto;
import br.com.tortavio.model.lavanderia.Rol;
import br.com.tortavio.model.lavanderia.Servico;
import br.com.tortavio.util.StrUtil;

import java.util.ArrayList;
import java.util.List;

public class EtapaFragment extends Fragment implements
		AdapterView.OnItemClickListener, TextWatcher, AdapterView.OnItemLongClickListener,
		View.OnClickListener, AbsListView.OnScrollListener {

	private BaseAdapter mAdapter;
	private ModelSelection mCallback;
	private EtapaRol mEtapa;
	private EditText edtBusca;
	/**
	 * Holds the very list passed to setNextListing. The Cliente search and paging clear it and
	 * append to it, so they change the caller's list too.
	 */
	private List<AbstractModel> mDados;
	/**
	 * Created in onActivityCreated. Until then it is null, and setNextListing does not copy
	 * preselected elements.
	 */
	private List<AbstractModel> mSelecao;
	private ListView mList;
	private LinearLayout container;
	private Button btnBuscar;
	private InputMethodManager mInput;
	public static final String ALTERAR = "alterarTAG";
	public static final String CODIGO_LOJA = "codigo_loja";
	public static final String CODIGO_FILIAL = "codigo_filial";
	public static final String CODIGO_CLIENTE = "codigo_cliente";
	private String codigoLoja;
	private String codigoFilial;
	/**
	 * Number of clients stored for the current loja and filial. Paging stops once the list reaches
	 * this size.
	 */
	private int clienteCount;
	private ProgressDialog d;
	@SuppressWarnings("unused")
	private int saldoPacote;

	/**
	 * A call for the step already shown is ignored, so its data is not replaced. If the list view
	 * does not exist yet, onActivityCreated shows the listing later.
	 */
	public void setNextListing(EtapaRol etapa, List<AbstractModel> list, List<? extends AbstractModel> elementos) {

		if (etapa != this.mEtapa) {

			this.mDados = list;
			mEtapa = etapa;

			if (mSelecao != null) {

				mSelecao.clear();
				if (elementos != null) {
					mSelecao.addAll(elementos);
				}

			}

			if (mList != null) {
				showListing();
			}

		}

	}

	private void showListing() {

		mList.setChoiceMode(ListView.CHOICE_MODE_NONE);

		edtBusca.clearFocus();

		// The search button is hidden on every step change, and only typing three or more
		// characters in the Cliente step shows it again.
		btnBuscar.setVisibility(View.GONE);

		mInput.hideSoftInputFromWindow(edtBusca.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		// cases are the ordinal positions of the EtapaRol constants
		switch (mEtapa.ordinal()) {
		case 0:
			mAdapter = new FilialAdapter(getActivity(), mDados, mSelecao);
			break;
		case 1:
			mAdapter = new ClienteAdapter(getActivity(), mDados, mSelecao, true);
			// Loja and filial codes come from the first client. With an empty list, the previous
			// codes and count are kept.
			if (mDados.size() > 0) {
				codigoLoja = mDados.get(0).getCodigoLoja();
				codigoFilial = mDados.get(0).getCodigoFilial();
				ClienteDAO db = new ClienteDAO(getContext());
				clienteCount = db.count(codigoLoja, codigoFilial);
				db.close();
			}

			break;
		case 2:
			mAdapter = new TabelaPrecoAdapter(getActivity(), mDados, mSelecao);
			break;
		case 3:
			mAdapter = new PrazoEntregaAdapter(getActivity(), mDados, mSelecao);
			break;
		case 4:
			mAdapter = new TipoEntradaAdapter(getActivity(), mDados, mSelecao);
			break;
		case 5:
			mAdapter = new GrupoProdutoAdapter(getActivity(), mDados, mSelecao);
			break;
		case 6:
			mAdapter = new ProdutoAdapter(getActivity(), mDados, mSelecao);
			break;
		case 7:
			mAdapter = new TipoFlexivelAdapter(getActivity(), mDados, mSelecao);
			break;
		case 8:
			mAdapter = new FatorPrecoAdapter(getActivity(), mDados, mSelecao);
			break;
		case 9:
			mAdapter = new CorAdapter(getActivity(), mDados, mSelecao);
			break;
		case 10:
			mAdapter = new CaracteristicaAdapter(getActivity(), mDados, mSelecao);
			break;
		case 11:
			mAdapter = new DefeitoAdapter(getActivity(), mDados, mSelecao);
			break;
		case 12:
			mAdapter = new MarcaAdapter(getActivity(), mDados, mSelecao);
			break;
		case 13:
			mAdapter = new ServicoAdapter(getActivity(), mDados, mSelecao);
			break;
		case 21:
			mAdapter = new PacoteAdapter(getActivity(), mDados, mSelecao);
			break;

		}

		mList.setAdapter(mAdapter);
		// Clearing the text fires onTextChanged. When the field held text, a non-Cliente step
		// reruns the filter with empty text, and the Cliente step reloads the unfiltered client
		// list from the database.
		edtBusca.setText("");
		mList.invalidateViews();

		forwardAnim();

	}

	public void setOnModelSelection(ModelSelection callback) {
		this.mCallback = callback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_etapa, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (getActivity() != null) {

			mInput = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			mSelecao = new ArrayList<AbstractModel>();
			// Views are looked up in the host activity's hierarchy, not in the view returned by
			// onCreateView.
			container = (LinearLayout) getActivity().findViewById(
					R.id.container);
			edtBusca = (EditText) getActivity().findViewById(R.id.edtBusca);
			btnBuscar = (Button) getActivity().findViewById(R.id.btnBuscar);
			btnBuscar.setOnClickListener(this);
			mList = (ListView) getActivity().findViewById(android.R.id.list);
			mList.setTextFilterEnabled(true);
			edtBusca.addTextChangedListener(this);
			mList.setOnItemClickListener(this);
			mList.setOnItemLongClickListener(this);
			mList.setOnScrollListener(this);

			// Restoring first lets a step already set through setNextListing show the saved
			// selection.
			restoreData(savedInstanceState);

			if (mEtapa != null) {
				showListing();
			}

			// The Cliente step always reports false. Other steps report whether any item is
			// preselected.
			if (mEtapa == EtapaRol.Cliente) {
				mCallback.onAtLeastOneSelected(false);
			} else {
				mCallback.onAtLeastOneSelected(mSelecao.size() > 0);
			}

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mEtapa == EtapaRol.Produto) {
			Produto produto = (Produto) mAdapter.getItem(position);
			Rol rol = new Rol();
			rol.setSelectedProduct(produto.getGrupoProduto());
		}
		handleItemClick(mDados.get(position), false);
	}

	/**
	 * Produto opens the item with a price prompt only when OpcaoLancto.alteraValor allows it for
	 * that loja and filial. Servico opens the price dialog when pedeValorQuandoZeradoServico
	 * allows it. Both steps consume the long press even when the option is off, and other steps
	 * return false.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		AbstractModel model = mDados.get(position);
		// The Filial only carries the model's loja and filial codes to the option checks.
		Filial filial = new Filial();
		filial.setCodigoFilial(model.getCodigoFilial());
		filial.setCodigoLoja(model.getCodigoLoja());

		if (mEtapa == EtapaRol.Produto) {
			if (OpcaoLancto.alteraValor(getContext(), filial.getCodigoLoja(), filial.getCodigoFilial())) {
					handleItemClick(model, true);
			}
			return true;
		} else if (mEtapa == EtapaRol.Servico) {
			if (OpcaoLancto.pedeValorQuandoZeradoServico(getContext(), filial.getCodigoLoja(), filial.getCodigoFilial())) {
				createDialogServico(model);
			}
			return true;

		}

		return false;

	}

	/**
	 * The model must be a Servico. The dialog opens prefilled with its current price (for example,
	 * 12.5 shows as "12.5") and is not shown when there is no context.
	 */
	private void createDialogServico(AbstractModel model) {
		final Servico mServico = (Servico) model;
		if (getContext() != null) {
			final Dialog dialog = new Dialog(getContext());
			dialog.setContentView(R.layout.dialog_servico);
			dialog.setTitle(R.string.informeValorUnitSevico);
			Button btnSalvar = dialog.findViewById(R.id.button_salva);
			Button btnCancelar = dialog.findViewById(R.id.button_cancela);
			final EditText numRol = dialog.findViewById(R.id.numRol);
			numRol.setText(String.valueOf(mServico.getPrecoUnitario()));
			btnSalvar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Empty or non-numeric text keeps the dialog open and leaves the price as it is.
					// showListing then rebuilds the adapter so the new price is shown, and it
					// replays the forward animation.
					try {
						mServico.setPrecoUnitario(Double.parseDouble(numRol.getText().toString()));
					} catch (NumberFormatException e) {
						return;
					}
					mEtapa = EtapaRol.Servico;
					showListing();
					dialog.dismiss();
				}
			});
			btnCancelar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	/**
	 * For Defeito, Servico and Cor, membership is toggled with contains and remove: a first tap
	 * adds the model, a second tap removes it, and the callback gets false once the list is empty.
	 * Every other step passes the model straight to onModelSelected and leaves mSelecao unchanged.
	 */
	public void handleItemClick(AbstractModel model, boolean pedePreco) {
		switch (mEtapa) {
		case Defeito:
		case Servico:
		case Cor:
			if (mSelecao.contains(model)) {
				mSelecao.remove(model);
			} else {
				mSelecao.add(model);
			}
			mCallback.onAtLeastOneSelected(mSelecao.size() > 0);
			mList.invalidateViews();
			break;
		default:
			Bundle extras = new Bundle();
			// The flag is set only for a Produto chosen by long press.
			if (pedePreco && mEtapa == EtapaRol.Produto) {
				extras.putBoolean("ask_for_preco", true);
			}

			mCallback.onModelSelected(mEtapa, model, extras);
			break;
		}
	}

	/**
	 * Implemented by the host: onModelSelected receives single choices with their extras, and
	 * onAtLeastOneSelected receives whether the selection is non-empty.
	 */
	public interface ModelSelection {

		public void onModelSelected(EtapaRol etapaRol, Object model,
				Bundle extras);

		public void onAtLeastOneSelected(boolean isEnabled);

	}

	/**
	 * Slides the list in from 80% of the parent's width to the right back to its place, over 280
	 * ms.
	 */
	public void forwardAnim() {
		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
				0.8f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f);
		anim.setDuration(280L);
		mList.startAnimation(anim);
	}

	/**
	 * Slides the whole container from its place to one full parent width to the left, over 200 ms.
	 */
	public void backwardAnim() {
		TranslateAnimation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				-1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		anim.setDuration(200L);
		container.startAnimation(anim);
	}

	/**
	 * Returns a copy, so callers can change it without touching the fragment's selection.
	 */
	public List<Object> getSelectedItems() {

		List<Object> tmp = new ArrayList<Object>();

		tmp.addAll(mSelecao);

		return tmp;

	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * In the Cliente step the database is searched only through the button, which appears at three
	 * or more characters, or when the field is emptied. Deleting the last character gives before 1
	 * and length 0, which reloads the unfiltered list.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (mEtapa == EtapaRol.Cliente) {
			if (s.length() < 3) {
				btnBuscar.setVisibility(View.GONE);
			} else {
				btnBuscar.setVisibility(View.VISIBLE);
			}

			boolean podeApagar = (before >  0 & s.length() == 0);
			if (podeApagar) {

				efetuarPesquisa(s);

			}

		} else {

			// Other steps filter on every non-empty change. Clearing the field runs the filter
			// again with empty text.
			if (s.length() > 0 || before > 0) {
				efetuarPesquisa(s);
			}
		}
	}

	/**
	 * Non-Cliente steps use the adapter's Filter, which completes asynchronously and then
	 * dismisses the dialog. The Cliente step queries ClienteDAO at once and replaces the contents
	 * of mDados. Text "  ana " searches for "ana", while blank text loads listarClientesSimples.
	 */
	void efetuarPesquisa(CharSequence s) {
		d = new ProgressDialog(getActivity());
		d.setIndeterminate(true);
		d.setMessage(getString(R.string.pesquisando_clientes));
		d.setCanceledOnTouchOutside(false);
		d.setCancelable(false);

		if (mEtapa != EtapaRol.Cliente) {

			if (mAdapter instanceof AbstractModelAdapter) {

				AbstractModelAdapter abstractModelAdapter = (AbstractModelAdapter) mAdapter;

				abstractModelAdapter.getFilter().filter(s.toString().trim(),
						new Filter.FilterListener() {

							@Override
							public void onFilterComplete(int count) {

								if (d != null) {
									d.dismiss();
								}

							}

						});
			}

			if (mDados != null && mDados.size() > 100) {
				if (mEtapa == EtapaRol.Cliente && getActivity() != null && !getActivity().isFinishing()) {
					d.show();
				}
			}

		} else {
			ClienteDAO db = new ClienteDAO(getContext());
			mDados.clear();
			// Relies on the codigoLoja and codigoFilial that showListing took from the first
			// client.
			if (s.toString().trim().isEmpty()) {
				mDados.addAll(db.listarClientesSimples(codigoLoja, codigoFilial));
			} else {
				mDados.addAll(db.filtrar(codigoLoja, codigoFilial, s.toString().trim()));
			}

			db.close();
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}

		}

	}

	@Override
	public void onDestroy() {

		// Cancelling keeps an open progress dialog from outliving the fragment.
		if (d != null) {
			d.cancel();
		}

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == btnBuscar.getId()) {
			efetuarPesquisa(edtBusca.getText());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			// Request code 1 carries a new client in the "cliente novo" extra, which is saved
			// locally and then selected as if tapped. Only the presence of data is checked, not
			// the result code.
			if (requestCode == 1) {
				Cliente cliente = (Cliente) data
						.getSerializableExtra("cliente novo");
				ClienteDAO clienteDAO = new ClienteDAO(getContext());
				clienteDAO.salvar(cliente);
				clienteDAO.close();
				handleItemClick(cliente, false);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		// Only the codes of selected models are saved, and null entries are skipped. restoreData
		// matches these codes back against the step's list.
		ArrayList<String> codigos = new ArrayList<>();
		for (AbstractModel model : mSelecao) {
			if (model != null) {
				codigos.add(model.getCodigo());
			}
		}
		outState.putStringArrayList("mSelecao", codigos);

		if (mList != null) {
			outState.putInt("mListScrollY", mList.getScrollY());
		}

		super.onSaveInstanceState(outState);
	}

	/**
	 * The selection is rebuilt by code. With saved codes ["7"], each model in mDados whose
	 * getCodigo is "7" is selected again, so equal codes select every match. Without mDados, the
	 * list is read from the "mDados" entry and no selection is restored.
	 */
	private void restoreData(Bundle savedInstanceState) {

		if (savedInstanceState != null) {

			List<String> codigos = savedInstanceState.getStringArrayList("mSelecao");

			int yAxis = savedInstanceState.getInt("mListScrollY");
			if (mList != null)
				mList.scrollTo(0, yAxis);


			if (mDados != null) {

				for (AbstractModel model : mDados) {

					if (codigos != null && codigos.contains(model.getCodigo()))
						mSelecao.add(model);
				}

			} else {

				@SuppressWarnings("unchecked")
				List<AbstractModel> listMap = (List<AbstractModel>) savedInstanceState.getSerializable("mDados");
				mDados = listMap;

			}

		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		if (mEtapa == EtapaRol.Cliente) {
			if (mDados.size() > 0) {
				// For example, first visible 40, 10 visible, 50 loaded and clienteCount 120 gives
				// 50 >= 50, so more rows load. Once 120 are loaded, the count test stops paging.
				boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount
						&& totalItemCount != 0
						&& totalItemCount != clienteCount;
				if (loadMore) {
					ClienteDAO clienteDAO = new ClienteDAO(getContext());
					String busca = edtBusca.getText().toString();

					// Paging runs only while the search field is empty, so a filtered list is
					// never extended.
					if (loadMore && StrUtil.isNullOrEmpty(busca)) {

						// The item at firstVisibleItem only supplies the loja and filial codes,
						// and the number of rows already loaded is passed as the index.
						Cliente ultimoRegistro = (Cliente) mDados.get(firstVisibleItem);
						List<Cliente> listaClienteSimples = clienteDAO.listaClienteSimplesPeloIndex(ultimoRegistro.getCodigoLoja(),
								ultimoRegistro.getCodigoFilial(), totalItemCount);
						mDados.addAll(listaClienteSimples);
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					}
					clienteDAO.close();
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

}
