/*
 * Lists local text books in a RecyclerView. Each row shows the file name, its path with the
 * /storage/emulated/0 prefix removed, and a line with the size and date, and a tap opens the file
 * in LocalReadActivity. The adapter holds the list it was given by reference and reads it by
 * position on each bind, and convertSize formats the byte count.
 */
package com.solviro.reader.activity.localBook;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.activity.read.LocalReadActivity;
import com.solviro.reader.util.DateUtils;

import java.io.File;
import java.util.Date;
import java.util.List;

public class AdapterLocalBook extends RecyclerView.Adapter {

  private Context context;
  private List<LocalBook> bookList;

  public AdapterLocalBook(Context context, List<LocalBook> bookList) {
    this.bookList = bookList;

    this.context = context;
  }


  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context).inflate(R.layout.list_item_local_book, parent, false);
    return new ViewHolder(view);
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    ViewHolder viewHolder = (ViewHolder) holder;
    final LocalBook book = bookList.get(position);
    if (book != null) {
      //设置文件名
      viewHolder.textView_name.setText(book.getName());
      // Shows the path relative to the primary shared storage root; paths without that prefix are
      // shown unchanged.
      viewHolder.textView_path.setText(book.getPath().replace("/storage/emulated/0",""));
      //设置文件信息  文件大小  日期
      long l=book.getDate()*1000L;
      viewHolder.textView_info.setText(convertSize(book.getSize()) + " | " + DateUtils.getDate(new Date(l)));
      // The on-shelf marker is hidden on every row.
      viewHolder.textView_inShelf.setVisibility(View.GONE);
      // 点击打开本地阅读，与外部打开txt的方式相同
      viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          Intent intent = new Intent(context, LocalReadActivity.class);
          intent.putExtra("bookUri", Uri.fromFile(new File(book.getPath())).toString());
          context.startActivity(intent);
        }
      });
    }
  }

  @Override public int getItemCount() {
    // A null list gives an empty view rather than an exception.
    return bookList == null ? 0 : bookList.size();
  }


  private class ViewHolder extends RecyclerView.ViewHolder {
    TextView textView_name;
    TextView textView_path;
    TextView textView_info;
    TextView textView_inShelf;


    public ViewHolder(View itemView) {
      super(itemView);
      textView_name = (TextView) itemView.findViewById(R.id.textView_local_book_name);
      textView_path = (TextView) itemView.findViewById(R.id.textView_local_book_path);
      textView_info = (TextView) itemView.findViewById(R.id.textView_local_book_info);
      textView_inShelf = (TextView) itemView.findViewById(R.id.textView_local_book_in_shelf);
    }
  }


  /**
   * Bytes under 1024 print as B, up to 1024 KB as whole KB, and above that as MB with one
   * truncated decimal taken from the leftover KB. For example, 2621440 bytes gives 2560 KB, then
   * 2560 / 1024 = 2 and (512 * 10) / 1024 = 5, so the result is 2.5MB.
   */
  private String convertSize(long l) {
    String string = "";
    if (l < 1024) {
      string = l + "B";
    } else {
      long u = l / 1024;
      l = l / 1024;
      if (l > 1024) {
        string = (l / 1024) + "." + ((u % 1024) * 10 / 1024) + "MB";
      } else {
        string = l + "KB";
      }
    }
    return string;
  }
}
