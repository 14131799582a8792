/*
 * Plain holder of one chat message's fields, filled through its setters and read through its
 * getters; it does no work of its own. Every field starts null or 0 until set, and getters return
 * what was set without checks.
 */
package com.solviro.reader.activity.home.mine.chat;

/**
 * One chat message (a row of the ChatMessage table). isComing 0 = from the bot, 1 = sent by the
 * user; type e.g. "msg_type_text"; date as shown ("MM-dd HH:mm").
 */
public class Msg {
    private int msgId;
    private String fromUser;
    private String toUser;
    private String type;
    private String content;
    /**
     * An int flag, unlike isReaded, which is kept as a String, so its read state is whatever text
     * the caller stores.
     */
    private int isComing;
    /**
     * A String ready for display; no parsing happens here.
     */
    private String date;
    private String isReaded;
    private String bak1;

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public String getToUser() {
        return toUser;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIsComing() {
        return isComing;
    }

    public void setIsComing(int isComing) {
        this.isComing = isComing;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getIsReaded() {
        return isReaded;
    }

    public void setIsReaded(String isReaded) {
        this.isReaded = isReaded;
    }

    public String getBak1() {
        return bak1;
    }

    public void setBak1(String bak1) {
        this.bak1 = bak1;
    }
}
