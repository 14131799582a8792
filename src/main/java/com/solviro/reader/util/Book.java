/*
 * Serializable book record, filled field by field from a JSON object through JsonUtil, with a
 * no-argument constructor for building one by hand.
 */
package com.solviro.reader.util;

import java.io.Serializable;

import org.json.JSONObject;

public class Book implements Serializable{
    public int bookId;
    public String bookName; //                              书名
    public String content;      //简介
    public String url;          //                              URL
    public String sort;
    public String updateTime;
    public String iconUrlSmall;
    public String iconUrlLarge;
    public String imageUrl;
    public String authorName;
    public boolean xianMian;
    public boolean daZhe;
    public boolean finished;
    @Override
    public String toString() {
        // Prints only the name and the id.
        return "Book{" +
                "bookName='" + bookName + '\'' +
                ", bookId=" + bookId +
                '}';
    }


    public Book(JSONObject obj) {

        // Each field is looked up under its own name, except for the two icon fields.
        bookId=JsonUtil.getInt(obj,"bookId");
        bookName=JsonUtil.getString(obj,"bookName");
        content=JsonUtil.getString(obj,"content");
        sort=JsonUtil.getString(obj,"sort");
        updateTime=JsonUtil.getString(obj,"updateTime");
        // Both icon fields read the same iconUrlMedium key, so they hold the same value.
        iconUrlSmall=JsonUtil.getString(obj,"iconUrlMedium");
        iconUrlLarge=JsonUtil.getString(obj,"iconUrlMedium");
        imageUrl=JsonUtil.getString(obj,"imageUrl");
        url=JsonUtil.getString(obj,"url");
        authorName=JsonUtil.getString(obj,"authorName");
        xianMian=JsonUtil.getBoolean(obj,"xianMian");
        daZhe=JsonUtil.getBoolean(obj,"daZhe");
        finished=JsonUtil.getBoolean(obj,"finished");


    }

    /**
     * Leaves every field at its default value: 0, false or null.
     */
    public Book() {

    }
}
