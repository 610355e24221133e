/*
 * Binds each DrapCommonBean in the base DrapListAdapter's list to a row inflated from
 * wx_drapview_retail_item. The row's title shows the bean's name, and its two handle views go to
 * the base class's bindHandles together with the row's position. The constructor passes the list
 * and the drag-start listener straight to the base class.
 */
package com.cyvilor.weex.utils.drap;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvilor.weex.R;
import com.cyvilor.weex.bean.DrapCommonBean;

import java.util.List;

/**
 * Retail sort list: rows of names, reordered by dragging or by the move-to-top button. It mutates
 * the list it was given.
 */
public class DrapRetailAdapter extends DrapListAdapter<DrapCommonBean, DrapRetailAdapter.ItemViewHolder> {

    public DrapRetailAdapter(List<DrapCommonBean> items, OnStartDragListener dragStartListener) {
        super(items, dragStartListener);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wx_drapview_retail_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        // The bean is read by the adapter position of this bind, so a row always shows whatever
        // the list holds at that index now.
        DrapCommonBean bean = mItems.get(position);
        holder.tvTitle.setText(bean.getName());
        // The drag handle is passed first and the top handle second, followed by this bind's
        // position.
        bindHandles(holder, holder.wx_drap_cb_drap, holder.wx_drap_cb_top, position);
    }

    /**
     * Finds the three views once for each inflated row, so later binds reuse them instead of
     * searching the layout again.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView wx_drap_cb_top;
        TextView wx_drap_cb_drap;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            wx_drap_cb_top = itemView.findViewById(R.id.wx_drap_cb_top);
            wx_drap_cb_drap = itemView.findViewById(R.id.wx_drap_cb_drap);
        }
    }
}
