/*
 * Supplies a Spinner with plain strings. getView builds the closed-spinner text from the
 * platform's simple_spinner_item layout, and getDropDownView builds each open-list row from
 * simple_spinner_dropdown_item. Both read the same itens list by position.
 */
package br.com.tortavio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * CustomAdapter para construir itens ListView Spinner
 */
public class SpinnerCustomAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<String> itens;

	public SpinnerCustomAdapter(Context context, ArrayList<String> itens) {
		inflater = LayoutInflater.from(context);
		this.itens = itens;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the spinner shows nothing instead of failing on
		// size().
		if (itens == null)
			return 0;
		return itens.size();
	}

	@Override
	public Object getItem(int position) {
		return itens.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call instead of reusing convertView, and text1 is set
		// from the item at that position.
		View rowView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
		CheckedTextView textView = rowView.findViewById(android.R.id.text1);
		textView.setText(itens.get(position));
		return rowView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
		TextView textView = rowView.findViewById(android.R.id.text1);
		textView.setText(itens.get(position));
		return rowView;
	}
}
