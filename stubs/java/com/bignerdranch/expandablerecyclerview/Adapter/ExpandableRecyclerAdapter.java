// Stand-in for the expandablerecyclerview 1.x API (only 2.x/3.x, without these types, are served):
// a RecyclerView adapter over parents and the children of the expanded ones; a click on a parent
// row expands or collapses it.
package com.bignerdranch.expandablerecyclerview.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bignerdranch.expandablerecyclerview.Model.ParentObject;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class ExpandableRecyclerAdapter<PVH extends ParentViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_PARENT = 0;
    private static final int TYPE_CHILD = 1;

    protected Context mContext;
    private final List<ParentObject> parents;
    private final Set<ParentObject> expanded = new HashSet<>();
    private final List<Object> rows = new ArrayList<>();
    private boolean expandOnClick;

    public ExpandableRecyclerAdapter(Context context, List<ParentObject> parentItemList) {
        mContext = context;
        parents = parentItemList;
        flatten();
    }

    public abstract PVH onCreateParentViewHolder(ViewGroup parentViewGroup);

    public abstract CVH onCreateChildViewHolder(ViewGroup childViewGroup);

    public abstract void onBindParentViewHolder(PVH parentViewHolder, int position, Object parentObject);

    public abstract void onBindChildViewHolder(CVH childViewHolder, int position, Object childObject);

    /**
     * The body is empty in this stub; in the library this sets the default duration of the
     * parent's expand animation.
     */
    public void setParentClickableViewAnimationDefaultDuration() {
    }

    public void setParentAndIconExpandOnClick(boolean expandOnClick) {
        this.expandOnClick = expandOnClick;
    }

    private void flatten() {
        rows.clear();
        for (ParentObject parent : parents) {
            rows.add(parent);
            if (expanded.contains(parent) && parent.getChildObjectList() != null)
                rows.addAll(parent.getChildObjectList());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof ParentObject ? TYPE_PARENT : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_CHILD)
            return onCreateChildViewHolder(viewGroup);

        final PVH holder = onCreateParentViewHolder(viewGroup);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (!expandOnClick || position == RecyclerView.NO_POSITION)
                    return;
                ParentObject parent = (ParentObject) rows.get(position);
                if (!expanded.remove(parent))
                    expanded.add(parent);
                flatten();
                // This stub rebuilds and redraws every row. The library instead notifies only the
                // inserted or removed range of child rows, so item animations differ.
                notifyDataSetChanged();
            }
        });
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_PARENT)
            onBindParentViewHolder((PVH) holder, position, rows.get(position));
        else
            onBindChildViewHolder((CVH) holder, position, rows.get(position));
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
