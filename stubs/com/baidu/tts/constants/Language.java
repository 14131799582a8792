// Stand-in for the Baidu speech synthesis SDK's Language.
package com.baidu.tts.constants;

public enum Language {
    ZH("zh");

    private final String value;

    Language(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The language with this value, or null. */
    public static Language fromValue(String value) {
        for (Language language : values()) {
            if (language.value.equals(value)) {
                return language;
            }
        }
        return null;
    }
}
