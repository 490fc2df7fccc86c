/*
 * Shows delivery rols in a RecyclerView as one flat list with two kinds of row: branch section
 * headers and rol rows, both stored in the same mRols list. addItem and addSection append in call
 * order. addSection also records the new index in sectionHeader, which getItemViewType reads to
 * pick the layout and the holder fields. Row binding reads client data through RolConferencia and
 * the branch name through FilialDAO. The caller owns the selection: the adapter only reads the
 * shared selection list to set each checkbox, and a row tap toggles the checkbox and reports the
 * rol to the OnSelectListener.
 */
package br.com.tortavio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.tortavio.R;
import br.com.tortavio.dao.FilialDAO;
import br.com.tortavio.interfaces.OnSelectListener;
import br.com.tortavio.model.Filial;
import br.com.tortavio.model.lavanderia.RolConferencia;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;

public class ConferenciaAdapter extends RecyclerView.Adapter {

    private Context context;
    private Calendar mCal;
    private DateFormat mDateFormat;
    private DateFormat mTimeFormat;

    /**
     * View type codes returned by getItemViewType and passed to the holder constructor; FILIAL
     * marks a section header and ROL a rol row.
     */
    private static final int FILIAL = 0;
    private static final int ROL = 1;

    /**
     * Positions in mRols that are section headers; items are only appended, so each recorded index
     * stays valid.
     */
    private TreeSet<Integer> sectionHeader = new TreeSet<>();
    private List<RolConferencia> mRols = new ArrayList<>();
    /**
     * Selection list supplied by the caller; this class only calls contains on it, so the listener
     * must update it for checkboxes to change on the next bind.
     */
    private List<RolConferencia> mSelecao;
    private OnSelectListener listener;

    private String dataEntrega;

    public ConferenciaAdapter(Context context, List<RolConferencia> selecao, OnSelectListener listener) {
        this.mSelecao = selecao;
        mCal = Calendar.getInstance();
        mDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        mTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        this.listener = listener;
        this.context = context;
    }

    /**
     * Finds only the views of its own layout. Header holders fill just section, while row holders
     * fill the rest and take clicks, so header holders never reach onClick.
     */
    private class ConferenciaHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView section;
        OnSelectListener selectListener = listener;
        ViewGroup container;
        TextView mIcon;
        TextView mRolcod;
        TextView mNome;
        TextView mEndereco;
        TextView mData;
        CheckBox mCheckBox;

        ConferenciaHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == FILIAL) {
                section = itemView.findViewById(R.id.section);
            } else {
                itemView.setOnClickListener(this);
                container = itemView.findViewById(R.id.container);
                mIcon = itemView.findViewById(android.R.id.icon);
                mRolcod = itemView.findViewById(R.id.rol_code);
                mNome = itemView.findViewById(android.R.id.title);
                mEndereco = itemView.findViewById(android.R.id.text1);
                mData = itemView.findViewById(android.R.id.text2);
                mCheckBox = itemView.findViewById(android.R.id.checkbox);
            }
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition indexes mRols directly because headers and rows share that list.
            RolConferencia rol = mRols.get(getAdapterPosition());
            // The checkbox flips only when the rol has both a client and a store code; otherwise
            // it stays as it is, yet the listener below is still told.
            if (rol.getCliente(context) != null && rol.getCodigoLoja() != null) {
                if (mCheckBox.isChecked()) {
                    mCheckBox.setChecked(false);
                } else {
                    mCheckBox.setChecked(true);
                }
            }
            selectListener.OnSelect(rol);
        }
    }

    public void addItem(RolConferencia rol) {
        mRols.add(rol);
        notifyDataSetChanged();
    }

    /**
     * Example: addSection(a), addItem(b), addItem(c), addSection(d) leaves mRols at size 4 and
     * sectionHeader {0, 3}, so positions 0 and 3 bind as headers.
     */
    public void addSection(RolConferencia rol) {
        mRols.add(rol);
        sectionHeader.add(mRols.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row;
        if (viewType == FILIAL) {
            row = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.section_filial, parent, false);
        } else {
            row = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_conferencia, parent, false);
        }
        return new ConferenciaHolder(row, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RolConferencia rol = mRols.get(position);
        ConferenciaHolder holders = (ConferenciaHolder) holder;
        // The branch is looked up from the rol's store and branch codes on every bind, and the DAO
        // is closed right after; header rows show its description.
        FilialDAO filialDAO = new FilialDAO(context);
        Filial filial = filialDAO.carregar(rol.getCodigoLoja(), rol.getCodigoFilial());
        filialDAO.close();

        if (getItemViewType(position) == FILIAL) {
            holders.section.setText(filial.getDescricao());
        } else {
            holders.mNome.setText(rol.getCliente(context).getNome());
            holders.mEndereco.setText(
                    rol.getCliente(context).getEndereco()
                            .concat(", ")
                            .concat(rol.getCliente(context).getBairro())
            );

            holders.mData.setText(setTextoDataDeEntrega(rol));

            // Only for deliveries due today with a delivery end set, the short start time already
            // shown gets " até " and the short end time appended, e.g. "14:00 até 16:00".
            if ((rol.getDataEntregaFim() != null && !"".equals(rol.getDataEntregaFim().toString())) && rol.entregaDeHoje()) {
                dataEntrega = holders.mData.getText().toString();
                dataEntrega = dataEntrega + " até " + mTimeFormat.format(rol.getDataEntregaFim());
                holders.mData.setText(dataEntrega);
            }

            // Set on every bind because holders are recycled; otherwise the check state of a
            // previously bound rol would stay.
            holders.mCheckBox.setChecked(mSelecao.contains(rol));

            // Only the "E" branch fills and shows mRolcod. The "D" branch hides it with View.GONE.
            if (rol.isEntrega()) {
                holders.mIcon.setBackgroundResource(R.drawable.circle_green);
                holders.mIcon.setText("E");
                holders.mRolcod.setVisibility(View.VISIBLE);
                TemLocal(rol, holders);
            } else {
                holders.mIcon.setBackgroundResource(R.drawable.circle_light_blue);
                holders.mIcon.setText("D");
                holders.mRolcod.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A position is a header only if addSection recorded it; every other position is a rol row.
     */
    @Override
    public int getItemViewType(int position) {
        if (!sectionHeader.contains(position)) {
            return ROL;
        }
        return FILIAL;
    }

    @Override
    public int getItemCount() {
        if (mRols != null) {
            return mRols.size();
        }
        return 0;
    }

    /**
     * Builds the "Rol:" label for entrega rows. With a non-empty local code it shows the OS number
     * and the local, e.g. OS 120 and local "A3" give "Rol: 120 - Local: A3". Otherwise a positive
     * rol number gives rol, O.S and, when the G.R text is non-empty, G.R, e.g. "Rol: 45 - O.S: 120
     * - G.R: 7". With no rol number it shows "Rol: " plus the OS number.
     */
    private void TemLocal(RolConferencia rol, ConferenciaHolder holder) {
        String textoRol;
        if (!rol.getCodLoc().isEmpty()) {
            textoRol = "Rol: "
                    .concat(String.valueOf(rol.getNumOs()))
                    .concat(" - Local: ")
                    .concat(rol.getCodLoc());
            holder.mRolcod.setText(textoRol);
        } else {
            if (rol.getNumRol() > 0) {
                textoRol = "Rol: "
                        .concat(String.valueOf(rol.getNumRol())
                                .concat(" - O.S: ")
                                .concat(String.valueOf(rol.getNumOsGr())));
                if (!rol.getNumGr().isEmpty()) {
                    textoRol = textoRol
                            .concat(" - G.R: ")
                            .concat(rol.getNumGr());
                }
            } else {
                textoRol = "Rol: ".concat(String.valueOf(rol.getNumOs()));
            }
            holder.mRolcod.setText(textoRol);
        }
    }

    private int setColorDoTexto(RolConferencia rol, ConferenciaHolder holder) {
        if (rol.entregaDeHoje()) {
            if (rol.getDataEntrega().compareTo(mCal.getTime()) > 0) {
                return Color.BLACK;
            } else {
                holder.mNome.setTextColor(Color.BLACK);
                holder.mEndereco.setTextColor(Color.BLACK);
                return Color.RED;
            }
        } else if (rol.entregaAtrasada()) {
            return Color.RED;
        } else {
            return Color.BLACK;
        }
    }

    /**
     * Rols due today show only the short time and others only the short date, so the " até "
     * suffix added in onBindViewHolder reads as a time span.
     */
    private String setTextoDataDeEntrega(RolConferencia rol) {
        if (rol.entregaDeHoje()) {
            return mTimeFormat.format(rol.getDataEntrega());
        } else {
            return mDateFormat.format(rol.getDataEntrega());
        }
    }
}
