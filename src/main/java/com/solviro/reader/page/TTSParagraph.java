/*
 * Holds one unit of text for speech playback, with flags for the book's last paragraph and for a
 * whole paragraph. Progress is kept per index: addLastWord stores a word position for index i and
 * makes i the lastIndex, getLastWord(i) reads it back with 0 for unknown indexes, and addLast with
 * isLast(i) keep a duplicate-free list of indexes marked as last. Nothing here clears these
 * collections.
 */
package com.solviro.reader.page;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 语音播放单位
 */
public class TTSParagraph {

    private String content;
    private boolean isLast; //是整本书的最后一段
    private boolean isFullParagraph; //一段小说
    /**
     * A single position kept apart from the per-index entries in lastWordMap.
     */
    private int lastWord;
    /**
     * 标记TTS朗读进度表
     */
    private HashMap<Integer, Integer> lastWordMap = new HashMap<Integer, Integer>();
    /**
     * 标记这些tts段落是最后一页的tts
     */
    private ArrayList<Integer> isLastList = new ArrayList<Integer>();
    /**
     * 最后一次记录朗读进度的索引
     */
    private int lastIndex;
    /**
     * hasParaInLastIndex=true，代表本段播放时，起始段将有一个”显示段落完整性段“，
     * 否则不会显示。避免出现和前一段重复
     */
    private boolean hasParaInLastIndex;

    public boolean isFullParagraph() {
        return isFullParagraph;
    }

    public void setFullParagraph(boolean isFullParagraph) {
        this.isFullParagraph = isFullParagraph;
    }


    @Override
    public String toString() {
        // Omits isLastList, lastIndex and hasParaInLastIndex.
        return "TTSParagraph{" +
                "content='" + content + '\'' +
                ", isLast=" + isLast +
                ", isFullParagraph=" + isFullParagraph +
                ", lastWord=" + lastWord +
                ", lastWordMap=" + lastWordMap +
                '}';
    }

    /**
     * @return 获取tts最后一段的位置
     */
    public int getLastWord() {
        return lastWord;
    }

    public void setLastWord(int lastWord) {
        this.lastWord = lastWord;

    }

    /**
     * @return 获取tts的内容
     */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }


    /**
     * Null content counts as length 0.
     */
    public int getCountentLength() {
        if (content == null) {
            return 0;
        } else {
            return content.length();
        }

    }

    public boolean isLast() {
        return isLast;
    }

    public void setLast(boolean last) {
        isLast = last;
    }


    public void addLastWord(int i, int lastWord) {
        lastWordMap.put(i, lastWord);
        // Recording progress also moves lastIndex to i, so the latest call wins even when i is
        // lower than before.
        lastIndex = i;
    }

    public int getLastWord(int i) {
        if (!lastWordMap.containsKey(i)) {
            return 0;
        } else {
            return lastWordMap.get(i);
        }
    }

    public void addLast(int i) {
        // The contains check keeps duplicates out; lookups are linear in the list size.
        if (!isLastList.contains(i)) {
            isLastList.add(i);
        }
    }

    public boolean isLast(int i) {
        return isLastList.contains(i);
    }

    public void setLastIndex(int lastIndex) {
        this.lastIndex = lastIndex;
    }

    public int getLastIndex() {
        return lastIndex;
    }


    public boolean hasParaInLastIndex() {
        return hasParaInLastIndex;
    }

    public void setHasParaInLastIndex(boolean hasParaInLastIndex) {
        this.hasParaInLastIndex = hasParaInLastIndex;
    }
}
