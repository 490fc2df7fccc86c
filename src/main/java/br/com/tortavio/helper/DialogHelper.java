/*
 * Builds the app's alert dialogs on the support AlertDialog: notices with a single OK button,
 * yes/no questions whose answers go to listeners from the caller, and lists of branch names to
 * pick from. The branch lists come from FilialDAO, with one of them filtered by a per-branch
 * parameter, and both end in createListaFiliais, which gives the caller's listener the index that
 * was tapped.
 */
package br.com.tortavio.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import br.com.tortavio.R;
import br.com.tortavio.dao.FilialDAO;
import br.com.tortavio.misc.OpcaoLancto;
import br.com.tortavio.model.Filial;
import br.com.tortavio.model.Parametro;

/**
 * Alertas comuns das telas. As listas de filiais seguem a ordem de FilialDAO.listar(), e o
 * which do listener indexa essa mesma ordem.
 */
public class DialogHelper {

    /**
     * Aviso de funcao bloqueada: trava de vencimento, rols demais aguardando envio ou limite de
     * roteiros do dia.
     */
    public void createBloqueioDialog(Activity activity) {
        // Fills in fixed title and message strings, so the caller only supplies the activity that
        // resolves them.
        createSimplesDialog(activity, activity.getString(R.string.funcao_bloqueada),
                activity.getString(R.string.msg_funcao_bloqueada));
    }

    public void createSimplesDialog(Context context, String titulo, String mensagem) {
        new AlertDialog.Builder(context)
                .setTitle(titulo)
                .setMessage(mensagem)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * This form passes null for the negative button, which then closes the dialog with no
     * callback.
     */
    public void createCustomDialog(Context context, String titulo, String mensagem, DialogInterface.OnClickListener positivo) {
        createCustomDialog(context, titulo, mensagem, positivo, null);
    }

    public void createCustomDialog(Context context, String titulo, String mensagem, DialogInterface.OnClickListener positivo,
                                   DialogInterface.OnClickListener negativo) {
        new AlertDialog.Builder(context)
                .setTitle(titulo)
                .setMessage(mensagem)
                .setPositiveButton(R.string.sim, positivo)
                .setNegativeButton(R.string.nao, negativo)
                .show();
    }

    public void createFilialDialog(Activity activity, DialogInterface.OnClickListener listener) {
        // dao.listar() runs before close, and the dialog is built from the names copied out of
        // that list.
        FilialDAO dao = new FilialDAO(activity);
        createListaFiliais(activity, dao.listar(), listener);
        dao.close();
    }

    /**
     * Somente as filiais com o parametro NOVOMOBILAV presente e diferente de "n".
     */
    public void createFilialNovoMobilavDialog(Activity activity, DialogInterface.OnClickListener listener) {
        FilialDAO dao = new FilialDAO(activity);
        List<Filial> filiais = new ArrayList<>();
        for (Filial filial : dao.listar()) {
            // Each branch costs one parameter lookup. A missing parameter gives null and excludes
            // the branch, and lowercasing makes "N" and "n" both exclude it.
            Parametro parametro = OpcaoLancto.carregarParametro(activity, filial.getCodigoLoja(), filial.getCodigoFilial(), "NOVOMOBILAV");
            if (parametro != null && !parametro.getValor().toLowerCase().equals("n"))
                filiais.add(filial);
        }
        dao.close();
        createListaFiliais(activity, filiais, listener);
    }

    private void createListaFiliais(Activity activity, List<Filial> filiais, DialogInterface.OnClickListener listener) {
        // Index i of nomes is filiais.get(i), so the which value the listener receives is a
        // position in the list passed here. An empty list shows only the cancel button.
        String[] nomes = new String[filiais.size()];
        for (int i = 0; i < filiais.size(); i++)
            nomes[i] = filiais.get(i).getNome();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.selecione_filial)
                .setItems(nomes, listener)
                .setNegativeButton(R.string.cancelar, null)
                .show();
    }
}
