/*
 * Steps between chapters held in a SparseIntArray, with 0 meaning there is no such chapter. It
 * also converts between text positions and page indexes by adding up page text lengths.
 */
package com.solviro.reader.model.service;

import android.util.SparseIntArray;

import com.solviro.reader.page.Page;

import java.util.List;

public class ReadService {

    public static int getPreChapterId(SparseIntArray chapterIds, int curChapterId) {
        if (chapterIds == null || chapterIds.size() == 0) {
            return 0;
        } else {
            // indexOfValue returns -1 when the id is absent. The check index <= 0 covers both that
            // case and the first chapter; for example, values 10, 20, 30 with current 20 give 10.
            int index = chapterIds.indexOfValue(curChapterId);
            if (index <= 0 ) {
                return 0;
            } else {
                return chapterIds.valueAt(index - 1);
            }
        }
    }

    public static int getNextChapterId(SparseIntArray chapterIds, int curChapterId) {
        if (chapterIds == null || chapterIds.size() == 0) {
            return 0;
        } else {
            int index = chapterIds.indexOfValue(curChapterId);
            // Returns 0 for the last chapter or an unknown id.
            if (index == chapterIds.size() - 1 || index == -1) {
                return 0;
            } else {
                return chapterIds.valueAt(index + 1);
            }
        }
    }

    /**
     * Finds the first page where the running total of text lengths reaches position. For lengths
     * 100 and 80, position 150 gives page 1. A position past the total gives the last page, or -1
     * when all pages are empty.
     */
    public static int getIndexByPosition(List<Page> pages, int position) {
        if (pages == null || pages.size() == 0)
            return -1;
        int count = 0;
        for (int t = 0; t < pages.size(); t++) {
            count += pages.get(t).getTextLength();
            if(count >= position){
                return t;
            }
        }
        if (count > 0) {
            return pages.size() - 1;
        } else {
            return -1;
        }
    }

    public static int getPositionByIndex(List<Page> pages, int index) {
        if (pages == null || pages.size() == 0)
            return 0;
        // Sums the lengths of the pages before index and adds 1, so for lengths 100 and 80, index
        // 1 gives 101.
        int count = 0;
        for (int t = 0; t < pages.size(); t++) {
            if (index > t) {
                count += pages.get(t).getTextLength();
            }
        }
        // An empty page at index maps to the start of the previous page: for lengths 100 and 0,
        // index 1 gives 100 - 100 + 1 = 1.
        if (index > 0 && index < pages.size() && pages.get(index).getTextLength() == 0) {
            return count - pages.get(index - 1).getTextLength() + 1;
        } else {
            return count + 1;
        }
    }

}
