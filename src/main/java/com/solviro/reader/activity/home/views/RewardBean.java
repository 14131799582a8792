package com.solviro.reader.activity.home.views;

/**
 * The daily recommendation (GET /local/link/get, read by Gson): an image, and what OK opens:
 * type 2 the book's detail, type 4 the chapter in the reader.
 */
public class RewardBean {
    private String imageUrl;
    private int type;
    private int bookId;
    private int chapterId;
    private String title;
    private int linkId;

    public String getImageUrl() {
        return imageUrl;
    }

    public int getType() {
        return type;
    }

    public int getBookId() {
        return bookId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public String getTitle() {
        return title;
    }

    public int getLinkId() {
        return linkId;
    }
}
