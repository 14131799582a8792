// Stand-in for the Baidu speech synthesis SDK's BasicHandler.
package com.baidu.tts.client.model;

public class BasicHandler<T> {

    private final T result;

    public BasicHandler(T result) {
        this.result = result;
    }

    public T get() {
        return result;
    }
}
