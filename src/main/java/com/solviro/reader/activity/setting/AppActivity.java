/*
 * Lists recommended apps in a ListView and handles a tap by either downloading an APK or opening a
 * web page. appList is filled in onCreate with one fixed entry. It is shared by AppAdapter, which
 * draws each AppItem, and by the click listener, which looks entries up by position. A link
 * containing ".apk" goes through a confirm dialog, then a network check, and then downloadAPK into
 * the user's SD card path; any other link opens in WebActivity.
 */
package com.solviro.reader.activity.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.util.APKDownloadManager;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用推荐
 */
public class AppActivity extends BaseFragmentActivity
{

    private LayoutInflater layoutInflater;

    public ListView lv;

    /**
     * Both the adapter and the click handler index into this list, so the order of entries here is
     * the display order.
     */
    private List<AppItem> appList = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStatusBar(true);
        setContentView(R.layout.activity_apps);
        View rootView = findViewById(R.id.root);
        View toolBar = findViewById(R.id.toolbar);
        setToolBarHeight(rootView, toolBar, getString(R.string.action_recommend));
        layoutInflater = getLayoutInflater();
        lv = (ListView) findViewById(R.id.list);

        // This entry's link contains no ".apk", so tapping it opens WebActivity rather than a
        // download.
        appList.add(new AppItem("360手机助手",
                "数十万款Android软件和游戏供您下载，360安全中心检测全方位安全保障",
                "http://img.reader.example/_assets/client/apps_360.png",
                "http://openbox.mobilem.360.cn/channel/getUrl?src=cp&app=360box"));

        lv.setAdapter(new AppAdapter(this, R.layout.app_recommend_item, appList));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                final AppItem app = appList.get(position);
                // An entry without a link does nothing when tapped.
                if (app != null && app.apk != null) {
                    // The check is case-sensitive on two spellings only: "x.apk" and "x.APK"
                    // download, while "x.Apk" opens as a web page.
                    if (app.apk.contains(".apk") || app.apk.contains(".APK")) {
                        //相应单击事件
                        AlertDialog.Builder dialog = new AlertDialog.Builder(AppActivity.this);
                        dialog.setPositiveButton(
                                R.string.ok, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // On Wi-Fi the download starts at once, and on mobile data
                                        // a second confirmation is asked. With neither connected,
                                        // confirming does nothing.
                                        if (ReaderApplication.getInstance().isWifiConnected()) {
                                            downloadAPK(app.apk);
                                        } else if (ReaderApplication.getInstance()
                                                .isMobileConnected()) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder
                                                    (AppActivity.this);
                                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which)
                                                {
                                                    downloadAPK(app.apk);
                                                }
                                            });
                                            builder.setNegativeButton(R.string.cancel, null);
                                            builder.setTitle("温馨提示");
                                            builder.setMessage("您正在使用移动网络，确定现在下载吗？");
                                            builder.show();
                                        }
                                    }
                                });

                        dialog.setNegativeButton(R.string.cancel, null);
                        dialog.setTitle(R.string.dialog_title);
                        // Falls back to a generic name when the entry's name fails
                        // StringUtil.strNotNull.
                        String name = "该应用";
                        if (app != null && StringUtil.strNotNull(app.name)) {
                            name = app.name;
                        }
                        dialog.setMessage("确认下载 \"" + name + "\" 吗？");
                        dialog.show();
                    } else {
                        Intent intent = new Intent(AppActivity.this, WebActivity.class);
                        intent.putExtra("loadUrl", app.apk);
                        intent.putExtra("title", "应用下载");
                        AppActivity.this.startActivity(intent);
                    }
                }
            }
        });
    }

    private void downloadAPK(String apk)
    {
        // Each download gets a new manager that saves into ReaderApplication's user SD card path.
        String path = ReaderApplication.getInstance().getUserSdCardPath();
        APKDownloadManager manager = new APKDownloadManager(this, apk, path);
        manager.download();
    }

    /**
     * An inner class so it can use the activity's layoutInflater, which is set in onCreate before
     * this adapter is created.
     */
    public class AppAdapter extends ArrayAdapter<AppItem>
    {

        private int res;

        public AppAdapter(Context context, int resource, List<AppItem> objects)
        {
            super(context, resource, objects);
            res = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            AppItem app = getItem(position);
            ViewCache viewCache;
            // A recycled row carries its ViewCache in its tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView != null) {
                viewCache = (ViewCache) convertView.getTag();
            } else {
                convertView = layoutInflater.inflate(res, null);
                viewCache = new ViewCache();
                viewCache.pic = (ImageView) convertView.findViewById(R.id.pic);
                viewCache.name = (TextView) convertView.findViewById(R.id.name);
                viewCache.desc = (TextView) convertView.findViewById(R.id.desc);
                convertView.setTag(viewCache);
            }
            viewCache.name.setText(app.name);
            viewCache.desc.setText(app.desc);
            // displayImage runs on every bind, so a recycled row's ImageView is given the new
            // entry's picture, using the shared app options from ImageLoaderOptUtils.
            ImageLoader.getInstance().displayImage(app.img, viewCache.pic, ImageLoaderOptUtils
                    .getAppOpt());
            return convertView;
        }

        /**
         * Holds the three child views of one row, stored in the row's tag.
         */
        class ViewCache
        {
            public ImageView pic;
            public TextView name;
            public TextView desc;
        }
    }

    /**
     * Plain holder; apk is the link a tap acts on, either a direct package or a web page.
     */
    public class AppItem
    {
        AppItem(String name, String desc, String img, String apk)
        {
            this.name = name;
            this.desc = desc;
            this.img = img;
            this.apk = apk;
        }

        public String name;
        public String desc;
        public String img;
        public String apk;
    }

}
