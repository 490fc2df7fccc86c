/*
 * Fills ListView rows for rols in one of two modes fixed at construction. Reissue mode shows the
 * name and address from the print record and an E or D badge. Normal mode shows a production or
 * entrega badge plus a cancelled or payment status. Each getView call looks the client up in
 * ClienteDAO, falls back to TempClienteDAO when none is stored, and opens and closes each DAO
 * within the call.
 */
package br.com.tortavio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.tortavio.R;
import br.com.tortavio.application.MobilavApplication;
import br.com.tortavio.dao.ClienteDAO;
import br.com.tortavio.dao.TempClienteDAO;
import br.com.tortavio.dao.lavanderia.ImpressaoDAO;
import br.com.tortavio.model.Cliente;
import br.com.tortavio.model.lavanderia.Rol;

import java.util.ArrayList;

import org.apache.commons.lang.WordUtils;

public class ListaRolAdapter extends BaseAdapter {

    private final ArrayList<Rol> mRols;
    private final Context mContext;
    /**
     * Also picks the layout; it never changes, so a recycled view always has the layout this mode
     * expects.
     */
    private boolean reemissao;

    public ListaRolAdapter(Context context, ArrayList<Rol> rols, boolean reemissao) {
        this.mContext = context;
        this.mRols = rols;
        this.reemissao = reemissao;
    }

    @Override
    public int getCount() {
        return mRols.size();
    }

    @Override
    public Object getItem(int i) {
        return mRols.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions double as ids, so an id follows the position, not the rol.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TextView cliNome, cliEndereco, numOs, numRol, txtStatus;
        TextView status;
        if (view == null) {
            if (!reemissao) {
                view = LayoutInflater.from(mContext).inflate(R.layout.listview_rols, viewGroup, false);
            } else {
                view = LayoutInflater.from(mContext).inflate(R.layout.reemissao_rol, viewGroup, false);
            }
        }

        MobilavApplication application = (MobilavApplication) mContext.getApplicationContext();
        Rol rol = mRols.get(i);

        cliNome = view.findViewById(R.id.cliNome);
        cliNome.setTypeface(application.getRobotoMedium());

        numRol = view.findViewById(R.id.numRol);
        numRol.setTypeface(application.getRobotoBlack());

        cliEndereco = view.findViewById(R.id.cliEndereco);
        numOs = view.findViewById(R.id.txtNumOs);

        String nome = null;
        String endereco = null;
        ClienteDAO clienteDAO = new ClienteDAO(mContext);
        Cliente cliente = clienteDAO.carregar(rol.getCodigoLoja(), rol.getCodigoFilial(), rol.getClienteRaw());
        clienteDAO.close();
        // A loaded client with a null store code counts as not found and triggers the
        // TempClienteDAO lookup.
        if (cliente.getCodigoLoja() != null) {
            // Names and addresses are trimmed and title-cased, e.g. "  RUA DAS FLORES " becomes
            // "Rua Das Flores".
            nome = WordUtils.capitalizeFully(cliente.getNome().trim());
            endereco = WordUtils.capitalizeFully(cliente.getEndereco().trim());
        } else {
            TempClienteDAO tempClienteDAO = new TempClienteDAO(mContext);
            cliente = tempClienteDAO.carregar(rol.getCodigoLoja(), rol.getCodigoFilial(), rol.getClienteRaw());
            tempClienteDAO.close();

            nome = WordUtils.capitalizeFully(cliente.getNome().trim());
            endereco = WordUtils.capitalizeFully(cliente.getEndereco().trim());
        }

        // The print record is keyed by store, branch and the OS number as text. It is loaded once
        // for the name and again for the address, and if a load throws, whatever was assigned
        // before it stays on the row.
        if (reemissao) {
            ImpressaoDAO impressaoDAO = new ImpressaoDAO(mContext);
            try {
                nome = impressaoDAO.carregar(rol.getCodigoLoja(), rol.getCodigoFilial(), String.valueOf(rol.getNumOs())).getNome();
                endereco = impressaoDAO.carregar(rol.getCodigoLoja(), rol.getCodigoFilial(), String.valueOf(rol.getNumOs())).getEndereco();
            } catch (Exception e) {
            } finally {
                impressaoDAO.close();
            }
        }

        cliNome.setText(nome);

        // A rol number of zero means none, so the OS number is shown in its place.
        if (rol.getNumRol() != 0) {
            numRol.setText(String.valueOf(rol.getNumRol()));
        } else {
            numRol.setText(String.valueOf(rol.getNumOs()));
        }

        cliEndereco.setText(endereco);
        numOs.setText(rol.getNumOsGr());

        status = view.findViewById(R.id.icon1);
        // Keeps the badge from taking focus or taps away from the list row.
        status.setFocusable(false);
        status.setClickable(false);
        status.setFocusableInTouchMode(false);

        if (reemissao) {
            // 									| Estado | "COR DE FUNDO" | "LETRA" |
            if (rol.isEntrega()) { // ENTREGA   |	 "E"   |    "VERDE"   |   "E"   |
                status.setText("E");
                status.setBackgroundResource(R.drawable.circle_green);
            } else { // DELIVERY				|	 "D"   | "AZUL CLARO" |   "D"   |
                status.setText("D");
                status.setBackgroundResource(R.drawable.circle_light_blue);
            }
        } else {
            // In normal mode the badge is P on purple for production or E on light blue otherwise;
            // a cancelled rol then overwrites it with C on red.
            if (rol.isProducao()) {	 // PRODUÇÃO   |	 "P"   |    "ROXO"    |   "P"   |
                status.setText("P");
                status.setBackgroundResource(R.drawable.circle_purple);
            } else {
                status.setText("E");
                status.setBackgroundResource(R.drawable.circle_light_blue);
            }

            txtStatus = view.findViewById(R.id.txtStatus);
            // Only the exact string "S" counts as cancelled; any other value goes on to the
            // payment status.
            if (rol.getCancelado().equals("S")) {
                txtStatus.setText(R.string.rolCancelado);
                status.setText("C");
                status.setBackgroundResource(R.drawable.circulo_red);
            } else {
                // Called before the comparisons below read getSaldo and getPrecoFinal. Example:
                // with a final price of 50, a balance of 0 shows paid, 50 shows to pay, and 20
                // shows partly paid.
                rol.calculaPrecoFinal();
                if (rol.getSaldo() == 0) {
                    txtStatus.setText(R.string.pago_caps);
                } else if (rol.getSaldo() == rol.getPrecoFinal()) {
                    txtStatus.setText(R.string.a_pagar_caps);
                } else {
                    txtStatus.setText(R.string.pago_parcial_caps);
                }
            }
        }
        return view;
    }
}
