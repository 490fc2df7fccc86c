/*
 * Shows one flat list that mixes Roteiro section headers with Rol rows, built by calls to
 * addSection and addItem in display order. Each addSection records the header's position in
 * sectionHeader, and getItemViewType, onCreateViewHolder and onBindViewHolder use that set to
 * choose the header layout or the row layout. The selection list decides which of two icons a row
 * shows, and badge taps add or remove non-Entrega rows with a flip and report them to the lancar
 * listener. A long press selects the row if needed and then hands it to the cancelar listener.
 * Rows cannot be dragged, because the handle is hidden.
 */
package br.com.tortavio.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.tortavio.R;
import br.com.tortavio.animation.DisplayNextView;
import br.com.tortavio.animation.FlipAnimation;
import br.com.tortavio.application.MobilavApplication;
import br.com.tortavio.interfaces.OnCancelarListener;
import br.com.tortavio.interfaces.OnLancarListener;
import br.com.tortavio.model.FilialBase;
import br.com.tortavio.model.lavanderia.Rol;
import br.com.tortavio.model.lavanderia.Roteiro;
import br.com.tortavio.view.delivery.MenuDeliveryActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.apache.commons.lang.WordUtils;

public class RolRoteiroAdapter extends RecyclerView.Adapter {

    /**
     * View type codes; onCreateViewHolder compares its viewType to 0, which is ROTEIRO.
     */
    private static final int ROTEIRO = 0;
    private static final int ROL = 1;

    /**
     * Positions in bases that hold headers. Entries are only ever appended, so addSection,
     * addItem, addItem, addSection gives {0, 3}.
     */
    private TreeSet<Integer> sectionHeader = new TreeSet<>();
    private MenuDeliveryActivity mContext;
    private List<FilialBase> bases;
    private List<Rol> mSelecao;
    private DateFormat mDateFormat;
    private DateFormat mTimeFormat;
    private boolean isFirstImage;
    private OnCancelarListener cancelarListener;
    private OnLancarListener lancarListener;

    /**
     * Bind counters: rt grows with each header bind and rl with each row bind, and a row bound
     * again on scroll is counted again.
     */
    private int rt, rl;

    public RolRoteiroAdapter(Activity context) {
        // The cast requires a MenuDeliveryActivity and throws ClassCastException for any other
        // Activity.
        this.mContext = (MenuDeliveryActivity) context;
        bases = new ArrayList<>();
        rt = 0;
        rl = 0;

        mSelecao = new ArrayList<>();

        mDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        mTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    }

    public void setCancelarListener(OnCancelarListener cancelarListener) {
        this.cancelarListener = cancelarListener;
    }

    public void setLancarListener(OnLancarListener lancarListener) {
        this.lancarListener = lancarListener;
    }

    /**
     * Keeps the caller's list itself, so selection clicks change it, then redraws every row from
     * it.
     */
    public void setmSelecao(List<Rol> mSelecao) {
        this.mSelecao = mSelecao;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Any position not recorded by addSection is treated as a Rol row.
        return sectionHeader.contains(position) ? ROTEIRO : ROL;
    }

    /**
     * The item must be a Rol, because row binding and the click handlers cast it.
     */
    public void addItem(FilialBase item) {
        bases.add(item);
        notifyDataSetChanged();
    }

