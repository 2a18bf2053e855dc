package com.mivonia.professionalFrench.ui.helper;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets an adapter ask the screen that owns the ItemTouchHelper to start dragging a row.
 */
public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
