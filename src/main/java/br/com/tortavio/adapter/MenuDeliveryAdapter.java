/*
 * Binds Rol entries to ListView rows with the row_conferencia layout. Each row shows the client
 * name and address title-cased, the delivery date or time, an E or D badge and a checkbox. The
 * checkbox mirrors the caller's selection list, which this class only reads. Delivery times
 * already past show in red.
 */
package br.com.tortavio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.tortavio.R;
import br.com.tortavio.model.lavanderia.Rol;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang.WordUtils;

public class MenuDeliveryAdapter extends BaseAdapter {

    private List<Rol> mRols;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Captured once in the constructor, so "now" for the overdue check is when the adapter was
     * created, not when a row is drawn.
     */
    private Calendar mCal;
    private DateFormat mDateFormat;
    private DateFormat mTimeFormat;
    private List<Rol> mSelecao;

    public MenuDeliveryAdapter(Context context, List<Rol> rols, List<Rol> selecao) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.mRols = rols;
        this.mSelecao = selecao;
        mCal = Calendar.getInstance();
        mDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        mTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    }

    @Override
    public int getCount() {
        return mRols.size();
    }

    @Override
    public Object getItem(int position) {
        return mRols.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView mNome, mEndereco, mData;
        TextView mIcon;

        Rol rol = mRols.get(position);

        View view = convertView;
        if (view == null) {
            // Inflates only when no recycled view is given, so every field below is set on each
            // call to replace the previous rol's values.
            view = mInflater.inflate(R.layout.row_conferencia, parent, false);
        }

        mIcon = view.findViewById(android.R.id.icon);
        mNome = view.findViewById(android.R.id.title);
        mEndereco = view.findViewById(android.R.id.text1);
        mData = view.findViewById(android.R.id.text2);
        CheckBox mCheckBox = view.findViewById(android.R.id.checkbox);
        mCheckBox.setChecked(mSelecao.contains(rol));

        mNome.setText(WordUtils.capitalizeFully(rol.getCliente(context).getNome()));
        mEndereco.setText(WordUtils.capitalizeFully(rol.getCliente(context).getEndereco()));

        // A negative difference means the delivery time is before mCal; e.g. a delivery due one
        // minute earlier gives -60000 ms and red text.
        if (rol.getDataEntrega().getTime() - mCal.getTimeInMillis() < 0) {
            mData.setTextColor(Color.RED);
        } else {
            // Returns to the address field's default color, so a recycled row that was red shows
            // normally again.
            mData.setTextColor(mEndereco.getTextColors().getDefaultColor());
        }
        mData.setText(setTextoDataDeEntrega(rol));

        if (rol.isEntrega()) {
            mIcon.setBackgroundResource(R.drawable.circle_green);
            mIcon.setText("E");
        } else {
            mIcon.setBackgroundResource(R.drawable.circle_light_blue);
            mIcon.setText("D");
        }
        return view;
    }

    /**
     * A delivery due today shows the short time only; any other day shows the short date.
     */
    private String setTextoDataDeEntrega(Rol rol) {
        if (rol.entregaDeHoje()) {
            return mTimeFormat.format(rol.getDataEntrega());
        } else {
            return mDateFormat.format(rol.getDataEntrega());
        }
    }
}
