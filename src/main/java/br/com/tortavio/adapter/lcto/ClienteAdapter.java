/*
 * Renders client rows with name, address and a contact line, and checks rows found in the
 * selection. It can also show an info button that opens an InfoClienteDialog for that client. Each
 * bind attaches a new listener capturing its own Cliente, so the dialog shows the row's current
 * client even after recycling.
 */
package br.com.tortavio.adapter.lcto;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.tortavio.R;
import br.com.tortavio.dialog.InfoClienteDialog;
import br.com.tortavio.model.AbstractModel;
import br.com.tortavio.model.Cliente;

import java.util.List;

import org.apache.commons.lang.WordUtils;

public class ClienteAdapter extends AbstractModelAdapter {

    private Context context;
    private boolean mostraInfo;

    public ClienteAdapter(Context context, List<? extends AbstractModel> lstCliente, List<? extends AbstractModel> selecao, boolean mostraInfo) {
        super(context, lstCliente, selecao);
        this.context = context;
        this.mostraInfo = mostraInfo;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Cliente item = (Cliente) mModelList.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_threeitem_check, parent, false);
        }
        TextView mNome = convertView.findViewById(R.id.txtNome);
        mNome.setText(WordUtils.capitalizeFully(item.getNome().trim()));

        final CheckedTextView textView = convertView.findViewById(R.id.txtEndereco);
        // The address view carries the check mark. It is set from the selection list on every
        // bind, so recycled rows lose stale ticks.
        textView.setChecked(mSelecao.contains(item));
        textView.setText(WordUtils.capitalizeFully(item.getEndereco().trim()));

        TextView cel = convertView.findViewById(R.id.txtTelefone);
        String mCelular = item.getAlgumTelefone().trim();
        String cpfcnpj = item.getCpfcnpj();
        // The contact line joins phone and cpfcnpj. Phone "9999-0000" with document "123" gives
        // "9999-0000 - 123". An empty phone leaves only the document, and an empty document leaves
        // only the phone.
        if (!cpfcnpj.isEmpty()) {
            if (!mCelular.isEmpty()) {
                mCelular = mCelular.concat(" - ").concat(cpfcnpj);
            } else {
                mCelular = cpfcnpj;
            }
        }
        cel.setText(WordUtils.capitalizeFully(mCelular));

        ImageView info = convertView.findViewById(R.id.btn_info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfo(item);
            }
        });

        // Visibility is reapplied on each bind; the listener is attached even when the button is
        // hidden.
        if (mostraInfo) {
            info.setVisibility(View.VISIBLE);
        } else {
            info.setVisibility(View.GONE);
        }

        return convertView;
    }

    private void showInfo(Cliente c) {
        InfoClienteDialog infoClienteDialog = new InfoClienteDialog();
        infoClienteDialog.setCliente(c);
        infoClienteDialog.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_NoActionBar);
        // The adapter's context must be an AppCompatActivity, otherwise this cast throws
        // ClassCastException when the button is tapped.
        FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
        infoClienteDialog.show(fragmentManager, "dialog");
    }
}
