/*
 * Builds the payments for one rol taken from the host activity, which must implement RolProvider.
 * A new nota is created for the rol, and its parcelas are listed through NotCompAdapter. Each
 * payment is chosen in FormaPagamentoActivity, started for a result with the rol's remaining
 * saldo. A returned positive value becomes a parcela, after which the nota's base value and the
 * rol's saldo are recalculated. Removing a parcela through the adapter reverses this, and
 * atualizaViews refreshes the list, the add button and the empty message.
 */
package br.com.tortavio.view.lancamento;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.com.tortavio.R;
import br.com.tortavio.adapter.lcto.NotCompAdapter;
import br.com.tortavio.interfaces.OnRemovePagamentoListener;
import br.com.tortavio.interfaces.RolProvider;
import br.com.tortavio.model.lavanderia.NotComp;
import br.com.tortavio.model.lavanderia.Nota;
import br.com.tortavio.model.lavanderia.Rol;

public class PagamentoFragment extends Fragment implements OnRemovePagamentoListener, View.OnClickListener {

	/**
	 * Identifies the FormaPagamentoActivity result in onActivityResult.
	 */
	private static final int FORMAPAGAMENTO_RC = 7647;
	private Rol mRol;
	private Nota mNota;
	private NotCompAdapter mAdapter;
	private RolProvider rolProvider;
	private Button mBtnAdicionar;
	private TextView mTxtNenhumPagamento;
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_pagamento, container, false);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// A host without RolProvider fails here at attach time with a ClassCastException
			// naming its class.
			rolProvider = (RolProvider) context;
		} catch (ClassCastException e) {
			Log.e(getClass().getSimpleName(), context.getClass() + " deve implementar RolProvider");
			throw new ClassCastException(context.getClass() + " deve implementar RolProvider");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mTxtNenhumPagamento = getActivity().findViewById(R.id.txtNenhumPagamento);
		mBtnAdicionar = getActivity().findViewById(R.id.btnAdicionar);
		mBtnAdicionar.setOnClickListener(this);
		
		final RecyclerView lista = getActivity().findViewById(android.R.id.list);
		mRol = rolProvider.getRol();
		// When isEntrega is true the nota comes from novaNota; otherwise it comes from
		// novaNotaAdiantamento.
		if (mRol.isEntrega())
			mNota = mRol.novaNota(getContext());
		else
			mNota = mRol.novaNotaAdiantamento(getContext());

		mAdapter = new NotCompAdapter(getActivity(), mNota.getParcelas(), this);
		lista.setLayoutManager(new LinearLayoutManager(getActivity()));
		lista.setAdapter(mAdapter);
		
		// A nota with saldo left and no parcela yet opens the payment form right away.
		if (mRol.getSaldo() > 0 && mNota.getParcelas().size() == 0)
			abreFormaPagamento();
		
		atualizaViews();
	}

	@Override
	public void onRemovePagamento(NotComp notComp) {
		// The order is remove, recompute the base value, recompute the saldo, then refresh, so the
		// button state reflects the new saldo.
		mNota.getParcelas().remove(notComp);
		mNota.setValorBase(mNota.calculaValor());
		mRol.calculaSaldo();
		atualizaViews();
	}
	
	@Override
	public void onClick(View view) {
		abreFormaPagamento();
	}
	
	private void abreFormaPagamento() {
		// The saldo is recalculated first so "valorrestante" carries the current balance.
		mRol.calculaSaldo();
		Intent intent = new Intent();
		intent.putExtra("codigoloja", mRol.getCodigoLoja());
		intent.putExtra("codigofilial", mRol.getCodigoFilial());
		intent.putExtra("valorrestante", mRol.getSaldo());
		intent.setClass(getActivity(), FormaPagamentoActivity.class);
		startActivityForResult(intent, FORMAPAGAMENTO_RC);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FORMAPAGAMENTO_RC) {
			if (resultCode == Activity.RESULT_OK) {
				String formaPagamento = data.getStringExtra("formapagamento");
				double valorPago = data.getDoubleExtra("valor", 0);
				
				// A missing "valor" defaults to 0, and zero adds no parcela.
				if (valorPago > 0) {
					NotComp parcela = mNota.addParcela();
					parcela.setFormaPagamento(formaPagamento);
					parcela.setValor(valorPago);
					mNota.setValorBase(mNota.calculaValor());
				}
			}
			// The saldo is recalculated for every result of this request, cancel included.
			mRol.calculaSaldo();
		}
		// The views refresh for every request code.
		atualizaViews();
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void atualizaViews() {
		mAdapter.notifyDataSetChanged();
		mBtnAdicionar.setEnabled(mRol.getSaldo() > 0);
		mTxtNenhumPagamento.setVisibility(mNota.getParcelas().size() > 0 ? View.GONE : View.VISIBLE);
	}
	
}
