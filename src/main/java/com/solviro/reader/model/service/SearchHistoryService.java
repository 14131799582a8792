package com.solviro.reader.model.service;

import com.solviro.reader.model.dao.SearchHistoryDao;
import com.solviro.reader.model.domain.SearchHistory;
import com.solviro.reader.util.StringUtil;

import java.util.Collections;
import java.util.List;

/**
 * Description: 搜索历史记录 Service
 *
 */
public class SearchHistoryService {

    private static final String TAG = "SearchHistoryService";
    private static final int MAX_HISTORY = 10;// 最多的搜索记录数

    // 获取搜索历史记录
    public static List<SearchHistory> listSearchHistory() {
        return SearchHistoryDao.listSearchHistory();
    }

    public static SearchHistory getSearchHistoryint(String searchName) {
        return SearchHistoryDao.getSearchHistory(searchName);
    }

    public static void addSearchToHistory(String searchName) {
        SearchHistoryDao.addSearchHistory(searchName);
    }

    public static void delSearchHistoryAll() {
        SearchHistoryDao.delSearchHistoryAll();
    }

    // 添加或更新搜索记录
    public static void addOrUpdateSearchHistory(String searchName) {
        // Names rejected by StringUtil.strIsNull are ignored.
        if (!StringUtil.strIsNull(searchName)) {
            // 1.获取目前该表中所有元素
            List<SearchHistory> history = SearchHistoryDao.listSearchHistory();
            // 2.如果搜索历史记录达到最大数目，就将反转后列表前面超出最大数目的记录删除
            if (history.size() >= MAX_HISTORY) {
                // After reversing, the first extra entries are deleted. For example, for a new name
                // 12 stored entries with a limit of 10 delete three, and exactly 10 delete one; a
                // name already stored makes no room.
                Collections.reverse(history);
                int extra = history.size() - MAX_HISTORY + (getSearchHistoryint(searchName) == null ? 1 : 0);
                for (int i = 0; i < extra; i++) {
                    SearchHistoryDao.delHistory(history.get(i).getSearchName());
                }
            }
            // 3.获取需要添加的搜索内容，如果没有该项，则添加,如果有，则更新上次搜索时间
            SearchHistory sh = getSearchHistoryint(searchName);
            // An existing name only has its search time refreshed instead of being added again.
            if (sh == null)
                SearchHistoryDao.addSearchHistory(searchName);
            else
                SearchHistoryDao.updateSerachHistoryTime(searchName);
        }

    }

}
