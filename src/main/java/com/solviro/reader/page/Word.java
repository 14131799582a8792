/*
 * Describes a run of characters as start and length into a shared content string, with the paint,
 * measured width and left blank that layout computed, and the x and y where it was last drawn.
 * PageWorker reuses instances from a pool and refills them through init.
 */
package com.solviro.reader.page;

import android.graphics.Paint;

import com.solviro.reader.dic.EnumWordType;

/**
 *  单词
 */
public class Word {
    /**
     * content 不断被复用，使用 start 和 length 控制真正的 word
     */
    private String content;
    private int start;
    private int length;
    private EnumWordType type;
    private Paint paint;         // 存储当前字符画笔
    private int width;            // 本word渲染在画布上的宽度
    private int leftSpace;        // 左方的空余量
    private float x;              // 画在画布上的x坐标
    private int y;                // 画布上的y坐标

    /**
     * Sets every field except x and y, so a reused Word keeps its old drawing position until drawn
     * again.
     */
    public void init(String content, int start, int length, EnumWordType type, Paint paint, int width, int leftSpace){
        this.content = content;
        this.start = start;
        this.length = length;
        this.type = type;
        this.paint = paint;
        this.width = width;
        this.leftSpace = leftSpace;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }
    public EnumWordType getType(){
        return type;
    }
    public String getContent() {
        return this.content;
    }
    public String getRealContent(){
        // Returns characters from start to start + length: content "abcdef", start 2 and length 3
        // give "cde".
        return content == null ? null : content.substring(start, length + start);
    }
    public String getRestContent(){
        // From start to the end of content, regardless of length.
        return  content == null ? null : content.substring(start);
    }

    /**
     * Only replaces content; start and length stay as they were.
     */
    public void setContent(String content){
        this.content = content;
    }

    @Override
    public String toString() {
        return "Word{" +
                "content='" + content + '\'' +
                ", start=" + start +
                ", length=" + length +
                '}';
    }

    public int getStart(){
        return start;
    }
    public int getTextLength(){
        return length;
    }
    public Paint getPaint(){
        return paint;
    }
    public int getLeftSpace(){
        return leftSpace;
    }
    public int getWordWidth(){
        return width;
    }
    public void setX(float x){
        this.x = x;
    }
    public float getX(){
        return x;
    }
    public int getY(){
        return y;
    }
    public void setY(int y){
        this.y = y;
    }
}
