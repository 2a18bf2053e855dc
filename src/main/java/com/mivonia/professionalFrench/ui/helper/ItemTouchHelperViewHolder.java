package com.mivonia.professionalFrench.ui.helper;

/**
 * Implemented by a view holder that is told when the touch helper picks its row up for a drag or
 * swipe, and when it lets it go.
 */
public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
