/*
 * Scans the media store for files whose path ends in .txt and shows them as LocalBook rows.
 * onCreateView sets up the list with a 1px divider, shows the loading view and starts
 * LoadAsyncTask. The task queries on a background thread and builds one LocalBook per row. Back on
 * the UI thread it attaches a new AdapterLocalBook and hides the loading view, so no adapter is
 * set until the scan ends.
 */
package com.solviro.reader.activity.localBook;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 *   本地数据  获取本地txt文件，并显示
 */
public class LocalBookFragment extends BaseFragment {


  private AdapterLocalBook adapterLocalBook;
  private RecyclerView recyclerView;
  private View rootView;

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    //设置布局文件
    rootView = inflater.inflate(R.layout.fragment_local_book, container, false);
    //设置列表
    recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_local);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    //设置下划线
    DividerItemDecoration decoration =
        new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
    decoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.shape_recycler_divider_1px));
    recyclerView.addItemDecoration(decoration);

    // The loading view stays up until onPostExecute calls disLoading.
    setLoadingView(rootView);
    loading();
    //异步扫描文件   获取本地txt文件
    new LoadAsyncTask().execute();
    return rootView;
  }


  /**
   * Runs once per onCreateView, and its results go into a new adapter rather than into an existing
   * list.
   */
  private class LoadAsyncTask extends AsyncTask<Void, Void, List<LocalBook>> {

    // Taken on the UI thread when the task is created, while the fragment is attached.
    private final ContentResolver resolver = getActivity().getContentResolver();

    @Override protected List<LocalBook> doInBackground(Void... params) {
      List<LocalBook> books = new ArrayList<>();
      //设置扫描的本地文件文件
      String[] projection = new String[] {
          MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
          MediaStore.Files.FileColumns.SIZE,
          MediaStore.Files.FileColumns.DATE_MODIFIED
      };
      //设置扫描TXT文件
      String selection = "_data" + " like ?";
      // The leading % makes LIKE match any path that ends in .txt, in any folder.
      String[] selectionArgs = new String[] {
          "%" + ".txt"
      };
      Cursor cursor = resolver
          .query(Uri.parse("content://media/external/file"), projection, selection, selectionArgs,
              null);
      // A null cursor, or one with no rows, returns an empty list, so the screen shows an empty
      // list rather than an error.
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          // Column indexes are looked up once, before the loop, because they are the same for
          // every row.
          int id_index = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
          int path_index = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
          int size_index = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
          int date_index = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED);
          do {
            // 获取id
            int id = cursor.getInt(id_index);
            // 获取大小
            long size = cursor.getLong(size_index);
            // 获取路径
            String path = cursor.getString(path_index);
            //获取名字
            String name = path;
            int startLocation = name.lastIndexOf("/");

            name = name.substring(startLocation + 1);
            if (name.lastIndexOf(".") > 0) {
              name = name.substring(0, name.lastIndexOf("."));
            }
            //获取日期
            long date = cursor.getLong(date_index);

            LocalBook localBook = new LocalBook();
            localBook.setId(id);
            localBook.setName(name);
            localBook.setPath(path);
            // This is the media store's modification time in seconds; the adapter scales it to
            // milliseconds.
            localBook.setDate(date);
            localBook.setSize(size);
            //将数据存储到List中
            books.add(localBook);
          } while (cursor.moveToNext());
        }
        // The cursor is closed after the last row is read, still on the background thread.
        cursor.close();
      }
      return books;
    }

    @Override protected void onPostExecute(List<LocalBook> localBooks) {
      super.onPostExecute(localBooks);
      // If the fragment was detached during the scan, the result is dropped, because getContext
      // and the views would no longer belong to a live screen.
      if (isAdded()) {
        adapterLocalBook = new AdapterLocalBook(getContext(), localBooks);
        recyclerView.setAdapter(adapterLocalBook);
        disLoading();
      }
    }
  }
}
