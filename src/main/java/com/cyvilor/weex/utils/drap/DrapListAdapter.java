package com.cyvilor.weex.utils.drap;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

/**
 * What the repast, repast batch and retail sort lists share: the rows (the list given, mutated in place), the
 * drag handle, the move-to-top button, refresh and the drag callbacks.
 */
public abstract class DrapListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements ItemTouchHelperAdapter {
    protected List<T> mItems;
    private OnStartDragListener dragStartListener;

    protected DrapListAdapter(List<T> items, OnStartDragListener dragStartListener) {
        this.mItems = items;
        this.dragStartListener = dragStartListener;
    }

    /**
     * Touching drag starts a drag (the touch is not consumed). top, INVISIBLE on the first row so
     * rows stay aligned, exchanges the row with the first: [A,B,C,D] with row 3 tapped becomes
     * [D,B,C,A]; the full refresh rebinds every row with its new position.
     */
    @SuppressLint("ClickableViewAccessibility")
    protected void bindHandles(final VH holder, View drag, View top, final int position) {
        drag.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    dragStartListener.onStartDrag(holder);
                }
                return false;
            }
        });
        top.setVisibility(position != 0 ? View.VISIBLE : View.INVISIBLE);
        top.setOnTouchListener(new View.OnTouchListener() {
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

    /** The held list is cleared before copying, so passing that same list leaves it empty. */
    public void refresh(List<T> list) {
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
}
