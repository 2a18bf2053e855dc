package com.mivonia.professionalFrench.ui.helper;

/**
 * Implemented by an adapter whose rows can be dragged or swiped through
 * SimpleItemTouchHelperCallback.
 */
public interface ItemTouchHelperAdapter {

    /**
     * Called while a row is dragged over another one. Returns true when the adapter accepted the
     * move, false when the rows keep their order.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * Called when a row has been swiped away.
     */
    void onItemDismiss(int position);
}
