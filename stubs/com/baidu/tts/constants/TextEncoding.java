// Stand-in for the Baidu speech synthesis SDK's TextEncoding.
package com.baidu.tts.constants;

public enum TextEncoding {
    UTF8("UTF-8", "utf8");

    private final String name;
    private final String alias;

    TextEncoding(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }
}
