package com.solviro.reader.net;

/**
 * Package-private fields with no accessors, readable only within com.solviro.reader.net.
 */
public class HttpResult {
    String code;

    String message;

    boolean status;

    boolean result;

}
