/*
 * Serializable comic record built from a JSON object, flattening two nested objects. lastChapter
 * supplies the newest chapter's id, name and free flag, and user supplies the user's name and id.
 * The remaining fields come from top-level keys. Every field has a plain getter and setter, and
 * the no-argument constructor leaves all of them at their defaults.
 */
package com.solviro.reader.util;

import java.io.Serializable;

import org.json.JSONObject;

public class Comic implements Serializable {
    /**
     * 漫画实体类
     */

    private int id;             //漫画id
    private String icon;        //漫画图标
    private String horizontalIcon;  //横向图标
    private String sortDesc;    //漫画分类描述
    private String name;        //漫画名称
    private String introduce;   //漫画简介
    private int readPV;         //点击量
    private int lastReadChapterId;  //最后阅读的章节id
    /**
     * Kept as the raw integer from the favoriteStatus key; nothing here maps it to named states.
     */
    private int favoriteStatus; //收藏状态
    private boolean finished;       //是否完本
    private int lastChapterId;      //最新章节的id
    private String lastChapterName; //最新章节的名称
    /**
     * Comes from lastChapter.free, so it describes the newest chapter rather than the comic as a
     * whole.
     */
    private boolean free;           //是否免费
    /**
     * userName and userId come from the nested user object, not from top-level keys.
     */
    private String userName;
    private int userId;

    public Comic(JSONObject object) {
        id=JsonUtil.getInt(object,"id");
        readPV=JsonUtil.getInt(object,"readPV");
        lastReadChapterId=JsonUtil.getInt(object,"lastReadChapterId");
        favoriteStatus=JsonUtil.getInt(object,"favoriteStatus");
        // Field names and JSON keys mostly match; finished is the exception and is read from the
        // "finish" key.
        finished=JsonUtil.getBoolean(object,"finish");
        icon=JsonUtil.getString(object,"icon");
        horizontalIcon=JsonUtil.getString(object,"horizontalIcon");
        name=JsonUtil.getString(object,"name");
        introduce=JsonUtil.getString(object,"introduce");
        sortDesc=JsonUtil.getString(object,"sortDesc");
        // lastChapter is fetched again for each of its three fields rather than stored once; the
        // two user fields below are read the same way.
        lastChapterId=JsonUtil.getInt(JsonUtil.getJSONObject(object, "lastChapter"), "id");
        lastChapterName=JsonUtil.getString(JsonUtil.getJSONObject(object, "lastChapter"), "name");
        free=JsonUtil.getBoolean(JsonUtil.getJSONObject(object, "lastChapter"), "free");
        userName=JsonUtil.getString(JsonUtil.getJSONObject(object, "user"), "name");
        userId=JsonUtil.getInt(JsonUtil.getJSONObject(object, "user"), "id");
    }

    /**
     * For building a comic through the setters instead of from JSON.
     */
    public Comic() {

    }

    /**
     * The getters and setters below only read and write the fields; none of them validates or
     * converts.
     */
    public int getLastChapterId() {
        return lastChapterId;
    }

    public void setLastChapterId(int lastChapterId) {
        this.lastChapterId = lastChapterId;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public String getLastChapterName() {
        return lastChapterName;
    }

    public void setLastChapterName(String lastChapterName) {
        this.lastChapterName = lastChapterName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getHorizontalIcon() {
        return horizontalIcon;
    }

    public void setHorizontalIcon(String horizontalIcon) {
        this.horizontalIcon = horizontalIcon;
    }

    public String getSortDesc() {
        return sortDesc;
    }

    public void setSortDesc(String sortDesc) {
        this.sortDesc = sortDesc;
    }

    public int getLastReadChapterId() {
        return lastReadChapterId;
    }

    public void setLastReadChapterId(int lastReadChapterId) {
        this.lastReadChapterId = lastReadChapterId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFavoriteStatus() {
        return favoriteStatus;
    }

    public void setFavoriteStatus(int favoriteStatus) {
        this.favoriteStatus = favoriteStatus;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }


    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public int getReadPV() {
        return readPV;
    }

    public void setReadPV(int readPV) {
        this.readPV = readPV;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
