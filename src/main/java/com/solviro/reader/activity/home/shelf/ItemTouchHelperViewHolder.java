package com.solviro.reader.activity.home.shelf;

/**
 * A row that can be dragged: told when the drag picks it up and when it is let go.
 */
public interface ItemTouchHelperViewHolder {
    void onItemSelected();

    void onItemClear();
}
