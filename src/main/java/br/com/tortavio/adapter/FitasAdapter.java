/*
 * Lists fitas in a RecyclerView, with each row showing its fita's weekday, and opens a FitaDialog
 * for the tapped fita. The list and listener come from the caller. The adapter passes the listener
 * on to the dialog instead of calling it, so any result arrives through FitaDialog.
 */
package br.com.tortavio.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.tortavio.R;
import br.com.tortavio.dialog.FitaDialog;
import br.com.tortavio.interfaces.OnSelectListener;
import br.com.tortavio.misc.DiaDaSemana;
import br.com.tortavio.model.lavanderia.Fita;

import java.util.List;

public class FitasAdapter extends RecyclerView.Adapter {

    private List<Fita> fitas;
    private Activity activity;
    private OnSelectListener listener;

    public FitasAdapter(Activity activity, List<Fita> fitas, OnSelectListener listener) {
        this.activity = activity;
        this.fitas = fitas;
        this.listener = listener;
    }

    /**
     * Registers itself as the row's click listener once at creation. getAdapterPosition is read at
     * click time, so the dialog gets the fita currently bound to that row.
     */
    private class FitasHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView textView;

        FitasHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            new FitaDialog(activity, fitas.get(getAdapterPosition()), listener).show();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_fitas, parent, false);
        return new FitasHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FitasHolder fitaHolder = (FitasHolder) holder;
        // getDiaSemana runs from 1 for Sunday to 7 for Saturday, the same order as
        // java.util.Calendar's DAY_OF_WEEK; e.g. 4 shows DiaDaSemana.QUARTA. A value outside 1 to
        // 7 matches no case and sets no text.
        switch (fitas.get(position).getDiaSemana()) {
            case 1:
                fitaHolder.textView.setText(DiaDaSemana.DOMINGO.toString());
                break;
            case 2:
                fitaHolder.textView.setText(DiaDaSemana.SEGUNDA.toString());
                break;
            case 3:
                fitaHolder.textView.setText(DiaDaSemana.TERCA.toString());
                break;
            case 4:
                fitaHolder.textView.setText(DiaDaSemana.QUARTA.toString());
                break;
            case 5:
                fitaHolder.textView.setText(DiaDaSemana.QUINTA.toString());
                break;
            case 6:
                fitaHolder.textView.setText(DiaDaSemana.SEXTA.toString());
                break;
            case 7:
                fitaHolder.textView.setText(DiaDaSemana.SABADO.toString());
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        if (fitas != null) {
            return fitas.size();
        }
        return 0;
    }
}
