/*
 * Holds text-to-speech settings with defaults: speed, pitch and volume "5", offset "0", Chinese
 * language and UTF-8 encoding. Language and encoding are stored as enums and read back as strings,
 * while the other settings are stored as strings and parsed by the get*Value methods. Only the
 * offset parse falls back to 0 on bad input.
 */
package com.baidu.tts.config;

import com.baidu.tts.constants.Language;
import com.baidu.tts.constants.TextEncoding;
import com.baidu.tts.param.BaseParams;

/**
 * 基础的参数配置类
 */
public class TtsConfig<T> extends BaseParams<T> {

    /**
     * Kept as decimal strings; getSpeedValue, getPitchValue and getVolumeValue parse them when a
     * number is needed.
     */
    private String speed = "5";

    private String pitch = "5";

    private String volume = "5";

    private Language language = Language.ZH;// 语言
    private TextEncoding encoding = TextEncoding.UTF8;// 编码

    private String offset = "0";

    /**
     * encoding name
     */
    public String getEncodingName() {
        return encoding.getName();
    }

    /**
     * encoding alias
     */
    public String getEncodingAlias() {
        return encoding.getAlias();
    }

    /**
     * set encoding
     */
    public void setEncoding(TextEncoding encoding) {
        this.encoding = encoding;
    }

    /**
     * get language
     */
    public String getLanguage() {
        return language.getValue();
    }

    /**
     * set language
     */
    public void setLanguage(String languageName) {
        this.language = Language.fromValue(languageName);
    }

    /**
     * set offset
     */
    public void setOffset(String offset) {
        this.offset = offset;
    }

    /**
     * get offset
     */
    public String getOffset() {
        return offset;
    }

    /**
     * get offset as a number, 0 if it does not parse
     */
    public long getOffsetValue() {
        // Any parse failure, including a null offset or text such as "abc", is swallowed, so the
        // default 0 is returned.
        long value = 0;
        try {
            value = Long.parseLong(offset);
        } catch (Exception e) {

        }
        return value;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getPitch() {
        return pitch;
    }

    public void setPitch(String pitch) {
        this.pitch = pitch;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    /**
     * Unlike getOffsetValue, a non-numeric value such as "loud" makes Long.parseLong throw
     * NumberFormatException, while the default "5" yields 5.
     */
    public long getVolumeValue() {
        return Long.parseLong(volume);
    }

    public long getSpeedValue() {
        return Long.parseLong(speed);
    }

    public long getPitchValue() {
        return Long.parseLong(pitch);
    }

}
