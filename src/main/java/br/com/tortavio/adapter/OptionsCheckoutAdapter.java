/*
 * Shows checkout option buttons in a RecyclerView; each OptionsCheckout constant gets its own
 * label and an icon drawn above the text. Taps report only the adapter position through
 * OnClickItem, so the caller maps it back to its own checkouts list.
 */
package br.com.tortavio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.tortavio.R;
import br.com.tortavio.interfaces.OnClickItem;
import br.com.tortavio.misc.OptionsCheckout;

import java.util.List;

public class OptionsCheckoutAdapter extends RecyclerView.Adapter {

	private Context context;
	private List<OptionsCheckout> checkouts;
	private OnClickItem clickItem;

	public OptionsCheckoutAdapter(Context context, List<OptionsCheckout> checkouts, OnClickItem clickItem) {
		this.context = context;
		this.checkouts = checkouts;
		this.clickItem = clickItem;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_totais, parent, false);
		return new OptionsCheckoutHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		OptionsCheckoutHolder checkoutHolder = (OptionsCheckoutHolder) holder;
		OptionsCheckout checkout = checkouts.get(position);
		// Each option sets its text and a compound drawable. The four arguments are left, top,
		// right and bottom, so only the top slot gets an icon. Constants without a case set
		// nothing.
		switch (checkout) {
			case ASSINATURA:
				checkoutHolder.txtBotao.setText(R.string.assinatura);
				checkoutHolder.txtBotao.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_assinar_verde, 0, 0);
				break;
			case LOCAL:
				checkoutHolder.txtBotao.setText(R.string.local);
				checkoutHolder.txtBotao.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_cabide_verde, 0, 0);
				break;
			case TICKET:
				checkoutHolder.txtBotao.setText(R.string.ver_ticket);
				checkoutHolder.txtBotao.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_ticket_verde, 0, 0);
				break;
			case HORARIO_ENTREGA:
				checkoutHolder.txtBotao.setText(R.string.horarioentrega);
				checkoutHolder.txtBotao.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_access_time_green_24dp, 0, 0);
				break;
		}
	}

	@Override
	public int getItemCount() {
		// A null list shows as empty.
		if (checkouts != null) {
			return checkouts.size();
		}
		return 0;
	}

	private class OptionsCheckoutHolder extends RecyclerView.ViewHolder {

		TextView txtBotao;

		OptionsCheckoutHolder(View itemView) {
			super(itemView);
			txtBotao = itemView.findViewById(R.id.txtBotao);
			// Attached once per holder. getAdapterPosition is read at click time, so the reported
			// position stays correct after the holder is rebound.
			txtBotao.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickItem.onClickItem(getAdapterPosition());
				}
			});
		}
	}
}
