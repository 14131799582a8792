package com.solviro.reader.activity.home.shelf;

/**
 * An adapter whose rows SimpleItemTouchHelperCallback can move (drag to reorder) or dismiss.
 */
public interface ItemTouchHelperAdapter {
    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
