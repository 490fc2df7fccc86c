/*
 * Full-screen dialog that lists rols for multiple selection: tapping a row toggles that Rol in
 * mSelecao, and the adapter gets the same list so it can mark the selected rows. Selecionar passes
 * the selection to the OnSelectListener and closes, but refuses an empty selection; Cancelar only
 * closes.
 */
package br.com.tortavio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import br.com.tortavio.R;
import br.com.tortavio.adapter.MenuDeliveryAdapter;
import br.com.tortavio.model.lavanderia.Rol;

import java.util.ArrayList;

public class ListRolDialog extends Dialog implements View.OnClickListener {

    /**
     * Rols as passed in; row positions index straight into this list.
     */
    private ArrayList<Rol> mRols;
    private Context mContext;

    public interface OnSelectListener {
        public void onSelect(ArrayList<Rol> mRols);
    }

    /**
     * Must be set before Selecionar is pressed with a non-empty selection, because onClick calls
     * it without a null check.
     */
    private OnSelectListener listener;
    /**
     * Created in onCreate and shared with the adapter; the listener receives this same list, not a
     * copy.
     */
    private ArrayList<Rol> mSelecao;

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public ListRolDialog(Context context, ArrayList<Rol> menus) {
        super(context);
        this.mRols = menus;
        this.mContext = context;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Must come before setContentView; the window is then stretched to fill the screen in both
        // directions.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.list_custom_dialog);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(p);

        Button btnSelecionar = findViewById(R.id.btn_selecionar);
        Button btnCancelar = findViewById(R.id.btn_cancelar);

        btnSelecionar.setOnClickListener(this);
        btnCancelar.setOnClickListener(this);

        mSelecao = new ArrayList<>();
        final ListView mList = findViewById(R.id.list_rol);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Rol selecionado = mRols.get(position);
                // The toggle relies on Rol.equals through contains and remove; invalidateViews
                // then redraws the rows so the adapter can show the change.
                if (mSelecao.contains(selecionado))
                    mSelecao.remove(selecionado);
                else
                    mSelecao.add(selecionado);

                mList.invalidateViews();
            }
        });

        mList.setAdapter(new MenuDeliveryAdapter(mContext, mRols, mSelecao));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_selecionar:
                // An empty selection shows a toast and keeps the dialog open.
                if (mSelecao.size() == 0)
                    Toast.makeText(mContext, "Selecione algum rol", Toast.LENGTH_SHORT).show();
                else {
                    listener.onSelect(mSelecao);
                    dismiss();
                }
                break;

            case R.id.btn_cancelar:
                dismiss();
                break;

            default:
                break;
        }
    }
}
