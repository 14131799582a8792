/*
 * Downloads a file through FileDownloadManager while showing a horizontal progress dialog, then
 * opens the result with the package-archive MIME type so the system offers to install it. Every
 * constructor calls init() after super, so the dialog exists before download() shows it and before
 * the callbacks update or dismiss it. A failure dismisses the dialog and shows a toast posted to
 * the main looper.
 */
package com.solviro.reader.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;

/**
 * Apk下载管理类,自动监听下载完成后执行安装操作.
 */
public class APKDownloadManager extends FileDownloadManager {
    private ProgressDialog downloadProgressDialog;
    private File filePath;
    private String name;
    private String path;
    private String url;
    private Context context;

    /**
     * 根据url，存放路径，文件名下载文件
     */
    public APKDownloadManager(Context context, String url, File filePath,
                              String fileName) {
        super(url, filePath, fileName);
        this.context = context;
        init();
    }

    public APKDownloadManager(Context context, String url, String strPath,
                              String fileName) {
        super(url, strPath, fileName);
        this.context = context;
        init();

    }

    public APKDownloadManager(Context context, String url, String filePath) {
        super(url, filePath);
        this.context = context;
        init();

    }

    public APKDownloadManager(Context context, String url, File file) {
        super(url, file);
        this.context = context;
        init();
    }

    public APKDownloadManager(Context context, String url) {
        super(url, "");
        this.context = context;
        init();
    }

    private Handler mHandler;

    /**
     * Creates the dialog from the stored context; the number format shows the current and total
     * sizes, which onDownloadProgressChanged supplies in kilobytes.
     */
    private void init() {
        downloadProgressDialog = new ProgressDialog(context);
        downloadProgressDialog.setMessage("文件下载中，请稍后...");
        downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); // 设置进度条的形式为横行显示
        downloadProgressDialog.setProgressNumberFormat("%1dKB / %2dKB");

    }

    @Override
    public void download() {
        super.download();
        if (downloadProgressDialog != null)
            downloadProgressDialog.show();
    }

    @Override
    public void onDownloadSuccess(File file) {

        downloadProgressDialog.dismiss();
        show("文件下载成功");

        // ACTION_VIEW with the APK MIME type asks the system to open the downloaded file as a
        // package to install.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        context.startActivity(intent);

    }

    @Override
    public void onDownloadFail(final Exception e) {

        downloadProgressDialog.dismiss();

        // The toast is posted to the main looper so it can be shown whichever thread reports the
        // failure.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                show("文件下载失败:\n" + String.valueOf(e));
            }
        });

    }

    @Override
    public void onDownloadProgressChanged(long currSize, long totalSize,
                                          int percent) {
        // Sizes are converted to kilobytes; e.g. currSize 512000 and totalSize 2048000 give
        // progress 500 of max 2000, shown as 500KB / 2000KB. The starting values, percent and 100,
        // are overwritten in the try.
        int int_currSize = percent;
        int int_totalSize = 100;
        try {
            int_currSize = (int) currSize / 1024;
            int_totalSize = (int) totalSize / 1024;
        } catch (Exception e) {
            System.out.println("long 到 int 转换异常 ：" + e);
        }
        downloadProgressDialog.setMax(int_totalSize);
        downloadProgressDialog.setProgress(int_currSize);

    }

    /**
     * Does nothing when context is null.
     */
    private void show(String msg) {
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }
}
