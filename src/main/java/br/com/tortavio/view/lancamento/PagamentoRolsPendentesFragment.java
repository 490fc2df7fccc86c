/*
 * Collects payments for one rol in pay-several mode and then saves it. On a fresh start, setRols
 * must run before onActivityCreated, because the rol's saldo seeds total and a new Nota. Each pass
 * through FormaPagamentoActivity adds a parcela and subtracts its value from total, rounded to two
 * decimals, and removing a parcela adds the value back. When total reaches zero the button saves
 * instead. After confirmation and, if pedeSenha requires it, a valid seller password, enviarRols
 * stores the rol, its items and its notes through RolDAO, then offers a comprovante or returns to
 * the delivery menu.
 */
package br.com.tortavio.view.lancamento;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.tortavio.R;
import br.com.tortavio.adapter.lcto.NotCompAdapter;
import br.com.tortavio.dao.FilialDAO;
import br.com.tortavio.dao.VendedorDAO;
import br.com.tortavio.dao.lavanderia.RolDAO;
import br.com.tortavio.interfaces.OnRemovePagamentoListener;
import br.com.tortavio.misc.LogMobilav;
import br.com.tortavio.misc.OpcaoLancto;
import br.com.tortavio.misc.SysPrefs;
import br.com.tortavio.model.Cliente;
import br.com.tortavio.model.Filial;
import br.com.tortavio.model.lavanderia.NotComp;
import br.com.tortavio.model.lavanderia.Nota;
import br.com.tortavio.model.lavanderia.Rol;
import br.com.tortavio.util.GlobalVariables;
import br.com.tortavio.view.delivery.MenuDeliveryActivity;
import br.com.tortavio.ws.WsAccess;
import br.com.tortavio.ws.logs.WsLogMobilav;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PagamentoRolsPendentesFragment extends Fragment implements View.OnClickListener, OnRemovePagamentoListener {
	
	/**
	 * Has the same value as in PagamentoFragment; it only identifies results delivered to this
	 * fragment.
	 */
	private static final int FORMAPAGAMENTO_RC = 7647;
	private NotCompAdapter adapter;
	private Rol rolPag;
	private Button btnAdicionar;
	private Nota nota;
	private Cliente cliente;
	private TextView txtTotal, txtSemPagamento, txtMsg;
	private ImageView imgSemPagamento;
	/**
	 * Amount still to be paid, kept rounded to two decimals and saved in the instance state under
	 * "saldo".
	 */
	private double total;
	private RecyclerView listView;
	private ArrayList<Rol> rols;
	/**
	 * Seller code set in vendedor after a valid password; enviarRols uses it only when pedeSenha
	 * is true.
	 */
	private String codVenNota;
	/**
	 * Copied in vendedor so enviarRols can repeat the pedeSenha check and tag the error log.
	 */
	private String gCodigoFilial, gCodigoLoja;
	
	/**
	 * rolPag is not put into the saved state, yet abreFormaPagamento and the save path read it,
	 * including after a restore.
	 */
	public void setRols(Rol rol) {
		this.rolPag = rol;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_pagamento_pendentes, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().setTitle(R.string.pagamentos);
		txtTotal = getActivity().findViewById(R.id.txtTotal);
		txtSemPagamento = getActivity().findViewById(R.id.txtSemPagamento);
		txtMsg = getActivity().findViewById(R.id.txtMsg);
		imgSemPagamento = getActivity().findViewById(R.id.imgSemPagamento);
		btnAdicionar = getActivity().findViewById(R.id.btnAdicionar);
		btnAdicionar.setOnClickListener(this);
		
		// recupera o cliente
		Intent it = getActivity().getIntent();
		cliente = (Cliente) it.getSerializableExtra("cliente");
		
		// A fresh start takes the saldo from the rol and builds a new Nota; a restore reads both
		// from the bundle written in onSaveInstanceState.
		if (savedInstanceState == null) {
			total = 0.0;
			total = rolPag.getSaldo();
			nota = new Nota(rolPag);
		} else {
			total = savedInstanceState.getDouble("saldo");
			nota = (Nota) savedInstanceState.getSerializable("nota");
		}

		// Rounds through a string: for 12.3456, "%.2f" gives "12.35", which parses to 12.35.
		// Locale.US keeps a dot separator so Double.valueOf can parse the text.
		total = Double.valueOf(String.format(Locale.US, "%.2f", total));
		
		listView = getActivity().findViewById(R.id.list);
		listView.setLayoutManager(new LinearLayoutManager(getActivity()));
		adapter = new NotCompAdapter(getActivity(), nota.getParcelas(), this);
		listView.setAdapter(adapter);

		atualizaViews();
		// The payment form opens every time this runs, after a restore as well.
		abreFormaPagamento();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putDouble("saldo", total);
		outState.putSerializable("nota", nota);
	}
	
	private void atualizaViews() {
		// The currency format follows the device's default locale.
		txtTotal.setText(NumberFormat.getCurrencyInstance().format(total));
		adapter.notifyDataSetChanged();
		
		// Because total is re-rounded after each payment, it can reach exactly 0, and the button
		// then becomes the save action.
		if (total == 0)
			btnAdicionar.setText(getString(R.string.salvar));
		else
			btnAdicionar.setText(getString(R.string.adicionar_pagamento));
		
		// With no parcelas, the empty-state views show and the list hides; with parcelas it is the
		// reverse.
		txtSemPagamento.setVisibility(nota.getParcelas().size() > 0 ? View.GONE : View.VISIBLE);
		txtMsg.setVisibility(nota.getParcelas().size() > 0 ? View.GONE : View.VISIBLE);
		imgSemPagamento.setVisibility(nota.getParcelas().size() > 0 ? View.GONE : View.VISIBLE);
		listView.setVisibility(nota.getParcelas().size() > 0 ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnAdicionar) {
			// This is the same zero test as in atualizaViews, so the button's action matches its
			// label.
			if (total != 0)
				abreFormaPagamento();
			else
				confirmaPagamento();
		}
	}
	
	private void confirmaPagamento() {
		new AlertDialog.Builder(getContext())
		.setTitle(R.string.pagamento)
		.setMessage(R.string.msg_confirmar_pagamento_varios_rols)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				vendedor();
			}
		})
		.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.show();
	}

	private void vendedor(){
		final String codigoLoja = rolPag.getCodigoLoja();
		final String codigoFilial = rolPag.getCodigoFilial();
		gCodigoFilial = codigoFilial;
		gCodigoLoja = codigoLoja;
		
		// Only stores and branches for which pedeSenha is true ask for a seller password; the
		// others save at once.
		if(OpcaoLancto.pedeSenha(getContext(), codigoLoja, codigoFilial)){
			AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
			dialog.setTitle(getString(R.string.informeSenhaVendedor) + " " + GlobalVariables.vendedor);

			final EditText input = new EditText(getContext());
			// setMaxEms limits the field's width, not the password length.
			input.setMaxEms(5);
			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			dialog.setView(input);

			dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					VendedorDAO dao = new VendedorDAO(getContext());
					FilialDAO filialDao = new FilialDAO(getContext());
					// The branch is loaded so the password can be checked against it.
					Filial f = filialDao.carregar(codigoLoja, codigoFilial);
					filialDao.close();

					// A valid password reads the seller code and saves. An invalid one only shows
					// a toast, and nothing is saved.
					if (dao.senhaValida(f, input.getText().toString())) {
						codVenNota = dao.consultaVendedor(f, input.getText().toString());
						dao.close();
						enviarRols();
					} else {
						dao.close();
						Toast.makeText(getContext(), getString(R.string.senhaInvalida), Toast.LENGTH_LONG).show();
					}
				}
			});

			dialog.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}else{
			enviarRols();
		}
	}

	private void enviarRols() {
		try {
			RolDAO dao = new RolDAO(getContext());
			Rol rol = rolPag;
			// The rol is marked before saving: origin "WEB", pay-several flag 1, the current time
			// as operation date, and the nota's number.
			rol.setOrigem("WEB");
			rol.setPgtVariosRols(1);
			rol.setDataOpercao(new Date());
			rol.setNumeroNota(nota.getNumero());

			dao.salvar(rol);
			dao.salvarItensRol(rol);
			// The same pedeSenha check as in vendedor decides whether the notes are saved with the
			// seller code.
			if(OpcaoLancto.pedeSenha(getContext(), gCodigoLoja, gCodigoFilial)){
				dao.salvarNotasRolVendedor(rol, codVenNota);
			}else {
				dao.salvarNotasRol(rol);
			}
			dao.close();

			Toast.makeText(getActivity(), R.string.finalizado, Toast.LENGTH_SHORT).show();
			// The comprovante is offered only after every DAO call has returned without throwing.
			showComprovanteDialog();

		} catch (Exception e) {

			// On failure the user is told, and the error is sent as a log to the web service on a
			// background thread. No comprovante is offered.
			Toast.makeText(getActivity(), R.string.nao_foi_possivel_salvar, Toast.LENGTH_LONG).show();
			SysPrefs prefs = new SysPrefs(getContext());

			LogMobilav log = new LogMobilav(getActivity(), gCodigoLoja, gCodigoFilial,
					prefs.getDeviceId(), LogMobilav.RotinaMobilav.PAGAMENTO,
					String.format("PAGAMENTO ROL - ERRO: %s", e.getMessage()), "");
			WsAccess wsAccess = new WsAccess();

			WsLogMobilav wsLog = new WsLogMobilav(log, log.wsInformationEvent);

			Thread thread = new Thread(wsAccess);
			// The operation is added before start, so the thread runs it.
			wsAccess.addOperation(wsLog);

			thread.start();
		}
	}

	private void showComprovanteDialog() {
		AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
		adb.setTitle(R.string.comprovante);
		adb.setMessage("Deseja emitir comprovante?");
		adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent it = new Intent(getContext(), ComprovanteActivity.class);
				// The comprovante screen receives a one-element list with "variosrols" set to
				// true.
				ArrayList<Rol> lista = new ArrayList<>();
				lista.add(rolPag);
				it.putExtra("rols", lista);
				it.putExtra("variosrols", true);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
			}
		});
		adb.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent it = new Intent(getContext(), MenuDeliveryActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing menu instance
				// in the task.
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
			}
		});
		adb.show();
	}

	private void abreFormaPagamento() {
		Intent intent = new Intent();
		intent.putExtra("cliente", cliente);
		intent.putExtra("codigoloja", rolPag.getCodigoLoja());
		intent.putExtra("codigofilial", rolPag.getCodigoFilial());
		intent.putExtra("valorrestante", total);
		// The "pagarvarios" flag and the current total go to the form.
		intent.putExtra("pagarvarios", true);
		intent.setClass(getActivity(), FormaPagamentoActivity.class);
		startActivityForResult(intent, FORMAPAGAMENTO_RC);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FORMAPAGAMENTO_RC && resultCode == Activity.RESULT_OK) {
			String formaPagamento = data.getStringExtra("formapagamento");
			double valorPago = data.getDoubleExtra("valor", 0);
			
			// Rounded the same way as total, so the subtraction works on two-decimal values.
			valorPago = Double.valueOf(String.format(Locale.US, "%.2f", valorPago));
			
			if (valorPago > 0) {
				NotComp parcela = nota.addParcela();
				parcela.setFormaPagamento(formaPagamento);
				parcela.setValor(valorPago);
				nota.setValorBase(nota.calculaValor());
			}
			
			// For example, a total of 50.00 and a payment of 20.5 leave 29.50 after rounding.
			total -= valorPago;
			total = Double.valueOf(String.format(Locale.US, "%.2f", total));
			
			// The nota is attached to the rol after each payment so enviarRols saves the current
			// parcelas.
			rolPag.setNota(nota);
			atualizaViews();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onRemovePagamento(NotComp notComp) {
		nota.getParcelas().remove(notComp);
		nota.setValorBase(nota.calculaValor());
		// For example, removing a 20.50 parcela when total is 0 makes total 20.50, and the button
		// switches back to adding a payment.
		total += notComp.getValor();
		atualizaViews();
	}
	
}
