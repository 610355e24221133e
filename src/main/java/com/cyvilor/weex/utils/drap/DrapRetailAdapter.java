package com.cyvilor.weex.utils.drap;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvilor.weex.R;
import com.cyvilor.weex.bean.DrapCommonBean;

import java.util.Collections;
import java.util.List;

/**
 * Retail sort list: rows of names, reordered by dragging or by the move-to-top button. It mutates
 * the list it was given.
 */
public class DrapRetailAdapter extends RecyclerView.Adapter<DrapRetailAdapter.ItemViewHolder> implements ItemTouchHelperAdapter {
    private List<DrapCommonBean> mItems;
    private OnStartDragListener dragStartListener;

    public DrapRetailAdapter(List<DrapCommonBean> items, OnStartDragListener dragStartListener) {
        this.mItems = items;
        this.dragStartListener = dragStartListener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wx_drapview_retail_item, parent, false);
        return new ItemViewHolder(view);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        DrapCommonBean bean = mItems.get(position);
        holder.tvTitle.setText(bean.getName());
        holder.wx_drap_cb_drap.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    dragStartListener.onStartDrag(holder);
                }
                return false;
            }
        });
        holder.wx_drap_cb_top.setVisibility(position != 0 ? View.VISIBLE : View.INVISIBLE);
        holder.wx_drap_cb_top.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    Collections.swap(mItems, position, 0);
                    notifyDataSetChanged();
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    public void refresh(List<DrapCommonBean> list) {
        mItems.clear();
        mItems.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onItemDismiss(int position) {
        mItems.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Collections.swap(mItems, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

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
