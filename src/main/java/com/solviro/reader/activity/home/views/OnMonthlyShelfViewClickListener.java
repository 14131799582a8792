package com.solviro.reader.activity.home.views;

/**
 * Tap on a book of the monthly-VIP lists (ViewAdapter9).
 */
public interface OnMonthlyShelfViewClickListener {
    void onBookViewItemClick(int bookId);
}
