/*
 * Shows station menu entries as icon cards in a RecyclerView and reports the tapped MenuEstacao
 * constant to an OnTouchActionListener. Each constant maps to one drawable in onBindViewHolder.
 * The listener gets the constant, not a position, so callers need not index the list.
 */
package br.com.tortavio.adapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.tortavio.R;
import br.com.tortavio.view.menu.MenuEstacao;

import java.util.List;

public class MenuEstacaoAdapter extends RecyclerView.Adapter {

	private List<MenuEstacao> list;
	private OnTouchActionListener listener;

	public MenuEstacaoAdapter(List<MenuEstacao> list, OnTouchActionListener listener) {
		this.list = list;
		this.listener = listener;
	}

	private class MenuViewHolder extends RecyclerView.ViewHolder {

		ImageView icone;
		CardView group;

		MenuViewHolder(View itemView) {
			super(itemView);
			icone = itemView.findViewById(R.id.button_estacao);
			group = itemView.findViewById(R.id.container);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View row = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.item_menu_estacao, parent, false);
		return new MenuViewHolder(row);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		MenuViewHolder menuHolder = (MenuViewHolder) holder;
		// Final so the click listener below captures this row's entry; the listener is replaced on
		// each bind, so a recycled card reports the entry it now shows.
		final MenuEstacao menu = list.get(position);
		// Constants not listed here set no icon.
		switch (menu) {
			case LANCAMENTO:
				menuHolder.icone.setImageResource(R.drawable.lancamento);
				break;
			case ESTOQUE:
				menuHolder.icone.setImageResource(R.drawable.estoque);
				break;
			case ENTREGAR:
				menuHolder.icone.setImageResource(R.drawable.entrega);
				break;
			case ENTREGA_PARCIAL:
				menuHolder.icone.setImageResource(R.drawable.entrega_parcial);
				break;
			case DELIVERY:
				menuHolder.icone.setImageResource(R.drawable.delivery);
				break;
			case PAGAMENTO:
				menuHolder.icone.setImageResource(R.drawable.pagamento);
				break;
			case CANCELAR:
				menuHolder.icone.setImageResource(R.drawable.cancelar1);
				break;
			case ALTERAR:
				menuHolder.icone.setImageResource(R.drawable.alterar1);
				break;
		}

		menuHolder.group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onTouch(menu);
			}
		});
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	/**
	 * Receives the MenuEstacao of the tapped card.
	 */
	public interface OnTouchActionListener {
		void onTouch(MenuEstacao menuEstacao);
	}
}
