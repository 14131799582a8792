/*
 * Downloads one URL with OkHttp into a file and reports progress, success and failure to subclass
 * callbacks on the main thread. A constructor fixes the URL, a directory given as a String or a
 * File, and a file name, which it may derive from the URL; each constructor then calls init to
 * create a main-looper Handler. download() builds a client and enqueues a GET, and the OkHttp
 * callback thread streams the body to disk while posting messages that the Handler turns into the
 * abstract callbacks. The byte count and length live in fields that the Handler reads when it
 * dispatches progress.
 */
package com.solviro.reader.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solviro.reader.application.ReaderApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载文件和保存文件到指定目录
 */

public abstract class FileDownloadManager {

    protected String url;// 下载文件的地址
    protected File filePath;// 下载的文件需要保存到的目录路径
    protected String stringPath;// String格式的文件路径
    protected String fileName;// 下载的文件保存的名字
    protected Request request;// Request
    protected OkHttpClient mOkHttpClient;// OkHttpClient实例
    /**
     * Set true when download() starts; cleared in onFailure, in the finally block of a 200
     * response and in the non-200 branch.
     */
    public boolean isInTask;// 是否正在进行下载任务
    /**
     * Written on the OkHttp thread but read by the Handler when each progress message is
     * dispatched, so the reported byte count can be ahead of the percent in arg1.
     */
    private long total;// 文件总长度
    private long sum;// 下载文件流输入sum值
    private Context context;
    private Handler mHandler;
    /**
     * Message codes that init's Handler switches on; progress carries the percent in arg1, success
     * a File and failure an Exception in obj.
     */
    private static final int WHAT_DOWN_PROGRESS = 1;//下载进度
    private static final int WHAT_DOWN_SUCCESS = 2;//下载成功
    private static final int WHAT_DOWN_FAILURE = 3;//下载失败

    /**
     * @param url      文件下载地址（必填）
     * @param filePath 下载文件保存的目录路径（必填）
     * @param fileName 下载保存的文件的名称（必填）
     */
    public FileDownloadManager(String url, File filePath, String fileName) {
        this.url = url;
        this.filePath = filePath;
        this.fileName = fileName;
        init();
    }
    /**
     * When stringPath passes strNotNull, download() uses it in preference to filePath.
     */
    public FileDownloadManager(String url, String path, String fileName) {
        this.url = url;
        this.stringPath = path;
        this.fileName = fileName;
        init();
    }
    /**
     * 下载文件，名称取自下载地址，截到.apk后缀为止
     *
     * @param url 文件下载地址（必填）
     * @param filePath 下载文件保存的目录路径（必填）
     */
    public FileDownloadManager(String url, String filePath) {
        this.url = url;
        this.stringPath = filePath;
        // "aaa" stays as the name when strNotNull rejects the url or its last slash-separated
        // segment.
        String fileName = "aaa";
        if (StringUtil.strNotNull(url)) {
            String[] urlSplits = url.split("/");
            if (urlSplits.length > 0) {
                String downFileName = urlSplits[urlSplits.length - 1];
                if (StringUtil.strNotNull(downFileName)) {
                    fileName = downFileName;
                }
                // Trims anything after the .apk suffix, such as a query: "app-1.2.apk?x=1" has
                // ".apk" at index 7, so substring(0, 11) gives "app-1.2.apk". An index of 0 fails
                // the > 0 test, so such a name is kept whole.
                int apkSufIndex = fileName.indexOf(".apk");
                if (apkSufIndex > 0) {
                    String apkName = fileName.substring(0, apkSufIndex + ".apk".length());
                    if (StringUtil.strNotNull(apkName)) {
                        fileName = apkName;
                    }
                } else {
                    // The uppercase suffix is also four characters, so ".apk".length() keeps it
                    // intact.
                    apkSufIndex = fileName.indexOf(".APK");
                    if (apkSufIndex > 0) {
                        String apkName = fileName.substring(0, apkSufIndex + ".apk".length());
                        if (StringUtil.strNotNull(apkName)) {
                            fileName = apkName;
                        }
                    }
                }
            }
        }
        this.fileName = fileName;
        init();
    }

    /**
     * 下载文件，名称取自下载地址，截到.apk后缀为止
     *
     * @param url 文件下载地址（必填）
     * @param filePath 下载文件保存的目录路径（必填）
     */
    public FileDownloadManager(String url, File filePath) {
        // Derives the name exactly as the String-path constructor does; only the directory is
        // stored as a File.
        this.url = url;
        this.filePath = filePath;
        String fileName = "aaa";
        if (StringUtil.strNotNull(url)) {
            String[] urlSplits = url.split("/");
            if (urlSplits.length > 0) {
                String downFileName = urlSplits[urlSplits.length - 1];
                if (StringUtil.strNotNull(downFileName)) {
                    fileName = downFileName;
                }
                int apkSufIndex = fileName.indexOf(".apk");
                if (apkSufIndex > 0) {
                    String apkName = fileName.substring(0, apkSufIndex + ".apk".length());
                    if (StringUtil.strNotNull(apkName)) {
                        fileName = apkName;
                    }
                } else {
                    apkSufIndex = fileName.indexOf(".APK");
                    if (apkSufIndex > 0) {
                        String apkName = fileName.substring(0, apkSufIndex + ".apk".length());
                        if (StringUtil.strNotNull(apkName)) {
                            fileName = apkName;
                        }
                    }
                }
            }
        }
        this.fileName = fileName;
        init();
    }

