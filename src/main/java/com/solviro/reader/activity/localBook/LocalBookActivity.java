/*
 * Hosts the local book screen: it sets a transparent status bar, the layout and a toolbar titled
 * 本地图书, then puts a LocalBookFragment into the fragment container.
 */
package com.solviro.reader.activity.localBook;

import android.os.Bundle;
import android.view.View;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;

public class LocalBookActivity extends BaseFragmentActivity {


  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);


    setStatusBar(true);
    //设置布局文件
    setContentView(R.layout.activity_local_book);
    //设置根布局
    View rootView = findViewById(R.id.root);
    //设置顶部栏(需保证顶部栏Id为toolbar)
    View toolBar = findViewById(R.id.toolbar);
    //设置Toolbar和标题
    setToolBarHeight(rootView, toolBar, "本地图书");

    //查找对应的Fragment
    android.support.v4.app.Fragment fragment =
        getSupportFragmentManager().findFragmentById(R.id.fragment);
    // Adds the fragment only when none is present, so a fragment that the manager restores after
    // recreation is not joined by a second one.
    if (fragment == null) {
      getSupportFragmentManager().beginTransaction()
          .replace(R.id.fragment, new LocalBookFragment())
          .commitAllowingStateLoss();
    }
  }
}
