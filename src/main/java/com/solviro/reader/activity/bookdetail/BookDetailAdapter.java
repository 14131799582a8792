/*
 * Feeds a list-style book detail screen from a flat list of JSON rows, where boolean flags on each
 * row pick one of eleven row layouts. getView either inflates a layout and fills a new view
 * holder, or refills the holder kept in the tag of a recycled view; per-type set…View methods copy
 * the JSON fields into the widgets. Bale, recommend and friend rows hold nested RecyclerView
 * grids. Item clicks from those grids come back through this adapter's two callback interfaces and
 * are passed on to listeners the host sets. Recommend and friend grids read recomAllList and
 * friendAllList, which are rebuilt from all rows only when such a row is first inflated. The
 * friend grid pages through its list four at a time using the shared displayIndex.
 */
package com.solviro.reader.activity.bookdetail;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.dic.EnumEmoticon;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.DateUtils;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The adapter itself is passed as the click listener to every nested BookBaleRecyclerAdapter and
 * BookRecomRecyclerAdapter it creates, so all nested clicks arrive at onItemClick or
 * RecomItemClick.
 */
public class BookDetailAdapter extends BaseAdapter implements BookBaleRecyclerAdapter.OnRecyclerItemClickListener,
        BookRecomRecyclerAdapter.RecomItemClickListener {
    private Context context;
    /**
     * Rows in display order, held by reference; each row's boolean flags decide its view type, and
     * the recommend and friend list builders scan all of it.
     */
    private List<JSONObject> list;
    private LayoutInflater inflater;
    /**
     * 作者的用户ID
     */
    private int authorId;
    /**
     * 所有的推荐书籍列表
     */
    List<JSONObject> recomAllList = new ArrayList<JSONObject>();
    /**
     * 所有的朋友书籍列表
     */
    List<JSONObject> friendAllList = new ArrayList<JSONObject>();
    /**
     * 当前显示的朋友书籍起始索引，一次显示4个
     */
    private int displayIndex = 0;
    public static String TAG = "BookDetailAdapter";

    /**
     * Affects only rows bound after the call; comment rows already on screen keep their author
     * badge until they are bound again.
     */
    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    /**
     * The list is kept, not copied, so changes the caller makes to it appear after
     * notifyDataSetChanged.
     */
    public BookDetailAdapter(Context context, List<JSONObject> list, int authorId) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        this.authorId = authorId;
    }
    /**
     * Must cover every value getItemViewType can return, 0 through 10, because the list keeps one
     * recycle pool per type and hands getView only convertViews of the position's own type.
     */
    @Override
    public int getViewTypeCount() {
        return 11;
    }

    /**
     * Called by BookBaleRecyclerAdapter; the view and position are passed on unchanged, and the
     * click is dropped if no listener has been set.
     */
    @Override
    public void onItemClick(View view, int position) {
        if(this.recyclerItemListener != null){
            this.recyclerItemListener.OnRecyclerItemClick(view, position);
        }
    }

    /**
     * Called by BookRecomRecyclerAdapter for both recommend and friend grids, so the host cannot
     * tell from the callback which grid was tapped.
     */
    @Override
    public void RecomItemClick(JSONObject book) {
        if(this.recomBookListener != null){
            this.recomBookListener.onRecomBookItemClick(book);
        }
    }

    /**
     * 套餐书籍项的点击监听
     */
    private BaleItemClickListener recyclerItemListener;
    public void setOnRecyclerItemListener(BaleItemClickListener listener){
        recyclerItemListener = listener;
    }

    /**
     * Implemented by the host to receive taps on books inside a bale row.
     */
    public interface BaleItemClickListener{
        public void OnRecyclerItemClick(View view, int position);
    }
    /**
     * 推荐项的点击跳转事件
     */
    private RecomBookItemClickListener recomBookListener;
    public void setRecomBookClickListener(RecomBookItemClickListener listener){
        this.recomBookListener = listener;
    }
    /**
     * Implemented by the host to receive the JSON object of a tapped recommended or friend book.
     */
    public interface RecomBookItemClickListener{
        void onRecomBookItemClick(JSONObject recomBook);
    }
    @Override
    public int getCount() {
        return list == null? 0 : list.size();
    }

    @Override
    public JSONObject getItem(int position) {
        // No bounds check; the position must be below getCount.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject json = getItem(position);
        // New-view branch: each case inflates its layout, looks up the widgets once, fills them,
        // and stores the holder in the tag so the reuse branch below can skip findViewById.
        if(convertView == null){
            switch (getItemViewType(position)) {
                case 0:
                    ViewHolderHeader holderHeader = new ViewHolderHeader();
                    convertView = inflater.inflate(R.layout.home_shelf_book_item_header, parent, false);
                    holderHeader.title = (TextView) convertView.findViewById(R.id.list_item_schedule_header_textview);
                    // Type 0 sets its title inline; the reuse branch does the same without a
                    // helper.
                    holderHeader.title.setText(JsonUtil.getString(json, "name"));
                    convertView.setTag(holderHeader);
                    break;
                case 1:
                    ViewHolderBook holderBook = new ViewHolderBook();
                    convertView = inflater.inflate(R.layout.home_list_book_item, parent, false);
                    holderBook.imageView = (ImageView) convertView.findViewById(R.id.book_img);
                    holderBook.bookName = (TextView) convertView.findViewById(R.id.book_name);
                    holderBook.introduce = (TextView) convertView.findViewById(R.id.introduce);
                    holderBook.updateTime = (TextView) convertView.findViewById(R.id.update_time);
                    holderBook.author = (TextView) convertView.findViewById(R.id.book_author);
                    holderBook.percent = (TextView) convertView.findViewById(R.id.percent);
                    holderBook.sort = (TextView) convertView.findViewById(R.id.sort);
                    holderBook.finished = (TextView) convertView.findViewById(R.id.finished);
                    setBookView(holderBook, json);
                    convertView.setTag(holderBook);
                    break;
                case 2:
                    ViewHolderComment holderComment = new ViewHolderComment();
                    convertView = inflater.inflate(R.layout.list_item_book_detail_comment, parent, false);
                    holderComment.userIcon = (ImageView) convertView.findViewById(R.id.author_head);
                    holderComment.userName = (TextView) convertView.findViewById(R.id.user_name);
                    holderComment.mark = (TextView) convertView.findViewById(R.id.mark);
                    holderComment.time = (TextView) convertView.findViewById(R.id.time);
                    holderComment.summary = (TextView) convertView.findViewById(R.id.review_summary);
                    holderComment.vipIcon = (ImageView) convertView.findViewById(R.id.vip_icon);
                    holderComment.authorIcon = (ImageView) convertView.findViewById(R.id.author_icon);
                    holderComment.site = (TextView) convertView.findViewById(R.id.site);
                    holderComment.imageView_fans_level = (ImageView) convertView.findViewById(R.id.fans_level);
                    holderComment.goodCount = (TextView) convertView.findViewById(R.id.goodCount);
                    holderComment.goodImg = (ImageView) convertView.findViewById(R.id.goodImg);
                    holderComment.reviewCount = (TextView) convertView.findViewById(R.id.reviewCount);
                    setCommentView(holderComment, json);
                    convertView.setTag(holderComment);
                    break;
                case 3:
                    convertView = inflater.inflate(R.layout.list_item_book_detail_bale, parent, false);
                    ViewHolderBale holderBale = new ViewHolderBale();
                    holderBale.recyclerView = (RecyclerView)convertView.findViewById(R.id.book_detail_recycleView);
                    holderBale.bale_name = (TextView)convertView.findViewById(R.id.bale_name);
                    holderBale.bale_price = (TextView)convertView.findViewById(R.id.bale_price);
                    holderBale.bale_originalPrice = (TextView)convertView.findViewById(R.id.bale_originalPrice);
                    setBaleView(holderBale, json);
                    convertView.setTag(holderBale);
                    break;
                case 4:
                    convertView = inflater.inflate(R.layout.list_item_book_detail_recommend2, parent, false);
                    ViewHolderRecommend holderRecommend = new ViewHolderRecommend();
                    holderRecommend.recyclerView = (RecyclerView) convertView.findViewById(R.id.recommend_book_recyclerview);
                    holderRecommend.changeBtn = (TextView) convertView.findViewById(R.id.recommend_book_change);
                    //生成全部推荐书籍的对象数据
                    getRecomAllList();
                    // setRecommendView reads recomAllList, so the rebuild on the line above must
                    // run first.
                    setRecommendView(holderRecommend);
                    convertView.setTag(holderRecommend);
                    break;
                case 5:
                    convertView = inflater.inflate(R.layout.list_item_book_detail_recommend3, parent, false);
                    ViewHolderRecommend holderFriend = new ViewHolderRecommend();
                    holderFriend.recyclerView = (RecyclerView)convertView.findViewById(R.id.recommend_book_recyclerview);
                    holderFriend.changeBtn = (TextView) convertView.findViewById(R.id.recommend_book_change);
                    //生成全部朋友书籍的对象数据
                    getFriendAllList();
                    // setFriendView pages through friendAllList, so it must run after the rebuild
                    // above.
                    setFriendView(holderFriend);
                    convertView.setTag(holderFriend);
                    break;

                // The "more" row reuses ViewHolderHeader, with title pointing at the moreText view
                // instead of a header text.
                case 6: {
                    convertView = inflater.inflate(R.layout.list_item_book_detail_comm_more, parent, false);
                    ViewHolderHeader holderMore = new ViewHolderHeader();
                    holderMore.title = (TextView) convertView.findViewById(R.id.moreText);
                    setMoreView(holderMore,json);
                    convertView.setTag(holderMore);
                }
                    break;
                case 7:
                    convertView = inflater.inflate(R.layout.list_item_book_detail_fans, parent, false);
                    ViewHolderFans holderFans = new ViewHolderFans();
                    // The four lists are index-aligned: slot i of names, values, icons and parts
                    // all belong to the i-th fan, with three slots in the layout.
                    holderFans.names = new ArrayList<>();
                    holderFans.values = new ArrayList<>();
                    holderFans.icons = new ArrayList<>();
                    holderFans.parts = new ArrayList<>();
                    holderFans.names.add((TextView) convertView.findViewById(R.id.fans_name_1));
                    holderFans.names.add((TextView) convertView.findViewById(R.id.fans_name_2));
                    holderFans.names.add((TextView) convertView.findViewById(R.id.fans_name_3));
                    holderFans.values.add((TextView) convertView.findViewById(R.id.fans_count_1));
                    holderFans.values.add((TextView) convertView.findViewById(R.id.fans_count_2));
                    holderFans.values.add((TextView) convertView.findViewById(R.id.fans_count_3));
                    holderFans.icons.add((ImageView) convertView.findViewById(R.id.fans_level_1));
                    holderFans.icons.add((ImageView) convertView.findViewById(R.id.fans_level_2));
                    holderFans.icons.add((ImageView) convertView.findViewById(R.id.fans_level_3));
                    holderFans.parts.add((LinearLayout) convertView.findViewById(R.id.fans_layout1));
                    holderFans.parts.add((LinearLayout) convertView.findViewById(R.id.fans_layout2));
                    holderFans.parts.add((LinearLayout) convertView.findViewById(R.id.fans_layout3));
                    setFansView(holderFans, json);
                    convertView.setTag(holderFans);
                    break;
                case 8: {
                    ViewHolderHeaderNew holderHeaderNew = new ViewHolderHeaderNew();
                    convertView = inflater.inflate(R.layout.home_shelf_book_item_header_comment, parent, false);
                    holderHeaderNew.title = (TextView) convertView.findViewById(R.id.list_item_schedule_header_textview);
                    holderHeaderNew.commit = convertView.findViewById(R.id.layout_commit);
                    // Types 8 and 9 set their title inline here, while the reuse branch goes
                    // through setCommitView and setDonateHeaderView, which do the same thing.
                    holderHeaderNew.title.setText(JsonUtil.getString(json, "name"));
                    convertView.setTag(holderHeaderNew);
                    break;
                }
                case 9:{
                    ViewHolderHeaderNew holderHeaderNew = new ViewHolderHeaderNew();
                    convertView = inflater.inflate(R.layout.home_shelf_book_item_header_donate, parent, false);
                    holderHeaderNew.title = (TextView) convertView.findViewById(R.id.list_item_schedule_header_textview);
                    holderHeaderNew.commit = convertView.findViewById(R.id.layout_commit);
                    holderHeaderNew.title.setText(JsonUtil.getString(json, "name"));
                    convertView.setTag(holderHeaderNew);
                    break;
                }
                case 10:
                    ViewHolderDonate holderDonate = new ViewHolderDonate();
                    convertView = inflater.inflate(R.layout.home_shelf_book_item_donate, parent, false);
                    holderDonate.header =  (ImageView) convertView.findViewById(R.id.imageView_header);
                    holderDonate.name = (TextView) convertView.findViewById(R.id.textView_name);
                    holderDonate.desc = (TextView) convertView.findViewById(R.id.textView_desc);
                    holderDonate.time = (TextView) convertView.findViewById(R.id.textView_time);
                    setDonateView(holderDonate, json);
                    convertView.setTag(holderDonate);
                    break;
            }
        }else{
            // Reuse branch: the tag cast is valid because a recycled view always comes from the
            // pool of the same view type that created it.
            switch (getItemViewType(position)) {
                case 0:
                    ViewHolderHeader holderHeader = (ViewHolderHeader) convertView.getTag();
                    holderHeader.title.setText(JsonUtil.getString(json, "name"));
                    break;
                case 1:
                    ViewHolderBook holderBook = (ViewHolderBook) convertView.getTag();
                    setBookView(holderBook, json);
                    break;
                case 2:
                    ViewHolderComment holderComment = (ViewHolderComment) convertView.getTag();
                    setCommentView(holderComment, json);
                    break;
                case 3:
                    ViewHolderBale holderBale = (ViewHolderBale) convertView.getTag();
                    setBaleView(holderBale, json);
                    break;
                case 4:
                    ViewHolderRecommend holderRecommend = (ViewHolderRecommend) convertView.getTag();
                    // Recycled recommend rows do not rebuild recomAllList; they show the list as
                    // it was at the last inflation of a recommend or friend row.
                    setRecommendView(holderRecommend);
                    break;
                case 5:
                    ViewHolderRecommend holderFriend = (ViewHolderRecommend) convertView.getTag();
                    setFriendView(holderFriend);
                    break;
                case 6:
                    ViewHolderHeader holderMore = (ViewHolderHeader) convertView.getTag();
                    setMoreView(holderMore,json);
                    break;
                case 7:
                    ViewHolderFans holderFans = (ViewHolderFans) convertView.getTag();
                    setFansView(holderFans, json);
                    break;
                case 8:
                    ViewHolderHeaderNew holderHeaderNew = (ViewHolderHeaderNew) convertView.getTag();
                    setCommitView(holderHeaderNew, json);
                    break;
                case 9:
                    // No declaration here: holderHeaderNew declared in case 8 is still in scope
                    // across the whole switch block, so case 9 only assigns it.
                    holderHeaderNew = (ViewHolderHeaderNew) convertView.getTag();
                    setDonateHeaderView(holderHeaderNew, json);
                    break;
                case 10:
                    ViewHolderDonate holderDonate = (ViewHolderDonate) convertView.getTag();
                    setDonateView(holderDonate, json);
                    break;
                default:
                    break;
            }
        }
        return convertView;
    }

    /**
     * When "text" is null the title keeps what it had, either the layout's default or text left by
     * a row bound earlier.
     */
    private void setMoreView(ViewHolderHeader holderMore, JSONObject json) {
        String text = JsonUtil.getString(json, "text");
        if(text != null){
            holderMore.title.setText(text);

        }
    }

    /**
     * Reads the giver's name and icon from the nested "user" object and builds a one-line
     * description plus the raw createTime string.
     */
    private void setDonateView(ViewHolderDonate holderDonate, JSONObject json) {
        holderDonate.name.setText(JsonUtil.getString(JsonUtil.getJSONObject(json, "user"), "name"));
        ImageLoader.getInstance().displayImage(JsonUtil.getString(JsonUtil.getJSONObject(json, "user"), "icon"), holderDonate.header, ImageLoaderOptUtils.getHeaderOpt());
        String donateName = JsonUtil.getString(json, "donateClazz");
        int count = JsonUtil.getInt(json, "count");
        String unit = JsonUtil.getString(json, "donateUnit");
        // Example: donateClazz "A", count 5, donateUnit "B" gives 打赏了A then 5 in the
        // donate_money_color resource colour, then B, parsed as HTML.
        holderDonate.desc.setText(Html.fromHtml("打赏了" + donateName + "<font color='" + context.getString(R.string.donate_money_color) + "'>" + count + "</font>" + unit));
        holderDonate.time.setText(JsonUtil.getString(json, "createTime"));
    }

    private void setDonateHeaderView(ViewHolderHeaderNew holderHeaderNew, JSONObject json) {
        holderHeaderNew.title.setText(JsonUtil.getString(json, "name"));
    }

    private void setCommitView(ViewHolderHeaderNew holderHeaderNew, JSONObject json) {
        holderHeaderNew.title.setText(JsonUtil.getString(json, "name"));
    }

    /**
     * Hides unused slots, then makes the used ones visible again. With two fans slot 2 is hidden;
     * with one, slots 1 and 2 are hidden; with three, nothing is hidden. The loop re-shows slots 0
     * to length-1, so a recycled view that hid slots earlier gets them back. A null or empty
     * fansList changes nothing.
     */
    private void setFansView(ViewHolderFans holderFans, JSONObject json) {
        JSONArray fansAry =  JsonUtil.getJSONArray(json, "fansList");
        if(fansAry !=null && fansAry.length()>0){
            if(fansAry.length() == 2){
                holderFans.parts.get(2).setVisibility(View.GONE);
            }
            if(fansAry.length() == 1){
                holderFans.parts.get(1).setVisibility(View.GONE);
                holderFans.parts.get(2).setVisibility(View.GONE);
            }
            for (int i = 0; i < fansAry.length(); i++) {
                holderFans.parts.get(i).setVisibility(View.VISIBLE);
                JSONObject obj = JsonUtil.getJSONObject(fansAry, i);
                if(obj!=null) {
                    TextView name = holderFans.names.get(i);
                    TextView value = holderFans.values.get(i);
                    ImageView icon = holderFans.icons.get(i);
                    String nameStr = JsonUtil.getString(obj, "name");
                    String iconStr = JsonUtil.getString(obj, "iconNewUrl");
                    int valu = JsonUtil.getInt(obj, "fans");
                    // An empty name leaves the slot's previous text in place rather than clearing
                    // it.
                    if (StringUtil.strNotNull(nameStr)) {
                        name.setText(nameStr);
                    }

                    // Example: fans 120 is shown as 120粉丝值.
                    value.setText(valu + "粉丝值");
                    value.setVisibility(View.VISIBLE);
                    if (StringUtil.strIsNull(iconStr)) {
                        icon.setVisibility(View.GONE);
                    } else {
                        icon.setVisibility(View.VISIBLE);
                        // Relative icon paths get the fixed image host prefix; values already
                        // starting with http, https included, are used as is.
                        if (!iconStr.startsWith("http")) {
                            iconStr = "https://img.cdn.example" + iconStr;
                        }
                        ImageLoader.getInstance().displayImage(iconStr, icon);
                    }
                }
            }
        }
    }

    /**
     * Each bind builds a new layout manager and a new BookRecomRecyclerAdapter, and the change
     * button's listener captures that adapter.
     */
    private void setFriendView(ViewHolderRecommend holderFriend) {
        // Four columns, with scrolling turned off both ways so the grid does not take scroll
        // gestures from the outer list.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, 4){
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        holderFriend.recyclerView.setLayoutManager(layoutManager);
        // Every bind starts the grid at index 0. displayIndex is a single adapter field shared by
        // all friend rows, and it is reset to 0 on each bind.
        displayIndex = 0;
        final BookRecomRecyclerAdapter friendAdapter = new BookRecomRecyclerAdapter(context, getDisplayFriendList(0));
        friendAdapter.setRecomItemClickListener(this);
        holderFriend.recyclerView.setAdapter(friendAdapter);
        holderFriend.changeBtn.setVisibility(View.VISIBLE);
        holderFriend.changeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves to the next group of four, or wraps to 0 when start+4 would pass the last
                // index. With 10 friends the index goes 0, 4, 8, then back to 0. With 8 friends it
                // goes 0, 4, then back to 0.
                if(displayIndex + 4 > friendAllList.size() -1){
                    displayIndex = 0;
                }else{
                    displayIndex += 4;
                }
                // The adapter is given a new subList view and redrawn, while the grid and its
                // layout manager stay in place.
                friendAdapter.setDisplayList(getDisplayFriendList(displayIndex));
                friendAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Unlike the friend grid, the whole recomAllList is shown with no paging, and changeBtn is
     * left as the layout inflated it.
     */
    private void setRecommendView(ViewHolderRecommend viewHolderRecommend) {
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, 4){
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        viewHolderRecommend.recyclerView.setLayoutManager(layoutManager);
        BookRecomRecyclerAdapter recommendAdapter = new BookRecomRecyclerAdapter(context, recomAllList);
        recommendAdapter.setRecomItemClickListener(this);
        viewHolderRecommend.recyclerView.setAdapter(recommendAdapter);

    }

    /**
     * Lays the bale's books out in a horizontal strip and shows the bale name, its price and the
     * struck-through original price.
     */
    private void setBaleView(ViewHolderBale holderBale, JSONObject json) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holderBale.recyclerView.setLayoutManager(linearLayoutManager);
        List<JSONObject> baleItemList = new ArrayList<>();
        JSONArray baleItemArray = JsonUtil.getJSONArray(json, "bookList");
        // A missing or empty bookList gives an empty list, so the strip shows no books.
        if(baleItemArray != null && baleItemArray.length() != 0) {
            for (int i = 0; i < baleItemArray.length(); i++) {
                JSONObject bookItem = JsonUtil.getJSONObject(baleItemArray, i);
                baleItemList.add(bookItem);
            }
        }
        BookBaleRecyclerAdapter adapter = new BookBaleRecyclerAdapter(context, baleItemList);
        adapter.setOnRecyclerItemClickListener(this);
        holderBale.recyclerView.setAdapter(adapter);

        String baleName = JsonUtil.getString(json, "name");
        // The current price comes from the nested balePrice object, while originalPrice is a field
        // of the row itself.
        String balePrice = JsonUtil.getString(JsonUtil.getJSONObject(json, "balePrice"), "price");
        String originalPrice = JsonUtil.getString(json, "originalPrice");
        holderBale.bale_name.setText(baleName + "");
        holderBale.bale_price.setText("￥" + balePrice);
        holderBale.bale_originalPrice.setText("原价￥" + originalPrice);
        // Paint.setFlags replaces all flags, so anti-aliasing has to be turned back on after it;
        // swapping the two calls would lose anti-aliasing.
        holderBale.bale_originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holderBale.bale_originalPrice.getPaint().setAntiAlias(true);
    }

    /**
     * 书籍基本信息控件
     */
    public static class ViewHolderBook{
        public  ImageView imageView;
        public  TextView bookName;
        public  TextView introduce;
        public  TextView updateTime;
        public  TextView author;
        public TextView finished;
        public TextView sort;
        public TextView percent;
    }
    /**
     * 头控件信息
     */
    public static class ViewHolderHeader{
        /**
         * Used by type 0 headers and type 6 "more" rows.
         */
        public TextView title;


    }

    /**
     * 评论、打赏列表的头控件
     */
    public class ViewHolderHeaderNew{
        /**
         * Shared by the comment header (type 8) and the donate header (type 9).
         */
        private TextView title;
        private View commit;
    }

    /**
     * 评论基本信息控件
     */
    public static class ViewHolderComment{
        public ImageView userIcon;
        public TextView userName;
        public TextView mark;
        public TextView time;
        public TextView summary;
        public ImageView vipIcon;
        public ImageView authorIcon;
        public ImageView imageView_fans_level;
        public TextView site;
        public ImageView goodImg;
        public TextView goodCount;
        public TextView reviewCount;
    }
    /**
     * 套餐的组
     */
    public static class ViewHolderBale{
        /**
         * Private, but still reachable by the adapter because the holder is a nested class.
         */
        private RecyclerView recyclerView;
        private TextView bale_name;
        private TextView bale_price;
        private TextView bale_originalPrice;
    }
    /**
     * 推荐书籍、朋友书籍列表
     */
    public class ViewHolderRecommend{
        /**
         * Shared by recommend (type 4) and friend (type 5) rows; only friend rows make changeBtn
         * visible.
         */
        private TextView changeBtn;
        private RecyclerView recyclerView;
    }
    /**
     * 打赏列表信息
     */
    public static class ViewHolderDonate{
        public ImageView icon;
        public ImageView header;
        public TextView name;
        public TextView desc;
        public TextView time;


    }

    /**
     * 粉丝
     */
    public class ViewHolderFans {
        public List<TextView> names;
        public List<TextView> values;
        public List<ImageView> icons;
        public List<LinearLayout> parts;


    }

    @Override
    public int getItemViewType(int position) {
        // The flags are tested in a fixed order, and the first true flag wins. A row with both
        // "bale" and "comment" true is type 3, and a row with "donate" and "comment" is type 10,
        // because "comment" is tested last before the default 1.
        JSONObject json = getItem(position);
        // 按标记字段依次判断类型，都没有时为普通书籍
        return JsonUtil.getBoolean(json, "header") ? 0 : JsonUtil.getBoolean(json, "bale") ? 3 :
                JsonUtil.getBoolean(json, "recommend") ? 4 : JsonUtil.getBoolean(json, "friend") ? 5 :
                        JsonUtil.getBoolean(json, "more") ? 6 : JsonUtil.getBoolean(json, "fans") ? 7:
                            JsonUtil.getBoolean(json, "comment_header") ? 8 :
                            JsonUtil.getBoolean(json, "donate_header") ? 9 :
                                    JsonUtil.getBoolean(json, "donate") ? 10 :
                                            JsonUtil.getBoolean(json, "comment") ? 2 : 1;
    }

    /**
     * 获取全部的推荐书籍对象
     */
    public  void getRecomAllList(){
        // Builds recomAllList as a new list, leaving lists held by bound grids untouched. Every row
        // flagged "recommend" is expected to carry a recomList array, because its length is read directly.
        recomAllList = new ArrayList<JSONObject>();
        // Concatenates every recommend row's recomList in row order into one list; the recommend
        // grid shows all of it.
        for (JSONObject obj : list) {
            if(JsonUtil.getBoolean(obj, "recommend")){
                JSONArray jsonAry = JsonUtil.getJSONArray(obj, "recomList");
                for(int i=0; i < jsonAry.length(); i++){
                    recomAllList.add(JsonUtil.getJSONObject(jsonAry, i));
                }
            }
        }
    }
    /**
     * 获取全部的朋友书籍对象
     */
    public  void getFriendAllList(){
        // Builds friendAllList as a new list, leaving lists held by bound grids untouched. Every row
        // flagged "friend" is expected to carry a friendList array.
        friendAllList = new ArrayList<JSONObject>();
        for(JSONObject obj : list) {
            if(JsonUtil.getBoolean(obj, "friend")) {
                // Friends from all friend rows are merged in row order, so paging in setFriendView
                // crosses row boundaries.
                JSONArray jsonAry = JsonUtil.getJSONArray(obj, "friendList");
                for (int i = 0; i < jsonAry.length(); i++) {
                    friendAllList.add(JsonUtil.getJSONObject(jsonAry, i));
                }
            }
        }
        // Logs the whole merged list on every rebuild.
        LogUtil.loge(TAG, friendAllList.toString());
    }

    /**
     * 获得从开始索引，后面预设的4个朋友书籍
     * @param start
     * @return List<JSONObject>
     */
    private List<JSONObject> getDisplayFriendList(int start){
        // Returns a subList view of friendAllList of at most four items. With 10 items, start 4
        // gives items 4 to 7 (8 > 9 is false), and start 8 gives 8 and 9 (12 > 9). With an empty
        // list, start 0 gives an empty list.
        return start + 4 > friendAllList.size()-1 ?
                friendAllList.subList(start, friendAllList.size()) : friendAllList.subList(start, start + 4);
    }

    /**
     * Fills a comment row with user details, badges, the top/best marks, the text with emoticons,
     * the relative time and the like and reply counts.
     */
    private void setCommentView(ViewHolderComment holderComment, JSONObject json) {

        JSONObject author = JsonUtil.getJSONObject(json,"user");
        // This local shadows the field; isAuthor compares the comment user's id with the field
        // this.authorId to decide whether the author badge is shown.
        int authorId = JsonUtil.getInt(author,"id");
        String userName = JsonUtil.getString(author, "name");
        String icon = JsonUtil.getString(author, "iconUrlSmall");
        String fansUrl = JsonUtil.getString(json, "fansNewIcon");
        boolean isAuthor = authorId == this.authorId;
        String summary = JsonUtil.getString(json, "content");
        long time = JsonUtil.getLong(json, "publishTime");
        boolean isVip = JsonUtil.getBoolean(json, "vipUser");
        boolean isTop = JsonUtil.getBoolean(json, "top");
        boolean isBest = JsonUtil.getBoolean(json, "best");
        boolean isGoodCancel = JsonUtil.getBoolean(json,"GoodCancel");
        int goodCount = JsonUtil.getInt(json, "good");
        int reviewCount = JsonUtil.getInt(json, "replyCount");
        holderComment.userName.setText(userName);
        // VIP uses INVISIBLE rather than GONE, so the name keeps its position whether or not the
        // badge shows.
        if(isVip){
            holderComment.userName.setTextColor(context.getResources().getColor(R.color.orange_main));
            holderComment.vipIcon.setVisibility(View.VISIBLE);
        }else {
            holderComment.userName.setTextColor(context.getResources().getColor(R.color.grey_dark3));
            holderComment.vipIcon.setVisibility(View.INVISIBLE);
        }

        String img;
        // Absolute avatar URLs are used as is; anything else, an empty value included, is appended
        // to Constants.IMG_SERVER_DOMAIN.
        if (StringUtil.strNotNull(icon) && icon.startsWith("http")) {
            img = icon;
        } else {
            img = Constants.IMG_SERVER_DOMAIN + "" + icon;
        }
        ImageLoader.getInstance().displayImage(img, holderComment.userIcon,
                ImageLoaderOptUtils.getHeaderOpt());
        // The fan level badge uses the fixed image host for relative paths, not
        // Constants.IMG_SERVER_DOMAIN as the avatar does.
        if (StringUtil.strIsNull(fansUrl)) {
            holderComment.imageView_fans_level.setVisibility(View.GONE);
        } else {
            holderComment.imageView_fans_level.setVisibility(View.VISIBLE);
            if (!fansUrl.startsWith("http")) {
                fansUrl = "https://img.cdn.example" + fansUrl;
            }
            ImageLoader.getInstance().displayImage(fansUrl, holderComment.imageView_fans_level);
        }
        holderComment.authorIcon.setVisibility(isAuthor?View.VISIBLE:View.INVISIBLE);
        // Example: top and best both true shows [置顶] in green followed by [精华] in orange; with
        // neither, the mark is empty text.
        holderComment.mark.setText(Html.fromHtml((isTop?"<font color='#29b930'>[置顶]</font>":"") +
                (isBest?"<font color='#ff900e'>[精华]</font>":"")));
        // A comment with no content shows its "name" field instead.
        if(StringUtil.strIsNull(summary)){
            summary = JsonUtil.getString(json, "name");
        }
        holderComment.summary.setText(EnumEmoticon.textToEmotion(summary, context));
        // publishTime is used as milliseconds since the epoch, which is what Date(long) expects.
        holderComment.time.setText(DateUtils.convertToShowStr(new Date(time)));
        // GoodCancel picks between the two like drawables, set as the background, not the image
        // source.
        holderComment.goodImg.setBackgroundResource(isGoodCancel ? R.drawable.hooked_footer_like2:R.drawable.hooked_footer_like);
        holderComment.goodCount.setText(goodCount + "");
        holderComment.reviewCount.setText(reviewCount + "");

    }

    private void setBookView(ViewHolderBook holderBook, JSONObject json) {

        String imgUrl = JsonUtil.getString(json, "iconUrlSmall");
        if (StringUtil.strNotNull(imgUrl) && !imgUrl.startsWith("http")) {
            imgUrl = "https://img.cdn.example" + imgUrl;
        }
        // When the app's showImage setting is off, the default cover is shown and no image is
        // loaded.
        if (ReaderApplication.getInstance().showImage()) {
            ImageLoader.getInstance().displayImage(
                    imgUrl, holderBook.imageView, ImageLoaderOptUtils.getBookCoverOpt());
        } else {
            holderBook.imageView.setImageResource(R.drawable.default_cover);
        }

        holderBook.bookName.setText(JsonUtil.getString(json, "name"));
        holderBook.introduce.setText(JsonUtil.getString(json, "introduce"));
        holderBook.author.setText(JsonUtil.getString(json, "author"));
        // The label depends on the finished flag, and visibility is set on every bind so a
        // recycled view always shows it.
        holderBook.finished.setText(JsonUtil.getBoolean(json, "finished") ? "已完结" : "连载中");
        holderBook.finished.setVisibility(View.VISIBLE);

        String sort = JsonUtil.getString(json, "sort");
        if (StringUtil.strNotNull(sort)) {
            holderBook.sort.setVisibility(View.VISIBLE);
            holderBook.sort.setText(sort);
        }else {
            holderBook.sort.setVisibility(View.GONE);
        }

        String updateTimeStr = JsonUtil.getString(json, "updateTimeStr");
        if (StringUtil.strNotNull(updateTimeStr)) {
            // Shows the 11 characters at indices 5 to 15, so any non-empty value must be at least
            // 16 characters long, or substring throws.
            holderBook.updateTime.setText(updateTimeStr.substring(5, 16));
        }else {
            holderBook.updateTime.setText("");
        }

        // Reads the "precent2" key; when it is empty the read-count label is hidden, and otherwise
        // it shows the value followed by 读过.
        String s_percent = JsonUtil.getString(json, "precent2");
        if (StringUtil.strNotNull(s_percent)) {
            holderBook.percent.setVisibility(View.VISIBLE);
            holderBook.percent.setText(s_percent + "读过");
        } else {
            holderBook.percent.setVisibility(View.GONE);
        }
    }
}
