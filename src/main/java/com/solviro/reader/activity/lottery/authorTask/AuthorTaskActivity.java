/*
 * Shows a paged list of author tasks from the server, five per page, with infinite scroll, pull to
 * refresh and an error view with retry. loadData posts a delayed StringSyncThread request, and its
 * reply arrives in handleMessage. There the items are appended to taskList, the list the adapter
 * reads, and the footer state is set. current_page, totalPage and loadingMore decide when
 * scrolling may fetch the next page. requestInFlight and refreshAfterResponse make a pull to
 * refresh wait for a pending reply, then discard that reply.
 */
package com.solviro.reader.activity.lottery.authorTask;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.bookdetail.BookDetailActivity;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.widget.ErrorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 作者任务列表界面
 */
public class AuthorTaskActivity extends BaseFragmentActivity
    implements AuthorTaskAdapter.AuthorTaskClickListener, ErrorView.IErrorViewListener,
    SwipeRefreshLayout.OnRefreshListener {
  AuthorTaskAdapter adapter;
  ListView authorTaskLv;
  View emptyView;
  List<JSONObject> taskList;

  StringSyncThread authorTaskThread;

  private SwipeRefreshLayout swipeRefreshLayout;
  private ErrorView errorView;
  private View footerView;

  /**
   * Tag of the request's reply message, matched in handleMessage.
   */
  private final int WHAT_AUTHORTASK = 40;

  /**
   * Footer states for setGetMoreStatus: hidden, error, more available, no more, and empty.
   */
  private final int MORE_STATUS_HID = -1;
  private final int MORE_STATUS_ERR = 0;
  private final int MORE_STATUS_GET = 1;
  private final int MORE_STATUS_END = 2;
  private final int MORE_STATUS_EMP = 3;
  private Resources res;
  private int current_status = MORE_STATUS_GET;

  private int current_page = 1;
  /**
   * Sent as pageSize on every request.
   */
  private int count_per_page = 5;

  /**
   * Page count reported by the server; it stays 0 until the first successful reply, which keeps
   * scroll loading off.
   */
  private int totalPage = 0;

  /**
   * True while a request is pending or while no further page may be fetched; it starts true, so
   * scrolling cannot fetch before the first reply.
   */
  private boolean loadingMore = true;

  /**
   * Set while a request is pending, so that onRefresh can defer instead of starting a second one.
   */
  private boolean requestInFlight = false;
  private boolean refreshAfterResponse = false;

  @Override protected void onCreate(Bundle savedInstanceState) {
    //设置状态栏透明
    setStatusBar(true);
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_author_task);

    View rootView = findViewById(R.id.root);

    View toolBar = findViewById(R.id.toolbar);

    setToolBarHeight(rootView, toolBar, "作者任务");

    res = getResources();

    authorTaskLv = (ListView) findViewById(R.id.authorTaskLv);

    taskList = new ArrayList<>();

    adapter = new AuthorTaskAdapter(this, taskList);
    //添加查看作者任务
    authorTaskLv.setAdapter(adapter);
    //设置监听
    adapter.setOnTaskClickListener(this);

    authorTaskLv.setFooterDividersEnabled(false);

    //添加布局控件 （继续加载）
    footerView = getLayoutInflater().inflate(R.layout.infinite_footer_view, null);

    //进行添加
    authorTaskLv.addFooterView(footerView);
    //添加点击更多事件
    footerView.setOnClickListener(new View.OnClickListener() {//点击继续加载
      @Override public
      void onClick(View view) {

        // Only an error footer retries, and it reloads the current page because a retry does not
        // advance current_page.
        if (current_status == MORE_STATUS_ERR) {//网络出错
                    /*
                     * 再次加载
                     */
          loadData(true);

          alert("请重新链接网络");
        }
      }
    });
    authorTaskLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // Positions map straight to taskList because the list has no header view.
        JSONObject task = (JSONObject) adapter.getItem(i);

        JSONObject book = JsonUtil.getJSONObject(task, "book");

        Intent intent = new Intent(AuthorTaskActivity.this, BookDetailActivity.class);
        intent.putExtra("bookId", JsonUtil.getInt(book, "id"));
        startActivity(intent);
      }
    });
    authorTaskLv.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView absListView, int scrollState) {
      }

      @Override
      public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
          int totalItemCount) {
        // The ListView count includes the footer, so the bottom is reached when the footer row is
        // visible; e.g. 3 + 4 visible = 7 of 7 items. With totalPage 3 and current_page 1,
        // loadData(false) then fetches page 2.
        int lastInScreen = firstVisibleItem + visibleItemCount;
        if (lastInScreen == totalItemCount) {
          if (!loadingMore && current_page<totalPage && totalPage>=1) { //屏幕已经滑动到最下面

            loadData(false);
          }
        }
      }
    });
    emptyView = findViewById(R.id.author_task_emptyView);

    swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshable_view);
    swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_purple, android.R.color.holo_blue_bright,
        android.R.color.holo_orange_light, android.R.color.holo_red_light);
    swipeRefreshLayout.setOnRefreshListener(this);

    errorView = (ErrorView) findViewById(R.id.error_view);
    errorView.setListener(this);
    errorView.setVisibility(View.INVISIBLE);

    setLoadingView(rootView);

    // The first load counts as a retry, so page 1 is fetched without incrementing current_page.
    loadData(true);
  }

  public void alert(int res) {
    Toast.makeText(this, res, Toast.LENGTH_SHORT).show();
  }

  public void alert(String mss) {
    Toast.makeText(this, mss, Toast.LENGTH_SHORT).show();
  }

  //加载数据
  private void loadData(boolean isReTry) {

    // Both flags are raised together, so scroll and refresh both see the pending request. When
    // isReTry is false, the request is for the next page and current_page is incremented first.
    loadingMore = true;
    requestInFlight = true;

    if (!isReTry) {
      current_page = current_page + 1;
    }

    // The request is built 500 ms later and reads current_page at that time, so a reset to 1
    // within that window changes which page is asked for.
    handler.postDelayed(new Runnable() {
      @Override public void run() {
        authorTaskThread = new StringSyncThread(handler,
            Constants.ANDROID_URL_MISSION+"?pageSize="+count_per_page+"&pageNo="+current_page, WHAT_AUTHORTASK);
        authorTaskThread.execute();
      }
    }, 500);
  }

  /**
   * Sets the footer text and loadingMore for a status. HID hides the footer and then falls into
   * the GET case, which clears loadingMore and shows the load-more text. ERR, END and EMP keep
   * loadingMore true, so scrolling stops fetching.
   */
  public void setGetMoreStatus(int status) {

    this.current_status = status;
    String msg = "";
    switch (status) {
      case MORE_STATUS_HID:
        footerView.setVisibility(View.GONE);
      case MORE_STATUS_GET:
        loadingMore = false;
        msg = res.getString(R.string.loading_more);
        break;
      case MORE_STATUS_ERR:
        loadingMore = true;
        msg = res.getString(R.string.get_more_when_lose);
        break;
      case MORE_STATUS_END:
        loadingMore = true;
        msg = res.getString(R.string.no_more);
        break;
      case MORE_STATUS_EMP:
        loadingMore = true;
        msg = res.getString(R.string.review_is_empty);
        break;
    }
    ((TextView) footerView).setText(msg);
  }

  @Override public boolean handleMessage(Message msg) {
    String body = (String) msg.obj;
    JSONObject json = JsonUtil.getJSONObject(body);
    switch (msg.what) {
      case WHAT_AUTHORTASK:
        // The pending request has ended, whatever its outcome.
        requestInFlight = false;
        if (refreshAfterResponse) {
          // A pull to refresh came while this response was pending; drop it and load page 1.
          refreshAfterResponse = false;
          loadData(true);
          break;
        }
        disLoading();
        swipeRefreshLayout.setRefreshing(false);
        if (JsonUtil.getBoolean(json, "status")) {

          JSONObject data = JsonUtil.getJSONObject(json, "data");
          // totalPage is refreshed from every successful reply.
          totalPage = JsonUtil.getInt(data, "pageCount");
          JSONArray array = JsonUtil.getJSONArray(data, "items");
          // An empty page shows the empty view and leaves loadingMore and the footer as they were.
          if (array == null || array.length() == 0) {
            authorTaskLv.setEmptyView(emptyView);
          } else {
            //将作者任务加入列表中
            for (int i = 0; i < array.length(); i++) {
              taskList.add(JsonUtil.getJSONObject(array, i));
            }

            adapter.notifyDataSetChanged();

            // The footer says no more when totalPage is 0 or the last page is reached. For
            // example, pageCount 3 with current_page 3 gives END, while current_page 2 gives GET
            // and turns scroll loading back on.
            if (totalPage == current_page || totalPage == 0) {
              setGetMoreStatus(MORE_STATUS_END);
            } else {
              setGetMoreStatus(MORE_STATUS_GET);
            }

          }
          adapter.notifyDataSetChanged();
        } else {
          // After a failed status loadingMore stays true, so scroll loading stays off until a
          // refresh.
          errorView.setVisibility(View.VISIBLE);
        }
        break;
    }
    return super.handleMessage(msg);
  }

  @Override public void onTaskClick(int missionId) {
    // Tasks need a login; without one the user is sent to the login flow.
    if (!isLogin()) {
      Toast.makeText(this, "请先登录哦！", Toast.LENGTH_SHORT).show();
      forceLogOutAndToLoginKeepBookMark();
    } else {
      Intent intent = new Intent(AuthorTaskActivity.this, AuthorTaskDetailActivity.class);
      intent.putExtra("missionId", missionId);
      startActivity(intent);
    }
  }

  @Override public void onTaskBookClick(int bookId) {
    Intent intent = new Intent(this, BookDetailActivity.class);
    intent.putExtra("bookId", bookId);
    startActivity(intent);
  }

  /**
   * Retry from the error view: it clears the list and reloads page 1 with the loading view shown.
   */
  @Override public void clickRefresh() {
    errorView.setVisibility(View.INVISIBLE);
    loading();

    taskList.clear();
    adapter.notifyDataSetChanged();
    current_page = 1;
    loadData(true);
  }

  @Override public void onRefresh() {
    swipeRefreshLayout.setRefreshing(true);
    taskList.clear();
    adapter.notifyDataSetChanged();
    current_page = 1;
    // A pending reply would belong to the old list, so handleMessage discards it and then loads
    // page 1 itself.
    if (requestInFlight) {
      refreshAfterResponse = true;
    } else {
      loadData(true);
    }
  }
}