    /**
     * Bound to the application's main looper, so the abstract callbacks run on the main thread
     * whichever thread posts the message.
     */
    private void init() {
        mHandler = new Handler(ReaderApplication.getContext().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case WHAT_DOWN_PROGRESS://下载进度
                        onDownloadProgressChanged(sum, total, msg.arg1);
                        break;
                    case WHAT_DOWN_SUCCESS://下载成功
                        onDownloadSuccess((File) msg.obj);
                        break;
                    case WHAT_DOWN_FAILURE://下载失败
                        onDownloadFail((Exception) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /*
     * 下载进度
     */
    abstract void onDownloadProgressChanged(long currentByte, long totalByte, int percent);

    /**
     * 当下载完成之后执行
     *
     * @see 说明需要对下载的文件做其他操作，可以在此进行
     */
    abstract void onDownloadSuccess(File file);

    /**
     * 当文件下载失败之后执行
     *
     * @see 说明文件下载失败，可以进行相对应的操作
     */
    abstract void onDownloadFail(Exception error);

    /**
     * 启动下载，异步
     */
    @SuppressWarnings("resource")
    public void download() {
        // A new client and request are built on each call; isInTask is set here but not checked
        // first.
        isInTask = true;
        mOkHttpClient = new OkHttpClient.Builder().connectTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(30 * 1000, TimeUnit.MILLISECONDS).writeTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                .build();
        request = new Request.Builder().url(url).build();
        // 用Get的方式，异步下载文件
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // This runs on the OkHttp thread, so the failure is posted through mHandler to
                // reach the main thread.
                isInTask = false;
                Message msg = mHandler.obtainMessage();
                msg.what = WHAT_DOWN_FAILURE;
                msg.obj = (Exception) e;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only status 200 is accepted; any other code, other 2xx included, goes to the
                // else branch as a failure.
                if (response.code() == HttpsURLConnection.HTTP_OK) {
                    InputStream is = null;
                    byte[] buf = new byte[2048];
                    int len = 0;
                    FileOutputStream fos = null;
                    try {
                        // 输入字节流
                        is = response.body().byteStream();
                        // OkHttp gives -1 when the length is unknown, which keeps every progress
                        // percent at 0 below.
                        total = response.body().contentLength();
                        File file;
                        // A non-empty stringPath wins over filePath; with neither, the call is
                        // cancelled and no message is posted, though finally still clears isInTask
                        // and closes the stream.
                        if (StringUtil.strNotNull(stringPath)) {
                            file = new File(stringPath, fileName);
                        } else if (filePath != null) {
                            file = new File(filePath, fileName);
                        } else {
                            System.out.println("文件路径有误，下载失败");
                            call.cancel();
                            return;
                        }
                        System.out.println("--->stringPath=" + stringPath);
                        System.out.println("--->fileName=" + fileName);
                        System.out.println("--->filePath=" + filePath);
                        System.out.println("--->url=" + url);
                        System.out.println("--->code=" + response.code());

                        // Opens in overwrite mode, replacing any existing file of the same name.
                        fos = new FileOutputStream(file);
                        sum = 0;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            // Worked example: sum 512 of total 2048 gives 0.25 * 100 = 25.
                            int progress = total > 0 ? (int) (sum * 1.0f / total * 100) : 0;
                            // 下载中
                            Message msg = mHandler.obtainMessage();
                            msg.what = WHAT_DOWN_PROGRESS;
                            msg.arg1 = progress;
                            mHandler.sendMessage(msg);
                        }
                        fos.flush();
                        // 下载完成
                        if (sum == 0) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = WHAT_DOWN_FAILURE;
                            msg.obj = (Exception) (new RuntimeException("文件大小为 0"));
                            mHandler.sendMessage(msg);
                            Log.d("h_bl", "文件下载失败");
                        } else {
                            Message msg = mHandler.obtainMessage();
                            msg.what = WHAT_DOWN_SUCCESS;
                            msg.obj = file;
                            mHandler.sendMessage(msg);
                            Log.d("h_bl", "文件下载成功");
                        }

                    } catch (Exception e) {
                        isInTask = false;
                        Message msg = mHandler.obtainMessage();
                        msg.what = WHAT_DOWN_FAILURE;
                        msg.obj = e;
                        mHandler.sendMessage(msg);
                        Log.d("h_bl", "文件下载失败");

                    } finally {
                        // Runs on success, failure and the early return alike, closing both
                        // streams and ignoring any close error.
                        isInTask = false;
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                            }
                        }
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                } else {
                    isInTask = false;
                    // The unread body is closed so OkHttp can release the connection.
                    response.body().close();
                    Message msg = mHandler.obtainMessage();
                    msg.what = WHAT_DOWN_FAILURE;
                    msg.obj = (Exception) (new RuntimeException("code is not " + HttpsURLConnection.HTTP_OK));
                    mHandler.sendMessage(msg);
                    Log.d("h_bl", "文件下载失败");
                }
            }

        });
    }
}
