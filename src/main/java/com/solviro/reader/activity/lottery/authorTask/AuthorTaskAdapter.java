/*
 * Binds author task JSON objects to list rows. Each row shows the task's book cover, name, author,
 * summary, update time and count of update days, plus the task text, time span, repeat rule and an
 * action button. The adapter reads the taskList instance it was given, so the owning screen's
 * additions and clears show after notifyDataSetChanged. Button taps go to the registered
 * AuthorTaskClickListener, which receives either a task id or a book id depending on the task's
 * status2.
 */
package com.solviro.reader.activity.lottery.authorTask;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class AuthorTaskAdapter extends BaseAdapter {

  private AuthorTaskClickListener taskListener;

  /**
   * Receives button taps from rows: onTaskClick gets the task id, and onTaskBookClick gets the
   * book id.
   */
  public interface AuthorTaskClickListener {

    public void onTaskClick(int missionId);

    public void onTaskBookClick(int bookId);
  }

  /**
   * Stores one listener, and a later call replaces it; with no listener set, button taps do
   * nothing.
   */
  public void setOnTaskClickListener(AuthorTaskClickListener listener) {

    this.taskListener = listener;
  }

  List<JSONObject> taskList;
  LayoutInflater inflater;

  /**
   * Keeps a row's views in the row's tag, so findViewById runs only when a row is first inflated.
   */
  class TaskViewHolder {
    TextView bookName, bookAuthor, bookTime, bookDay, bookContent;
    ImageView bookCover;
    TextView taskName, taskTime, taskRepeat, taskBtn;
  }

  public AuthorTaskAdapter(Context context, List<JSONObject> taskList) {
    inflater = LayoutInflater.from(context);
    this.taskList = taskList;
  }

  @Override public int getCount() {
    return taskList.size();
  }

  @Override public Object getItem(int i) {
    return taskList.get(i);
  }

  /**
   * The id is the row position, not a task id.
   */
  @Override public long getItemId(int i) {
    return i;
  }

  @Override public View getView(int i, View view, ViewGroup viewGroup) {
    final TaskViewHolder viewHolder;
    final JSONObject object = taskList.get(i);
    // Recycled rows reuse their holder, and every field is set again below, so nothing from an
    // earlier task remains.
    if (view == null) {
      viewHolder = new TaskViewHolder();
      view = inflater.inflate(R.layout.activity_author_task_item, null);
      viewHolder.bookName = (TextView) view.findViewById(R.id.task_book_name);
      viewHolder.bookAuthor = (TextView) view.findViewById(R.id.task_book_author);
      viewHolder.bookTime = (TextView) view.findViewById(R.id.task_book_time);
      viewHolder.bookDay = (TextView) view.findViewById(R.id.task_book_day);
      viewHolder.bookContent = (TextView) view.findViewById(R.id.task_book_content);
      viewHolder.bookCover = (ImageView) view.findViewById(R.id.task_book_cover);
      viewHolder.taskName = (TextView) view.findViewById(R.id.author_task_name);
      viewHolder.taskTime = (TextView) view.findViewById(R.id.author_task_time);
      viewHolder.taskRepeat = (TextView) view.findViewById(R.id.author_task_repeat);
      viewHolder.taskBtn = (TextView) view.findViewById(R.id.author_task_button);
      view.setTag(viewHolder);
    } else {
      viewHolder = (TaskViewHolder) view.getTag();
    }
    final JSONObject book = JsonUtil.getJSONObject(object, "book");
    JSONObject author = JsonUtil.getJSONObject(object, "userVO");
    String bookName = JsonUtil.getString(book, "name");
    String bookAuthor = JsonUtil.getString(author, "name");
    String bookContent = JsonUtil.getString(book, "summary");
    String bookCoverUrl = JsonUtil.getString(book, "iconUrlSmall");
    String taskName = JsonUtil.getString(object, "content");
    int status2 = JsonUtil.getInt(object, "status2");
    // A status2 of 1 gives the upcoming label with white text on the alternate background; any
    // other value gives the go-complete label in orange.
    viewHolder.taskBtn.setText(status2 == 1 ? "即将开始" : "前往完成");
    viewHolder.taskBtn.setTextColor(
        status2 == 1 ? Color.WHITE : inflater.getContext().getResources().getColor(R.color.orange_main));
    viewHolder.taskBtn.setBackgroundResource(
        status2 == 1 ? R.drawable.shape_author_task_button_bg1 : R.drawable.shape_author_task_button_bg);

    viewHolder.bookName.setText(bookName);
    viewHolder.bookAuthor.setText("作者：" + bookAuthor);
    viewHolder.bookContent.setText(bookContent);
    viewHolder.taskName.setText(taskName);
    if (StringUtil.strNotNull(bookCoverUrl)) {
      // Relative cover paths get the image host prefixed, and an empty URL shows the default
      // cover.
      if (!bookCoverUrl.startsWith("http")) {
        bookCoverUrl = "https://img.reader.example" + bookCoverUrl;
      }

      ImageLoader.getInstance()
          .displayImage(bookCoverUrl.trim(), viewHolder.bookCover, ImageLoaderOptUtils.getBookCoverOpt());
    } else {
      viewHolder.bookCover.setImageResource(R.drawable.default_cover);
    }
    viewHolder.taskRepeat.setText(JsonUtil.getBoolean(object, "repeat") ? "可以重复参与" : "不可重复参与");
    JSONObject extra = JsonUtil.getJSONObject(book, "extra");
    // days is read from the book's extra object and shown as the run of consecutive update days.
    int bookDay = JsonUtil.getInt(extra, "days");
    viewHolder.bookDay.setText("[连续更新" + bookDay + "天]");
    // startTime, endTime and updateTime are taken as epoch milliseconds and shown as month-day
    // hour:minute in the device's default time zone.
    SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
    String startText = sdf.format(new Date(JsonUtil.getLong(object, "startTime")));
    String endText = sdf.format(new Date(JsonUtil.getLong(object, "endTime")));
    viewHolder.taskTime.setText(startText + " 至 " + endText);
    String bookTime = sdf.format(new Date(JsonUtil.getLong(book, "updateTime")));
    viewHolder.bookTime.setText("更新于" + bookTime);

    // A new listener is set on each bind so it captures this row's task and book. The choice
    // follows the button's label, so a status2 of 1 opens the book instead of the task.
    viewHolder.taskBtn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        if (taskListener != null) {
          if (viewHolder.taskBtn.getText().equals("前往完成")) {
            taskListener.onTaskClick(JsonUtil.getInt(object, "id"));
          } else {
            taskListener.onTaskBookClick(JsonUtil.getInt(book, "id"));
          }
        }
      }
    });
    return view;
  }

}
