/*
 * Carries one review as read for display: who wrote it with their avatar and badge images, its
 * text and summary, like and reply counts, best, top and VIP flags, and the replies shown under
 * it. Each ReplyListBean carries the same author, badge, like and time data for one reply, but has
 * no summary, name, bookId, best or top field and no replies of its own, so nesting stops at one
 * level. Both classes only store values; no field is computed from another.
 */
package com.solviro.reader.model.domain;

import java.io.Serializable;
import java.util.List;

/**
 * No equals or hashCode override, so two reviews with the same reviewId are equal only when they
 * are the same object; Serializable lets a review be written out together with its replies, as
 * ReplyListBean is Serializable too.
 */
public class ReviewListBean implements Serializable {


    private String fansNewIcon;//自定义的头像框
    private String author;//昵称
    private int authorId;//作者ID
    private String content;	//	内容
    private String fansIcon;//系统头像框
    private String fansTitle;//勋章名称
    private int fansValue;//贡献值
    private int good;//	点赞
    private String iconUrlSmall;//头像
    private String fansIconSmall;//系统头像框小图标
    /**
     * Kept apart from replyList: nothing here makes it match the list, e.g. replyCount 12 can sit
     * beside a replyList holding 3 replies.
     */
    private int replyCount;//回复量
    private int reviewId;
    /**
     * This numeric time and updateTimeStr below are set separately; neither is derived from the
     * other in this class, so they can disagree.
     */
    private long updateTime;
    private String name;
    private int bookId;
    private String updateTimeStr;
    /**
     * Flag set independently of good; changing it here does not change the like count.
     */
    private boolean GoodCancel;
    private String summary;
    private int site;
    private boolean best;
    private boolean top;
    private boolean vipUser;
    /**
     * Null until setReplyList runs, so readers must allow for a null list as well as an empty one.
     */
    private List<ReplyListBean> replyList;




    public int getSite() {
        return site;
    }

    public void setSite(int site) {
        this.site = site;
    }
    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }



    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }



    /**
     * Returns the raw long as stored; turning it into text is left to callers or updateTimeStr.
     */
    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }


    public String getFansIconSmall() {
        return fansIconSmall;
    }

    public void setFansIconSmall(String fansIconSmall) {
        this.fansIconSmall = fansIconSmall;
    }


    public String getFansIcon() {
        return fansIcon;
    }

    public void setFansIcon(String fansIcon) {
        this.fansIcon = fansIcon;
    }

    public String getIconUrlSmall() {
        return iconUrlSmall;
    }

    /**
     * fansNewIcon and fansIcon are held separately; this class does not choose between them.
     */
    public String getFansNewIcon() {
        return fansNewIcon;
    }

    public void setFansNewIcon(String fansNewIcon) {
        this.fansNewIcon = fansNewIcon;
    }

    public void setIconUrlSmall(String iconUrlSmall) {
        this.iconUrlSmall = iconUrlSmall;
    }

    public int getFansValue() {
        return fansValue;
    }

    public void setFansValue(int fansValue) {
        this.fansValue = fansValue;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public int getGood() {
        return good;
    }

    public void setGood(int good) {
        this.good = good;
    }

    public String getFansTitle() {
        return fansTitle;
    }

    public void setFansTitle(String fansTitle) {
        this.fansTitle = fansTitle;
    }

    public int getReviewId() {
        return reviewId;
    }

    public void setReviewId(int reviewId) {
        this.reviewId = reviewId;
    }

    public int getAuthorId() {
        return authorId;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }


    /**
     * Defaults to false when never set, as do best, top and GoodCancel.
     */
    public boolean isVipUser() {
        return vipUser;
    }

    public void setVipUser(boolean vipUser) {
        this.vipUser = vipUser;
    }

    public boolean isGoodCancel() {
        return GoodCancel;
    }

    public void setGoodCancel(boolean GoodCancel) {
        this.GoodCancel = GoodCancel;
    }



    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isBest() {
        return best;
    }

    public void setBest(boolean best) {
        this.best = best;
    }

    public String getUpdateTimeStr() {
        return updateTimeStr;
    }

    public void setUpdateTimeStr(String updateTimeStr) {
        this.updateTimeStr = updateTimeStr;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    /**
     * Returns the stored list itself, so adding or removing through it changes this review's
     * replies.
     */
    public List<ReplyListBean> getReplyList() {
        return replyList;
    }

    /**
     * Keeps the caller's list object as is; later changes the caller makes to it show up here.
     */
    public void setReplyList(List<ReplyListBean> replyList) {
        this.replyList = replyList;
    }

    /**
     * Static nested class, so replies can be built without an enclosing ReviewListBean; like the
     * outer class it compares by identity only.
     */
    public static class ReplyListBean implements Serializable{

        private String content;
        private String author;
        private String iconUrlSmall;
        private boolean vipUser;

        private int good;//点赞量
        private int replyId;//回复ID
        /**
         * updateTime and updateTimeStr are again stored side by side with no link between them.
         */
        private long updateTime;
        /**
         * Independent of good, as in the outer review.
         */
        private boolean GoodCancel;

        /**
         * As in the outer class, held beside fansIcon with no rule choosing between them.
         */
        private String fansNewIcon;
        private String fansIcon;//系统头像框
        private String fansIconSmall;//系统头像框小图标
        private int fansValue;//贡献值
        private String updateTimeStr;
        private String fansTitle;//勋章名称

        private int authorId;//作者ID
        private int site;


        public int getSite() {
            return site;
        }

        public void setSite(int site) {
            this.site = site;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public boolean isVipUser() {
            return vipUser;
        }

        public void setVipUser(boolean vipUser) {
            this.vipUser = vipUser;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        public boolean isGoodCancel() {
            return GoodCancel;
        }

        public void setGoodCancel(boolean GoodCancel) {
            this.GoodCancel = GoodCancel;
        }
        public String getIconUrlSmall() {
            return iconUrlSmall;
        }

        public void setIconUrlSmall(String iconUrlSmall) {
            this.iconUrlSmall = iconUrlSmall;
        }
        public int getGood() {
            return good;
        }

        public void setGood(int good) {
            this.good = good;
        }

        public int getReplyId() {
            return replyId;
        }

        public String getFansNewIcon() {
            return fansNewIcon;
        }

        public void setFansNewIcon(String fansNewIcon) {
            this.fansNewIcon = fansNewIcon;
        }

        /**
         * replyId is the only identifier a reply carries, yet equals uses identity, so two copies
         * with the same replyId stay distinct in a HashSet.
         */
        public void setReplyId(int replyId) {
            this.replyId = replyId;
        }

        public String getUpdateTimeStr() {
            return updateTimeStr;
        }

        public void setUpdateTimeStr(String updateTimeStr) {
            this.updateTimeStr = updateTimeStr;
        }

        public int getAuthorId() {
            return authorId;
        }

        public void setAuthorId(int authorId) {
            this.authorId = authorId;
        }
        public String getFansIconSmall() {
            return fansIconSmall;
        }

        public void setFansIconSmall(String fansIconSmall) {
            this.fansIconSmall = fansIconSmall;
        }

        public String getFansIcon() {
            return fansIcon;
        }

        public void setFansIcon(String fansIcon) {
            this.fansIcon = fansIcon;
        }
        public int getFansValue() {
            return fansValue;
        }

        public void setFansValue(int fansValue) {
            this.fansValue = fansValue;
        }
        public String getFansTitle() {
            return fansTitle;
        }

        public void setFansTitle(String fansTitle) {
            this.fansTitle = fansTitle;
        }
    }
}
