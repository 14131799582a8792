/*
 * Observer base for requests whose body is consumed as raw text. onNext reads the whole
 * ResponseBody into a String and passes it to the subclass's onSuccess, and a read failure becomes
 * onError with a new IOException. onSubscribe and onComplete do nothing.
 */
package com.solviro.reader.net;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * 把{@link okhttp3.ResponseBody} 转换为 {@link String}
 */
public abstract class StringObserver extends BaseObserver<ResponseBody> {

    @Override
    public void onSubscribe(@NonNull Disposable d) { }

    /**
     * 把 ResponseBody 转为 String 后回调 onSuccess, 读取失败时回调 onError
     *
     * @param responseBody
     */
    @Override
    public void onNext(@NonNull ResponseBody responseBody) {
        try {
            // bytes() loads the entire body into memory, and new String uses the platform default
            // charset.
            String json = new String(responseBody.bytes());
            onSuccess(json);
        } catch (IOException e) {
            e.printStackTrace();
            // The caught exception is only printed; subscribers receive a new IOException carrying
            // just this message.
            onError(new IOException("responseBody 转换 String 异常"));
        }
    }

    @Override
    public void onComplete() { }

    public abstract void onSuccess(String json);

}
