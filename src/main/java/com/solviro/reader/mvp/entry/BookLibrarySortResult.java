/*
 * Data holder for a response carrying a message, a result flag, a total page count and a list of
 * book entries, each exposed by plain setters and getters with no logic.
 */
package com.solviro.reader.mvp.entry;

import java.util.List;

/**
 * When filled by Gson, as convertBean in the base classes does, JSON keys are matched to these
 * field names, so renaming a field stops that key from being read.
 */
public class BookLibrarySortResult {

    private String message;
    /**
     * Stays 0, and result stays false, when its key is absent, since Gson leaves primitive fields
     * at their defaults.
     */
    private int totalPage;
    private boolean result;
    /**
     * May be null when the response has no data key; getData returns it as stored, so callers
     * check before iterating.
     */
    private List<SortEntry> data;

    public void setData(List<SortEntry> data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public String getMessage() {
        return message;
    }

    public boolean isResult() {
        return result;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public List<SortEntry> getData() {
        return data;
    }

    /**
     * Declared static, so each entry has no hidden link to an outer BookLibrarySortResult and can
     * be built on its own.
     */
    public static class SortEntry {

        private String author;
        private int authorId;
        private int bookId;
        private int bookStatus;
        /**
         * fee, lastChapterFree and xianMian are booleans, while finished and bookStatus are ints,
         * so those two are not limited to two states.
         */
        private boolean fee;
        private int finished;
        private String iconUrlSmall;
        private String introduce;
        private boolean lastChapterFree;
        private int lastChapterId;
        private String lastChapterName;
        private String name;
        private String showTime;
        private String sort;
        /**
         * updateTime is a long and updateTimeStr a separate String; neither setter derives one
         * from the other, so both must be set for them to agree.
         */
        private long updateTime;
        private String updateTimeStr;
        private int words;
        private boolean xianMian;

        public void setAuthor(String author) {
            this.author = author;
        }

        public void setAuthorId(int authorId) {
            this.authorId = authorId;
        }

        public void setBookId(int bookId) {
            this.bookId = bookId;
        }

        public void setBookStatus(int bookStatus) {
            this.bookStatus = bookStatus;
        }

        public void setFee(boolean fee) {
            this.fee = fee;
        }

        public void setFinished(int finished) {
            this.finished = finished;
        }

        public void setIconUrlSmall(String iconUrlSmall) {
            this.iconUrlSmall = iconUrlSmall;
        }

        public void setIntroduce(String introduce) {
            this.introduce = introduce;
        }

        public void setLastChapterFree(boolean lastChapterFree) {
            this.lastChapterFree = lastChapterFree;
        }

        public void setLastChapterId(int lastChapterId) {
            this.lastChapterId = lastChapterId;
        }

        public void setLastChapterName(String lastChapterName) {
            this.lastChapterName = lastChapterName;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setShowTime(String showTime) {
            this.showTime = showTime;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        public void setUpdateTimeStr(String updateTimeStr) {
            this.updateTimeStr = updateTimeStr;
        }

        public void setWords(int words) {
            this.words = words;
        }

        public void setXianMian(boolean xianMian) {
            this.xianMian = xianMian;
        }

        /**
         * Getters return fields exactly as stored, with no formatting or null checks.
         */
        public String getSort() {
            return sort;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public String getIconUrlSmall() {
            return iconUrlSmall;
        }

        public boolean isXianMian() {
            return xianMian;
        }

        public String getIntroduce() {
            return introduce;
        }

        public String getShowTime() {
            return showTime;
        }

        public int getBookId() {
            return bookId;
        }

        public int getFinished() {
            return finished;
        }

        public int getAuthorId() {
            return authorId;
        }

        public boolean isFee() {
            return fee;
        }

        public int getBookStatus() {
            return bookStatus;
        }

        public String getAuthor() {
            return author;
        }

        public int getWords() {
            return words;
        }

        public String getName() {
            return name;
        }

        public String getUpdateTimeStr() {
            return updateTimeStr;
        }

        public String getLastChapterName() {
            return lastChapterName;
        }

        public boolean isLastChapterFree() {
            return lastChapterFree;
        }

        public int getLastChapterId() {
            return lastChapterId;
        }
    }
}
