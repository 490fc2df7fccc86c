/*
 * Lets the user pick several price tables through a multi-choice dialog, keeping one boolean flag
 * per table at the same index as the item list. setItems replaces the list and clears the flags.
 * setSelection and dialog taps change the flags, and each change calls atualizar, which refreshes
 * the spinner's single displayed entry.
 */
package br.com.tortavio.view.component;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import br.com.tortavio.model.lavanderia.TabelaPreco;

/**
 * Spinner que escolhe varias tabelas de preco numa lista com caixas de marcar. Seleciona-se pelo
 * codigo da tabela; a selecao e lida pelas descricoes, que a view selecionada (um TextView) mostra.
 */
public class MultiSelectionSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener {

    /**
     * After atualizar runs, it holds exactly one string: the comma-joined descriptions of the
     * checked tables, e.g. "A, C".
     */
    private final ArrayAdapter<String> adapter;
    private List<TabelaPreco> itens = new ArrayList<>();
    /**
     * Has the same length and order as itens; setItems resizes it.
     */
    private boolean[] selecionados = new boolean[0];

    public MultiSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        super.setAdapter(adapter);
    }

    /**
     * A new boolean array starts all false, so every previous mark is dropped; the list is kept by
     * reference, not copied.
     */
    public void setItems(List<TabelaPreco> tabelas) {
        itens = tabelas;
        selecionados = new boolean[tabelas.size()];
        atualizar();
    }

    /**
     * Matches by codigo; codes absent from itens are ignored. Example: item codes [A, B, C] and
     * codigos [C, X] give flags [false, false, true].
     */
    public void setSelection(List<String> codigos) {
        for (int i = 0; i < itens.size(); i++)
            selecionados[i] = codigos.contains(itens.get(i).getCodigo());
        atualizar();
    }

    /**
     * Returns positions in ascending order, e.g. flags [false, true, true] give [1, 2].
     */
    public List<Integer> getSelectedIndicies() {
        List<Integer> indices = new ArrayList<>();
        for (int i = 0; i < selecionados.length; i++)
            if (selecionados[i])
                indices.add(i);
        return indices;
    }

    public List<String> getSelectedStrings() {
        List<String> descricoes = new ArrayList<>();
        for (int i : getSelectedIndicies())
            descricoes.add(itens.get(i).getDescricao());
        return descricoes;
    }

    /**
     * Replaces the normal dropdown with a dialog that starts from the current flags. OK has no
     * listener because onClick already saves each tap. Returns true to mark the click as handled.
     */
    @Override
    public boolean performClick() {
        String[] descricoes = new String[itens.size()];
        for (int i = 0; i < itens.size(); i++)
            descricoes[i] = itens.get(i).getDescricao();
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(descricoes, selecionados, this)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        return true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        selecionados[which] = isChecked;
        atualizar();
    }

    /**
     * With nothing selected, the adapter still holds one entry, an empty string.
     */
    private void atualizar() {
        adapter.clear();
        adapter.add(TextUtils.join(", ", getSelectedStrings()));
    }
}
