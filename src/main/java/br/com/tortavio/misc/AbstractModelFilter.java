/*
 * Filters a fixed snapshot of models for an AbstractModelAdapter by a typed query, ignoring case
 * and accents. As an android.widget.Filter, performFiltering builds the matching list off the UI
 * thread, and publishResults then hands it to the adapter and refreshes the adapter. A numeric
 * query matches Cliente entries by code or phone digits; any other query matches them by name or
 * address. Other models match by description only.
 */
package br.com.tortavio.misc;

import android.widget.Filter;

import br.com.tortavio.adapter.lcto.AbstractModelAdapter;
import br.com.tortavio.model.AbstractModel;
import br.com.tortavio.model.Cliente;
import br.com.tortavio.util.StrUtil;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class AbstractModelFilter extends Filter {

	/**
	 * Holds its own copy of the list given at construction, so later changes to the caller's list
	 * are not seen.
	 */
	private List<AbstractModel> mData = new ArrayList<>();
	private AbstractModelAdapter mAdapter;

	public <T extends AbstractModelAdapter> AbstractModelFilter(List<? extends AbstractModel> dataCopy, T adapter) {
		mData.addAll(dataCopy);
		mAdapter = adapter;
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		FilterResults results = new FilterResults();

		String compareText = constraint != null ? normalizeToCompare(constraint) : "";
		// The numeric test decides which Cliente fields are searched: "1234" checks code, telefone
		// and celular, while "ana" checks descricao and endereco.
		boolean canCompareCodigo = constraint != null && StringUtils.isNumeric(constraint.toString());

		if (!StrUtil.isNullOrEmpty(compareText)) {
			ArrayList<AbstractModel> newModelList = new ArrayList<>();

			for (AbstractModel model : mData) {
				// This is an exact class comparison, so subclasses of Cliente take the
				// description-only path below.
				if (model.getClass() == Cliente.class) {
					Cliente clienteModel = (Cliente) model;
					if (canCompareCodigo) {
						if (model.getCodigo().trim().contains(compareText)) {
							newModelList.add(model);
						} else if (StrUtil.limpaTexto(clienteModel.getTelefone()).trim().contains(compareText)) {
							newModelList.add(model);
						} else if (StrUtil.limpaTexto(clienteModel.getCelular()).trim().contains(compareText)) {
							newModelList.add(model);
						}
					} else {
						if (normalizeToCompare(model.getDescricao()).trim().contains(compareText)) {
							newModelList.add(model);
						} else if (normalizeToCompare(StrUtil.limpaTexto(clienteModel.getEndereco())).trim().contains(compareText)) {
							newModelList.add(model);
						}
					}
				} else {
					// Models with a null or empty description never match.
					if (!StrUtil.isNullOrEmpty(model.getDescricao())
							&& normalizeToCompare(model.getDescricao()).trim().contains(compareText)) {
						newModelList.add(model);
					}
				}
			}

			results.count = newModelList.size();
			results.values = newModelList;

		} else {
			// add all objects
			synchronized (this) {
				results.values = mData;
				results.count = mData.size();
			}
		}

		return results;

	}

	private String normalizeToCompare(CharSequence str) {
		// NFD splits each accented letter into a base letter plus combining marks, and the marks
		// are then stripped, so "São" compares as "sao".
		return Normalizer.normalize(str, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "")
				.toLowerCase(Locale.US);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		// The cast holds because both branches of performFiltering store an ArrayList.
		ArrayList<AbstractModel> filteredModel = (ArrayList<AbstractModel>) results.values;
		mAdapter.setModelList(filteredModel);
		mAdapter.notifyDataSetChanged();
	}

}
