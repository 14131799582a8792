/*
 * Shows a paged two-column grid of books fetched from the server, with pull-to-refresh and a
 * slide-in panel for picking one of six categories. Each request runs on a StringSyncThread with
 * the fragment's handler. handleMessage merges the returned page into the list that
 * HookedRecyclerAdapter draws, replacing it on refresh and appending on load-more. page_current
 * and currentTypeId together define the next request, and the first-load, category, refresh,
 * load-more and retry paths each set them before calling GetBookListData. The first load runs once
 * the view exists and the fragment is visible, and tapping a book opens HookedDetailActivity with
 * its last stored bookmark, if any.
 */
package com.solviro.reader.activity.setting.Hooked;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragment;
import com.solviro.reader.activity.home.adapter.HookedRecyclerAdapter;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.model.domain.HookedBookmark;
import com.solviro.reader.model.service.BookmarkService;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.widget.ErrorView;
import com.solviro.reader.widget.srecyclerview.SRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HookedFragment extends BaseFragment implements HookedRecyclerAdapter.HookedBookClickListener, View.OnClickListener, ErrorView.IErrorViewListener{

    /**
     * Sent with each request as its type; handleMessage compares msg.arg1 with it to decide
     * between clearing the list first (refresh) and appending (add).
     */
    private static final int TYPE_REFRESH = 1223;
    private static final int TYPE_ADD = 1224;
    private static final int PAGE_SIZE =  10;

    /**
     * The msg.what value that handleMessage acts on; every other value falls through untouched.
     */
    public static final int WHAT_DIALOG_BOOK_LIST = 31;
    /**
     * The 1-based page to request. It steps back by one after a failed load-more, so the next
     * attempt asks for the same page again.
     */
    private int page_current = 1;
    /**
     * 0 means no category, which adds no path segment; picking a category row stores its position
     * plus one.
     */
    private int currentTypeId = 0;

    private View loadingView;
    private ErrorView errorView;
    private View rootView;
    private SRecyclerView hookedReadLV;
    private ReadTypeAdapter typeAdapter;
    private HookedRecyclerAdapter adapter;
    private ListView  typeListView;
    private TextView typeName;
    private ImageView readType;
    private SwipeRefreshLayout swipeRefreshLayout;

    private StringSyncThread bookListThread;
    private RelativeLayout typeLayout;
    /**
     * True while the category panel is open; only ShowReadTypeLayout changes it.
     */
    boolean typeLayoutShow = false;
    /**
     * The same instance the adapter draws from. Changes made here need notifyDataSetChanged, and
     * reassigning the field would detach it from the grid.
     */
    private List<JSONObject> list = new ArrayList<>();
    /**
     * Set in onCreateView and cleared after the first load, so showData fetches once per view
     * creation.
     */
    private boolean isInit;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_hooked, container, false);
        initView(rootView);
        isInit =  true;
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the load while the fragment is not marked visible; setUserVisibleHint triggers it
        // later.
        if (getUserVisibleHint()) {
            showData();
        }
    }

    private void showData() {
        if (isInit) {
            loading();
            // The first load always asks for category 0 with the refresh type, whatever
            // currentTypeId holds.
            GetBookListData(0, TYPE_REFRESH);
            isInit = false;
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelThread(bookListThread);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can arrive before onCreateView. isInit is still false then, so nothing loads until
        // the view exists and onResume or a later visible signal calls showData.
        if (isVisibleToUser) {
            showData();
        }

    }

    private void initView(View rootView) {
        typeLayout = (RelativeLayout) rootView.findViewById(R.id.hooked_read_typeLayout);

        readType = (ImageView)rootView.findViewById(R.id.hooked_read_type);

        readType.setOnClickListener(this);
        typeListView = (ListView)rootView.findViewById(R.id.hooked_read_typeList);
        typeAdapter = new ReadTypeAdapter(getContext());
        typeListView.setAdapter(typeAdapter);
        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                typeName.setText(typeAdapter.list.get(position));
                ShowReadTypeLayout(false);
                // ShowReadTypeLayout has just flipped typeLayoutShow, so the icon here follows the
                // new panel state.
                readType.setImageResource(typeLayoutShow ?  R.drawable.hooked_book_cancle :R.drawable.hooked_book_type);
                hookedReadLV.setEnabled(true);
                hookedReadLV.setNestedScrollingEnabled(true);
                if (adapter != null) {
                    // The grid is emptied and redrawn right away, before the new category's page
                    // arrives.
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
                page_current = 1;
                // Row 0 maps to type 1, keeping 0 for the unfiltered list. Example: the third row
                // (position 2) gives typeId 3 and the path segment "/503".
                currentTypeId = position+1;
                // Uses the add type, but the list was emptied above, so appending page 1 fills the
                // grid from scratch.
                GetBookListData(currentTypeId, TYPE_ADD);
            }
        });

        typeName = (TextView) rootView.findViewById(R.id.hooked_read_type_name);
        hookedReadLV = (SRecyclerView) rootView.findViewById(R.id.hookedReadList);
        // Two staggered columns that scroll vertically.
        hookedReadLV.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        hookedReadLV.addItemDecoration(new SpacesItemDecoration(2));
        hookedReadLV.setLoadingMoreProgressView(R.layout.progress_bar);
        hookedReadLV.setLoadingListener(new SRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                // The page advances before the request, and handleMessage steps it back if the
                // request fails.
                page_current++;
                GetBookListData(currentTypeId, TYPE_ADD);
            }
        });
        adapter = new HookedRecyclerAdapter(getActivity(), list);
        hookedReadLV.setAdapter(adapter);
        adapter.setOnHookedBookClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.layout_swipe_hooked);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_purple, android.R.color.holo_blue_bright, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1 and re-arms load-more, which setNoMore(true)
                // switches off after the last page.
                page_current = 1;
                hookedReadLV.setNoMore(false);
                GetBookListData(currentTypeId, TYPE_REFRESH);
            }
        });

        //错误提示
        errorView = (ErrorView) rootView.findViewById(R.id.error_view);
        errorView.setListener(this);
        // Kept hidden until a request comes back unsuccessful.
        errorView.setVisibility(View.INVISIBLE);

        setLoadingView(rootView);

    }

    /**
     * Builds the URL from the base, an optional category segment and the paging query. Example:
     * typeId 2 on page 3 gives ANDROID_URL_DIALOG + "/502/list?pageSize=10&pageNo=3", and typeId 0
     * leaves out the segment.
     */
    private void GetBookListData(int typeId, int type) {
        String typeUrl = "";
        if (typeId != 0) {
            typeUrl += "/50" + typeId;
        }
        // Each call replaces bookListThread, so onDestroy passes only the most recent request to
        // cancelThread.
        bookListThread = new StringSyncThread(handler, Constants.ANDROID_URL_DIALOG+typeUrl+"/list?pageSize="+PAGE_SIZE+"&pageNo="+page_current, WHAT_DIALOG_BOOK_LIST, type);
        bookListThread.execute(new EnumMethodType[0]);
    }

    @Override
    public boolean handleMessage(Message msg) {
        String result = (String)msg.obj;
        JSONObject json = JsonUtil.getJSONObject(result);
        String message = JsonUtil.getString(json, "message");
        switch (msg.what) {
            case WHAT_DIALOG_BOOK_LIST:
                // The first-load indicator and the pull-to-refresh spinner are both cleared on any
                // reply, successful or not.
                disLoading();
                swipeRefreshLayout.setRefreshing(false);
                if (JsonUtil.getBoolean(json, "result")) {
                    JSONObject data = JsonUtil.getJSONObject(json, "data");
                    JSONArray bookArray = JsonUtil.getJSONArray(data, "items");
                    int totalPage = JsonUtil.getInt(data, "pageCount");
                    LogUtil.logi("datadata", data.toString());
                    // A refresh clears the old books only when its reply arrives, so they stay on
                    // screen during the request.
                    if (msg.arg1 == TYPE_REFRESH) {
                        list.clear();
                    }
                    // An empty page leaves the list as it was and skips the redraw.
                    if (bookArray != null && bookArray.length() != 0) {
                        for ( int i = 0; i < bookArray.length(); i++) {
                            list.add(JsonUtil.getJSONObject(bookArray, i));
                        }
                        LogUtil.logi("listlistlist", list.toString());
                        adapter.notifyDataSetChanged();
                    }
                    // Load-more stops once the requested page reaches the server's pageCount.
                    // Example: with pageCount 3, page 3 sets no-more, while page 2 only ends the
                    // loading footer.
                    if (page_current >= totalPage)
                        hookedReadLV.setNoMore(true);
                    else
                        hookedReadLV.loadMoreComplete();
                }else  {
                    // A failed refresh keeps the previous list. A failed load-more ends the footer
                    // and steps page_current back, never below 1.
                    errorView.setVisibility(View.VISIBLE);
                    if (msg.arg1 == TYPE_ADD) {
                        hookedReadLV.loadMoreComplete();
                        if (page_current > 1) {
                            page_current--;
                        }
                    }
                }
                break;
            default:
                break;

        }
        return super.handleMessage(msg);
    }

    @Override
    public void OnHookedBookClick(JSONObject book) {
        Intent intent = new Intent(getActivity(), HookedDetailActivity.class);
        int bookId = JsonUtil.getInt(book, "bookId");
        String bookName = JsonUtil.getString(book, "bookName");
        // Passing the book's last bookmark lets the detail screen resume at its chapter, position
        // and progress; without one, only the id and name are passed.
        HookedBookmark bookmark = BookmarkService.lastHookedBookmark(bookId);
        intent.putExtra("bookId", bookId);
        intent.putExtra("bookName", bookName);
        if ( bookmark != null) {
            intent.putExtra("chapterId", bookmark.getChapterId());
            intent.putExtra("position", bookmark.getPosition());
            intent.putExtra("progress", bookmark.getProgress());
        }
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hooked_read_type:
                ShowReadTypeLayout(!typeLayoutShow);
                // The panel state has just flipped, so the icon, touch handling and nested
                // scrolling follow it, and an open panel disables the grid.
                readType.setImageResource(typeLayoutShow ?  R.drawable.hooked_book_cancle :R.drawable.hooked_book_type);
                hookedReadLV.setEnabled(!typeLayoutShow);
                hookedReadLV.setNestedScrollingEnabled(typeLayoutShow ? false : true);
                break;
            default:
                break;
        }
    }

    /**
     * typeLayoutShow is flipped on every call, while show chooses the animation and the final
     * visibility. Callers must pass the opposite of the current state to keep the two in step.
     */
    private void ShowReadTypeLayout(boolean show) {
        typeLayoutShow = !typeLayoutShow;
        TranslateAnimation animation;
        if (show){
            animation = (TranslateAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.read_bottom_in);
        }else {
            animation = (TranslateAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.read_bottom_out);
        }

        typeLayout.startAnimation(animation);
        // INVISIBLE rather than GONE keeps the panel's space in the layout after it slides out.
        typeLayout.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void clickRefresh() {
        // Retry from the error view. It hides the error, shows loading, and reloads the current
        // category from the first page.
        errorView.setVisibility(View.INVISIBLE);
        loading();
        page_current = 1;
        GetBookListData(currentTypeId, TYPE_REFRESH);
    }

    private class ReadTypeAdapter extends BaseAdapter {

        LayoutInflater inflater;
        List<String> list ;

        class TypeViewHolder {
            ImageView typeImg;
            TextView typeText;
           }
        public ReadTypeAdapter(Context context){
            inflater = LayoutInflater.from(context);
            // Row order matters, because each row's position plus one becomes the category id sent
            // to the server.
            String[] arr = {"悬疑", "社会", "游戏", "科幻", "玄幻", "古言"};
            list = new ArrayList<>(Arrays.asList(arr));

        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TypeViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_hooked_read_item2, parent, false);
                viewHolder = new TypeViewHolder();
                viewHolder.typeImg = (ImageView) convertView.findViewById(R.id.item2_img);
                viewHolder.typeText = (TextView) convertView.findViewById(R.id.item2_text);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (TypeViewHolder)convertView.getTag();
            }
            // 分类图标资源按顺序紧随基准资源排列
            viewHolder.typeImg.setBackgroundResource(2130837894+(position+1));
            // The label is read from the same list that the category click handler uses to set
            // typeName.
            viewHolder.typeText.setText(list.get(position));
            return convertView;
        }

    }
}
