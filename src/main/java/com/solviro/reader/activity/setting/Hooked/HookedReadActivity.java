/*
 * Shows a two-column staggered grid of books fetched from a server and lets the user narrow it by
 * category. onCreate builds the views and requests the unfiltered list. Each request goes through
 * a StringSyncThread that reports back to handler, which fills the shared list, installs a fresh
 * HookedRecyclerAdapter and toggles the empty view. The type button slides a category panel in or
 * out, and picking a category clears the grid and requests that category's list. Tapping a book
 * opens HookedDetailActivity, passing along the last saved bookmark when there is one.
 */
package com.solviro.reader.activity.setting.Hooked;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.home.adapter.HookedRecyclerAdapter;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.model.domain.HookedBookmark;
import com.solviro.reader.model.service.BookmarkService;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HookedReadActivity extends Activity implements HookedRecyclerAdapter.HookedBookClickListener, View.OnClickListener {

    /**
     * Request code passed to StringSyncThread and matched in handleMessage to route the book list
     * reply.
     */
    public static final int WHAT_DIALOG_BOOK_LIST = 31;

    private StringSyncThread bookListThread;
    private RecyclerView hookedReadLV;
    /**
     * Rows shown by the grid. handleMessage appends to it and a category pick clears it, and this
     * same list instance is handed to each new adapter.
     */
    private List<JSONObject> list = new ArrayList<JSONObject>();
    private HookedRecyclerAdapter adapter;
    private ImageView readType;
    private RelativeLayout typeLayout;
    private ListView typeListView;
    private TextView typeName;
    private ReadTypeAdapter typeAdapter;
    /**
     * True while the category panel is on screen. ShowReadTypeLayout flips it, and both click
     * paths read it afterwards to pick the button icon and lock or unlock the grid.
     */
    boolean typeLayoutShow = false;
    private RelativeLayout empty_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hooked_read);
        // initView ends by issuing the first request, so the layout must already be set.
        initView();
    }

    private void initView() {
        typeLayout = (RelativeLayout) findViewById(R.id.hooked_read_typeLayout);
        empty_view = (RelativeLayout) findViewById(R.id.empty_view);
        readType = (ImageView) findViewById(R.id.hooked_read_type);
        readType.setOnClickListener(this);
        typeListView = (ListView) findViewById(R.id.hooked_read_typeList);
        typeAdapter = new ReadTypeAdapter(this);
        typeListView.setAdapter(typeAdapter);
        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Item i of ReadTypeAdapter becomes category i+1 below, so the first label
                // requests category 1.
                typeName.setText(typeAdapter.list.get(i));
                // The panel list can only be tapped while it is visible, so the flag is true here
                // and passing false keeps it in step.
                ShowReadTypeLayout(false);
                readType.setImageResource(typeLayoutShow ? R.drawable.hooked_book_cancle : R.drawable.hooked_book_type);
                // This reads the flag after the flip, so it re-enables the grid once the panel is
                // gone.
                hookedReadLV.setEnabled(!typeLayoutShow);
                hookedReadLV.setNestedScrollingEnabled(!typeLayoutShow);

                // Clearing first keeps the old category's rows from showing, and from being
                // appended to, while the new request is in flight. Before the first non-empty
                // reply there is no adapter to notify.
                if (adapter != null) {
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
                GetBookListData((i + 1));
            }
        });
        typeName = (TextView) findViewById(R.id.hooked_read_type_name);
        hookedReadLV = (RecyclerView) findViewById(R.id.hookedReadList);
        hookedReadLV.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        hookedReadLV.addItemDecoration(new SpacesItemDecoration(10));
        // Category 0 means no category filter.
        GetBookListData(0);
    }

    /**
     * Builds the list URL from the category and starts an asynchronous request whose reply reaches
     * handler with what set to WHAT_DIALOG_BOOK_LIST. For example, category 0 gives base + "/list"
     * and category 3 gives base + "/503/list". Each call replaces bookListThread and does not
     * touch the earlier request.
     */
    private void GetBookListData(int type) {
        String typeUrl = "";
        if (type != 0) {
            typeUrl = typeUrl + "/50" + type;
        }
        bookListThread = new StringSyncThread(handler, Constants.ANDROID_URL_DIALOG + typeUrl + "/list",
                WHAT_DIALOG_BOOK_LIST);
        bookListThread.execute(new EnumMethodType[0]);
    }

    /**
     * Created while the activity is being constructed, so it is bound to the main looper and may
     * update views directly.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The reply body is read as a string from msg.obj and parsed into an object that
            // carries result, data.items and message.
            String value = (String) msg.obj;
            JSONObject json = JsonUtil.getJSONObject(value);
            JsonUtil.getString(json, "message");
            switch (msg.what) {
                case WHAT_DIALOG_BOOK_LIST:
                    if (JsonUtil.getBoolean(json, "result")) {
                        // Hidden first, and shown again below only when the item array is missing
                        // or empty.
                        empty_view.setVisibility(View.INVISIBLE);
                        JSONObject data = JsonUtil.getJSONObject(json, "data");
                        JSONArray items = JsonUtil.getJSONArray(data, "items");
                        LogUtil.logi("datadata", data.toString());
                        if (items == null || items.length() == 0) {
                            list.clear();
                            empty_view.setVisibility(View.VISIBLE);
                        } else {
                            // Items are appended. The clear in the category click handler is what
                            // keeps a new category from adding to the previous rows.
                            for (int i = 0; i < items.length(); i++) {
                                list.add(JsonUtil.getJSONObject(items, i));
                            }
                            LogUtil.logi("listlistlist", list.toString());
                            // A new adapter is built on every non-empty reply, and the click
                            // listener is registered again on it.
                            adapter = new HookedRecyclerAdapter(HookedReadActivity.this, list);
                            hookedReadLV.setAdapter(adapter);
                            adapter.setOnHookedBookClickListener(HookedReadActivity.this);
                        }
                        // This also covers the empty case, where the cleared list must be redrawn
                        // through the existing adapter if one was installed.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A false or missing result shows both the empty view and a short error
                        // toast.
                        empty_view.setVisibility(View.VISIBLE);
                        Toast.makeText(HookedReadActivity.this, "数据发生错误了~", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }

    };

    @Override
    public void OnHookedBookClick(JSONObject book) {
        Intent intent = new Intent(this, HookedDetailActivity.class);
        int bookId = JsonUtil.getInt(book, "bookId");
        String bookName = JsonUtil.getString(book, "bookName");
        HookedBookmark bookmark = BookmarkService.lastHookedBookmark(bookId);
        intent.putExtra("bookId", bookId);
        intent.putExtra("bookName", bookName);
        if (bookmark != null) {
            intent.putExtra("chapterId", bookmark.getChapterId());
            intent.putExtra("position", bookmark.getPosition());
            intent.putExtra("progress", bookmark.getProgress());
        }
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hooked_read_type:
                // This toggles the panel. Passing the negation of the current flag is what the
                // unconditional flip inside ShowReadTypeLayout requires.
                ShowReadTypeLayout(!typeLayoutShow);
                readType.setImageResource(typeLayoutShow ? R.drawable.hooked_book_cancle : R.drawable.hooked_book_type);
                hookedReadLV.setEnabled(!typeLayoutShow);
                // Nested scrolling is turned off together with touch input while the panel covers
                // the grid.
                hookedReadLV.setNestedScrollingEnabled(typeLayoutShow ? false : true);
                break;
        }
    }

    /**
     * The flag is flipped on every call, whatever show is. Callers must pass the opposite of the
     * current state so the flag stays in step with what is on screen.
     */
    private void ShowReadTypeLayout(boolean show) {
        typeLayoutShow = !typeLayoutShow;
        TranslateAnimation animation = null;
        if (show) {
            animation = (TranslateAnimation) AnimationUtils.loadAnimation(HookedReadActivity.this, R.anim.read_bottom_in);
        } else {
            animation = (TranslateAnimation) AnimationUtils.loadAnimation(HookedReadActivity.this, R.anim.read_bottom_out);
        }
        typeLayout.startAnimation(animation);
        // Visibility is set right after the animation starts. INVISIBLE keeps the panel's space in
        // the layout.
        typeLayout.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }
}
