package com.solviro.reader.activity.comicDetail;

/**
 * Told which comic a row of a comic list shows when the row is tapped.
 */
public interface OnRecycItemClickListener {
    void onItemClick(int comicId);
}