    /**
     * The section must be a Roteiro, because binding casts it. Its index is recorded before the
     * refresh so that the new position binds as a header.
     */
    public void addSection(FilialBase section) {
        bases.add(section);
        sectionHeader.add(bases.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return bases.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if (viewType == 0)
            view = LayoutInflater.from(mContext).inflate(R.layout.section_roteiro, parent, false);
        else view = LayoutInflater.from(mContext).inflate(R.layout.row_menudelivery, parent, false);

        // The view type goes to the holder so that it looks up only the views that layout has.
        return new ItemViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        MobilavApplication app = (MobilavApplication) mContext.getApplication();
        FilialBase base = bases.get(position);

        // Header rows only set the capitalized description in Roboto Medium.
        if (getItemViewType(position) == ROTEIRO) {
            Roteiro item = (Roteiro) base;
            holder.roteiro.setText(WordUtils.capitalizeFully(item.getDescricao()));
            holder.roteiro.setTypeface(app.getRobotoMedium());

            rt++;
        } else {
            Rol item = (Rol) base;
            holder.title.setText(WordUtils.capitalizeFully(item.getCliente(mContext).getNome()));
            holder.title.setTypeface(app.getRobotoMedium());
            // Address and district are joined as "address, district", with every word capitalized.
            holder.text1.setText(WordUtils.capitalizeFully(item.getCliente(mContext).getEndereco().concat(", ").concat(item.getCliente(mContext).getBairro())));

            if (item.isOtimizado())
                holder.fundo.setBackgroundColor(ContextCompat.getColor(mContext, R.color.light_blue));
            else holder.fundo.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));

            // Delivery times already past turn red; otherwise text1's color is copied back so a
            // recycled row loses the red.
            if (item.getDataEntrega().getTime() - System.currentTimeMillis() < 0)
                holder.text2.setTextColor(Color.RED);
            else holder.text2.setTextColor(holder.text1.getTextColors().getDefaultColor());

            holder.text2.setText(setTextoDataDeEntrega(item));

            // The icon comes from the selection list on every bind, not from the last animation
            // shown in the view.
            if (!mSelecao.contains(item)) {
                setFundoPadrao(holder, item);
            } else {
                setFundoDelete(holder);
            }

            rl++;
        }
    }

    private void setFundoPadrao(ItemViewHolder viewHolder, Rol rol) {
        viewHolder.icon1.setVisibility(View.VISIBLE);
        viewHolder.icon2.setVisibility(View.GONE);

        if (rol.isEntrega()) {
            viewHolder.icon1.setBackgroundResource(R.drawable.circle_green);
            viewHolder.icon1.setText("E");
        } else {
            viewHolder.icon1.setBackgroundResource(R.drawable.circle_light_blue);
            viewHolder.icon1.setText("D");
        }
    }

    private void setFundoDelete(RolRoteiroAdapter.ItemViewHolder viewHolder) {
        viewHolder.icon2.setVisibility(View.VISIBLE);
        viewHolder.icon1.setVisibility(View.GONE);
    }

    /**
     * Same 150 ms flip as in the plain Rol list: isFirstImage chooses icon1 or icon2 to animate
     * and goes to DisplayNextView along with both icons.
     */
    private void applyRotation(RolRoteiroAdapter.ItemViewHolder viewHolder, float start) {
        float centerX = viewHolder.icon1.getWidth() / 2.0f;
        float centerY = viewHolder.icon1.getHeight() / 2.0f;

        FlipAnimation rotation = new FlipAnimation(0, start, centerX, centerY);
        rotation.setDuration(150);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new DisplayNextView(isFirstImage, viewHolder.icon1, viewHolder.icon2));

        if (isFirstImage) viewHolder.icon1.startAnimation(rotation);
        else viewHolder.icon2.startAnimation(rotation);
    }

    /**
     * Time only for deliveries due today, and the short date for all others.
     */
    private String setTextoDataDeEntrega(Rol rol) {
        if (rol.entregaDeHoje()) {
            return mTimeFormat.format(rol.getDataEntrega());
        } else {
            return mDateFormat.format(rol.getDataEntrega());
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, View.OnLongClickListener {
        public TextView roteiro;
        public TextView icon1, icon2;
        public TextView title, text1, text2;
        public ImageView handle;
        private ViewGroup container, fundo;

        public ItemViewHolder(View itemView, int viewType) {
            super(itemView);

            // Header holders look up only roteiro, leave the row fields null and attach no
            // listeners, so clicks reach only row holders and the Rol casts below hold.
            if (viewType == ROTEIRO) {
                roteiro = itemView.findViewById(R.id.roteiro);
            } else {
                icon1 = itemView.findViewById(R.id.icon1);
                icon2 = itemView.findViewById(R.id.icon2);
                icon2.setVisibility(View.GONE);
                title = itemView.findViewById(android.R.id.title);
                text1 = itemView.findViewById(android.R.id.text1);
                text2 = itemView.findViewById(android.R.id.text2);
                handle = itemView.findViewById(R.id.btn_mover);
                container = itemView.findViewById(R.id.container);
                fundo = itemView.findViewById(R.id.fundo);
                // Reuses the row layout but hides its drag handle, because this list is never
                // reordered.
                handle.setVisibility(View.GONE);

                icon1.setOnClickListener(this);
                icon2.setOnClickListener(this);

                container.setOnClickListener(this);
                container.setOnLongClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Only row views carry listeners, so this position holds a Rol, not a header.
            Rol rol = (Rol) bases.get(position);

            switch (v.getId()) {
                case R.id.container:
                    // A tap on the row body reports with true, and badge taps report with false.
                    lancarListener.onLancar(true, rol);
                    break;
                case R.id.icon1:
                    // Only non-Entrega Rols enter the selection; Entrega rows get a toast.
                    if (!rol.isEntrega()) {
                        mSelecao.add(rol);

                        isFirstImage = true;
                        applyRotation(this, 90);
                        lancarListener.onLancar(false, rol);
                    } else {
                        Toast.makeText(mContext, "Não é possível cancelar Entrega", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.icon2:
                    if (!rol.isEntrega()) {
                        // Removes the Rol and flips back by -90 starting from icon2; Entrega rows
                        // do nothing here.
                        mSelecao.remove(rol);

                        isFirstImage = false;
                        applyRotation(this, -90);
                        lancarListener.onLancar(false, rol);
                    }
                    break;
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getAdapterPosition();
            Rol rol = (Rol) bases.get(position);

            // Unlike the badge tap, a long press never removes. An unselected Rol is added and
            // flipped, an already selected one stays as it is, and in both cases the cancelar
            // listener receives it instead of the lancar listener.
            if (!rol.isEntrega()) {
                if (!mSelecao.contains(rol)) {
                    mSelecao.add(rol);
                    isFirstImage = true;
                    applyRotation(this, 90);
                }
                cancelarListener.onCancel(rol);
                // True consumes the press; an Entrega row gets the toast and false.
                return true;
            } else {
                Toast.makeText(mContext, "Não é possível cancelar Entrega", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    }

}
