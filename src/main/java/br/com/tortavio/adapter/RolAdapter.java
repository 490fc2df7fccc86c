/*
 * Shows a reorderable list of Rol records in a RecyclerView, one row per record with the client's
 * name and address, the delivery date or time, and a lettered badge. Touching a row's handle asks
 * the drag listener to start a drag. Each move swaps two list entries in place, and when the drag
 * ends the holder writes the new order through RolDAO. Tapping or long-pressing the badge of a
 * non-Entrega row adds it to or removes it from the selection list, flips between the two icons
 * and reports the row to the lancar listener with false, while a tap on the row body reports it
 * with true. Binding reads the same selection list, so recycled rows show the right icon.
 */
package br.com.tortavio.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import br.com.tortavio.dao.lavanderia.RolDAO;
import br.com.tortavio.interfaces.ItemTouchHelperAdapter;
import br.com.tortavio.interfaces.ItemTouchHelperViewHolder;
import br.com.tortavio.interfaces.OnCancelarListener;
import br.com.tortavio.interfaces.OnLancarListener;
import br.com.tortavio.interfaces.OnStartDragListener;
import br.com.tortavio.model.lavanderia.Rol;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.WordUtils;

public class RolAdapter extends RecyclerView.Adapter<RolAdapter.ItemViewHolder> implements ItemTouchHelperAdapter {

    private final OnStartDragListener mDragStartListener;
    private Activity mContext;
    /**
     * Backing list held by reference; onItemMove reorders it in place, so the caller's list sees
     * the new order too.
     */
    private List<Rol> mRols;
    /**
     * Rows whose Rol is in this list show icon2 instead of icon1. Clicks add and remove entries
     * directly, and contains and remove go by Rol's equals.
     */
    private List<Rol> mSelecao;
    private DateFormat mDateFormat;
    private DateFormat mTimeFormat;
    /**
     * Set by each click just before applyRotation, which uses it to pick the icon to animate and
     * passes it to DisplayNextView; one flag is shared by all rows.
     */
    private boolean isFirstImage;
    private OnCancelarListener cancelarListener;
    private OnLancarListener lancarListener;

    public void setCancelarListener(OnCancelarListener cancelarListener) {
        this.cancelarListener = cancelarListener;
    }

    public void setLancarListener(OnLancarListener lancarListener) {
        this.lancarListener = lancarListener;
    }

    /**
     * Keeps the given list itself, not a copy, so later selection clicks change the caller's list;
     * the full refresh redraws every icon from it.
     */
    public void setmSelecao(List<Rol> mSelecao) {
        this.mSelecao = mSelecao;
        notifyDataSetChanged();
    }

    public RolAdapter(Activity mContext, OnStartDragListener dragListener, List<Rol> roteiros) {
        this.mContext = mContext;
        mDragStartListener = dragListener;
        mRols = roteiros;
        mSelecao = new ArrayList<>();

        // Short date and time styles of the default locale, built once and reused by
        // setTextoDataDeEntrega.
        mDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        mTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with attachToRoot false, because RecyclerView attaches them itself.
        final View view = LayoutInflater.from(mContext).inflate(R.layout.row_menudelivery, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        Rol item = mRols.get(position);
        MobilavApplication app = (MobilavApplication) mContext.getApplication();

        // Name and address are only set when the Rol yields a client, and getCliente is called
        // again for each field.
        if (item.getCliente(mContext) != null) {
            holder.title.setText(WordUtils.capitalizeFully(item.getCliente(mContext).getNome()));
            holder.title.setTypeface(app.getRobotoMedium());
            // Address and district are joined as "address, district" and every word is
            // capitalized, so "RUA A, CENTRO" becomes "Rua A, Centro".
            holder.text1.setText(WordUtils.capitalizeFully(item.getCliente(mContext).getEndereco().concat(", ").concat(item.getCliente(mContext).getBairro())));
        }

        // Optimized rows get a light blue background. Other rows get back the layout's background.
        if (item.isOtimizado())
            holder.fundo.setBackgroundColor(ContextCompat.getColor(mContext, R.color.light_blue));
        else holder.fundo.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));

        // A negative difference means the delivery time is before now, so the date turns red. The
        // else branch resets the color from text1, so a recycled red row does not stay red.
        if (item.getDataEntrega().getTime() - System.currentTimeMillis() < 0)
            holder.text2.setTextColor(Color.RED);
        else holder.text2.setTextColor(holder.text1.getTextColors().getDefaultColor());

        holder.text2.setText(setTextoDataDeEntrega(item));

