package com.cyvilor.weex.utils.drap;

/**
 * What a drag list's adapter does when SimpleItemTouchHelperCallback moves or removes a row.
 */
public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
