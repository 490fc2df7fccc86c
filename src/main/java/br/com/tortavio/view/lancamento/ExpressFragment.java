package br.com.tortavio.view.lancamento;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.tortavio.R;
import br.com.tortavio.interfaces.RolProvider;
import br.com.tortavio.model.Cliente;
import br.com.tortavio.model.lavanderia.Rol;

import org.apache.commons.lang.WordUtils;

/**
 * Aba do lancamento expresso no checkout: a retirada e gravada sem itens, entao a aba mostra so o
 * numero da OS e o cliente do rol. A host activity deve implementar RolProvider.
 */
public class ExpressFragment extends Fragment {

    private TextView txtNumOs;
    private TextView txtNome;
    private TextView txtEndereco;
    private TextView txtTelefone;
    private RolProvider provider;
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Lanca ClassCastException quando a host nao implementa RolProvider.
        provider = (RolProvider) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_express, container, false);

        txtNumOs = view.findViewById(R.id.txtNumOs);
        txtNome = view.findViewById(R.id.txtNome);
        txtEndereco = view.findViewById(R.id.txtEndereco);
        txtTelefone = view.findViewById(R.id.txtTelefone);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Rol rol = provider.getRol();

        txtNumOs.setText("Nº ".concat(String.valueOf(rol.getNumOs())));

        Cliente cliente = rol.getCliente(context);
        if (cliente != null) {
            txtNome.setText(WordUtils.capitalizeFully(cliente.getNome().trim()));
            txtEndereco.setText(WordUtils.capitalizeFully(cliente.getEnderecoCompleto().trim()));
            txtTelefone.setText(cliente.getAlgumTelefone().trim());
        }
    }
}