        // The icon is chosen from the selection list rather than from any running animation, so a
        // recycled view gets the icon matching its own Rol.
        if (!mSelecao.contains(item)) {
            setFundoPadrao(holder, item);
        } else {
            setFundoDelete(holder);
        }
    }

    /**
     * Unselected look: icon2 is hidden, and icon1 shows E on green for Entrega rows and D on light
     * blue for all others.
     */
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

    private void setFundoDelete(ItemViewHolder viewHolder) {
        viewHolder.icon2.setVisibility(View.VISIBLE);
        viewHolder.icon1.setVisibility(View.GONE);
    }

    /**
     * Builds a 150 ms flip with an accelerating pace, passing 0, the given angle and icon1's
     * center, and keeps its end state; icon1's size is used even when icon2 is animated.
     * isFirstImage must be set first, since true animates icon1 and false animates icon2, and
     * DisplayNextView gets the same flag with both icons.
     */
    private void applyRotation(ItemViewHolder viewHolder, float start) {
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
     * Deliveries due today show only the short time, all others only the short date, so a row
     * never shows both.
     */
    private String setTextoDataDeEntrega(Rol rol) {
        if (rol.entregaDeHoje()) {
            return mTimeFormat.format(rol.getDataEntrega());
        } else {
            return mDateFormat.format(rol.getDataEntrega());
        }
    }

    @Override
    public int getItemCount() {
        return mRols.size();
    }

    /**
     * Swaps the two entries, so moving 2 to 3 exchanges items 2 and 3, then tells the RecyclerView
     * to animate the move. Nothing is saved here; onItemClear persists the order.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // swap two elements
        Collections.swap(mRols, fromPosition, toPosition);

        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDismiss(int position) {
    }

    /**
     * View holder that implements {@link ItemTouchHelperViewHolder} and has a
     * "handle" view that initiates a drag event when touched.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements
            ItemTouchHelperViewHolder, View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
        public TextView icon1, icon2;
        public TextView title, text1, text2;
        public ImageView handle;
        private ViewGroup container, fundo;

        public ItemViewHolder(View itemView) {
            super(itemView);

            icon1 = itemView.findViewById(R.id.icon1);
            icon2 = itemView.findViewById(R.id.icon2);
            // icon2 starts hidden; setFundoPadrao and setFundoDelete switch the two icons on each
            // bind.
            icon2.setVisibility(View.GONE);
            title = itemView.findViewById(android.R.id.title);
            text1 = itemView.findViewById(android.R.id.text1);
            text2 = itemView.findViewById(android.R.id.text2);
            handle = itemView.findViewById(R.id.btn_mover);
            container = itemView.findViewById(R.id.container);
            fundo = itemView.findViewById(R.id.fundo);

            // Only the handle starts drags; the container's long press is used for selection
            // instead.
            handle.setOnTouchListener(this);

            icon1.setOnClickListener(this);
            icon2.setOnClickListener(this);

            container.setOnClickListener(this);
            container.setOnLongClickListener(this);
        }

        @Override
        public void onItemSelected() {
        }

        /**
         * Persists the whole current order with a new DAO: swap receives the reordered list,
         * clearOtimizado follows, and close comes last so the DAO is not used after closing.
         */
        @Override
        public void onItemClear() {
            RolDAO dao = new RolDAO(mContext);
            dao.swap(mRols);
            dao.clearOtimizado();
            dao.close();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The drag starts on the first touch of the handle, with no long press needed.
            // Returning false leaves the event to the handle's own handling.
            if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                mDragStartListener.onStartDrag(this);
            }
            return false;
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so it follows any moves made since the row was
            // bound.
            int position = getAdapterPosition();
            Rol rol = mRols.get(position);

            switch (v.getId()) {
                case R.id.container:
                    // A tap on the row body reports the Rol with true, while badge taps report it
                    // with false.
                    lancarListener.onLancar(true, rol);
                    break;
                case R.id.icon1:
                    // Only non-Entrega rows can be selected; Entrega rows get a short toast
                    // instead.
                    if (!rol.isEntrega()) {
                        mSelecao.add(rol);

                        isFirstImage = true;
                        // Flips forward by 90 degrees starting from icon1; no rebind is requested
                        // here.
                        applyRotation(this, 90);
                        lancarListener.onLancar(false, rol);
                    } else {
                        Toast.makeText(mContext, "Não é possível cancelar Entrega", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.icon2:
                    // Reverse of the icon1 case: removes the Rol and flips back by -90 starting
                    // from icon2. An Entrega row does nothing here, not even a toast.
                    if (!rol.isEntrega()) {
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
            Rol rol = mRols.get(position);

            // A long press toggles: a Rol not yet selected is added and flipped forward, a
            // selected one is removed and flipped back, and either way the listener gets false.
            if (!rol.isEntrega()) {
                if (!mSelecao.contains(rol)) {
                    mSelecao.add(rol);
                    isFirstImage = true;
                    applyRotation(this, 90);
                    lancarListener.onLancar(false, rol);
                } else {
                    mSelecao.remove(rol);
                    isFirstImage = false;
                    applyRotation(this, -90);
                    lancarListener.onLancar(false, rol);
                }
                // True consumes the long press so no click follows it; Entrega rows return false
                // after the toast.
                return true;
            } else {
                Toast.makeText(mContext, "Não é possível cancelar Entrega", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    }
}
