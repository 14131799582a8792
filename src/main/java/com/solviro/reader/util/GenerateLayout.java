/*
 * Turns a JSON array of shelves into the rows of a ListView. Each row is drawn in one of four
 * styles, chosen by the shelf's layoutId. createPage wraps each shelf object in a Shelf, and
 * ShelfLayoutAdapter builds one row per shelf. A row is a GridView or an inner ListView fed by a
 * LayoutAdapter, a BookViewPager for a Layout_3 shelf at position 0, or a RecyclerView grid fed by
 * BookRecyclerAdapter for other Layout_3 shelves. Book taps reach recommendFrag.openBook through
 * onItemClick or anonymous listeners, and the "more" link on three named shelves starts
 * BookLibraryActivity with a filter extra.
 */
package com.solviro.reader.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.activity.bookLibrary.BookLibraryActivity;
import com.solviro.reader.activity.home.recommend.RecommendFragment;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.view.BookViewPager;
import com.solviro.reader.view.DisViewpager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 书架样式生成器
 */
public class GenerateLayout implements AdapterView.OnItemClickListener {
    /**
     * Receives every book tap through openBook, and its activity is used to start
     * BookLibraryActivity from the "more" links.
     */
    public RecommendFragment recommendFrag;
    /**
     * Taken from the activity in the constructor and shared by both list adapters, which inflate
     * rows with a null parent.
     */
    public LayoutInflater ll;
    DisplayImageOptions displayImageOptions;
    /**
     * These values are compared with the layoutId read from each shelf's JSON. A value outside 0
     * to 3 matches no branch in ShelfLayoutAdapter.getView, so that row's view stays null.
     */
    public static final int Layout_0 = 0;
    public static final int Layout_1 = 1;
    public static final int Layout_2 = 2;
    public static final int Layout_3 = 3;
    public Activity activity;

    public GenerateLayout(RecommendFragment recommendFrag, Activity activity) {
        this.recommendFrag = recommendFrag;
        this.ll = activity.getLayoutInflater();
        this.activity = activity;
    }

    /**
     * Builds a Book for each index in array order, so a list position matches the adapter position
     * later used to look the book up. An empty array gives an empty list.
     */
    public List<Book> getBookList(JSONArray list) {
        ArrayList<Book> bookList = new ArrayList<Book>();
        int len = list.length();
        for (int i = 0; i < len; i++) {
            JSONObject book = JsonUtil.getJSONObject(list, i);
            bookList.add(new Book(book));
        }
        return bookList;
    }

    /**
     * Holds one shelf's fields, read once in the constructor. adapter is filled in later by
     * ShelfLayoutAdapter.getView when the row is first built.
     */
    class Shelf {
        public JSONArray list;
        public int layoutId;
        public JSONObject config;
        public String shelfName;
        public JSONObject shelf;
        public LayoutAdapter adapter;

        public Shelf(JSONObject shelf) {
            this.shelf = shelf;
            list = JsonUtil.getJSONArray(shelf, "list");
            shelfName = JsonUtil.getString(shelf, "shelfName");
            // The config object is stored as a string inside the shelf, so it is read as a string
            // first and then parsed into a JSONObject.
            config = JsonUtil.getJSONObject(JsonUtil.getString(shelf, "config"));
            layoutId = JsonUtil.getInt(shelf, "layoutId");
        }
    }

    /**
     * Parses every shelf before any row is drawn, then replaces the ListView's adapter. Resource 0
     * is passed because the adapter's getView never inflates from it.
     */
    public void createPage(JSONArray shelfList, ListView root) {
        List<Shelf> layoutlist = new ArrayList<Shelf>();
        int len = shelfList.length();
        for (int i = 0; i < len; i++) {
            JSONObject shelf = JsonUtil.getJSONObject(shelfList, i);
            layoutlist.add(new Shelf(shelf));
        }
        root.setAdapter(new ShelfLayoutAdapter(activity, 0, layoutlist));
    }

    class ShelfLayoutAdapter extends ArrayAdapter<Shelf> {
        private float mLastMotionY;
        private float mLastMotionX;
        private boolean mIsBeingDragged = true;
        private float xDistance, yDistance;
        private int currentSelected = 1;

        public ShelfLayoutAdapter(Context context, int resource, List<Shelf> objects) {
            super(context, resource, objects);
        }

        /**
         * Each position is its own view type, so the ListView never hands one shelf's row to
         * another shelf. For example, 6 shelves give types 0 to 5 and a type count of 6.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // The count is at least 1 because a ListView rejects a view type count below one,
            // which would otherwise happen with no shelves.
            return Math.max(1, getCount());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Shelf shelf = getItem(position);
            final int layoutId = shelf.layoutId;
            // The row is built only once. Because each position has its own type, a recycled
            // convertView already belongs to this shelf and holds its adapter and books, so only
            // the title and "more" link below are refreshed.
            if (convertView == null) {
                final List<Book> bookList = getBookList(shelf.list);
                LayoutAdapter la = new LayoutAdapter(activity, 0, bookList, layoutId, shelf.config);
                shelf.adapter = la;
                if (layoutId == Layout_0) {
                    // The root of layout_0 is itself a GridView. Its tag holds the same book list
                    // its adapter shows, so onItemClick can map a tapped position straight back to
                    // a Book.
                    convertView = ll.inflate(R.layout.layout_0, null);
                    ((GridView) convertView).setAdapter(la);
                    ((GridView) convertView).setOnItemClickListener(GenerateLayout.this);
                    ((GridView) convertView).setTag(bookList);
                }

                if (layoutId == Layout_3) {
                    // A Layout_3 shelf becomes a pager banner at position 0 and a RecyclerView
                    // grid at any other position.
                    if (position == 0) {
                        new ArrayList<Book>();
                        convertView = ll.inflate(R.layout.layout_top, null);
                        final BookViewPager bookViewPager = (BookViewPager) convertView.findViewById(R.id.bookViewPager);
                        bookViewPager.addBooks(bookList);
                        bookViewPager.setOnSingleTouchListener(new DisViewpager.OnSingleTouchListener() {
                            @Override
                            public void onSingleTouch() {
                                // The modulo keeps the index inside bookList for any non-negative
                                // pager position, e.g. position 7 with 5 books gives index 2.
                                if (bookList.isEmpty())
                                    return;
                                Book book = bookList.get(bookViewPager.getCurrentItemPositon() % bookList.size());
                                recommendFrag.openBook(book.bookId);
                            }
                        });
                    } else {
                        convertView = ll.inflate(R.layout.layout_3, null);
                        RecyclerView recyclerView = (RecyclerView) convertView.findViewById(R.id.recyler_shelf);
                        // Passing false lets the ancestors of the grid go on intercepting touch
                        // events, such as the outer ListView's scroll.
                        recyclerView.getParent().requestDisallowInterceptTouchEvent(false);
                        // The grid has four columns, or three when Constants.SITE_TYPE is RUO_CHU.
                        int oneLineCount = 4;
                        switch (Constants.SITE_TYPE) {
                            case RUO_CHU:
                                oneLineCount = 3;
                                break;
                        }
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, oneLineCount);
                        recyclerView.setLayoutManager(gridLayoutManager);
                        // Taps in this grid reach openBook through the listener set below, not
                        // through onItemClick.
                        BookRecyclerAdapter bookAdapter = new BookRecyclerAdapter(activity, R.layout.home_list_book_item_h);

                        bookAdapter.setOnBookClickListener(new OnBookClickListener() {
                            @Override
                            public void onClick(View view, Book book) {
                                recommendFrag.openBook(book.bookId);
                            }
                        });

                        recyclerView.setAdapter(bookAdapter);
                        recyclerView.setHasFixedSize(true);
                        // The books are added after the adapter is attached, so addAllBook's
                        // insertion notice reaches the RecyclerView.
                        bookAdapter.addAllBook(bookList);
                    }
                }

                // Layout_1 and Layout_2 share a container with an inner ListView. Layout_2 also
                // drops the dividers, and its LayoutAdapter picks a separate item layout for the
                // first book.
                if (layoutId == Layout_1 || layoutId == Layout_2) {
                    convertView = ll.inflate(R.layout.layout_1, null);
                    ListView listview = ((ListView) convertView.findViewById(R.id.listview));
                    listview.setOnItemClickListener(GenerateLayout.this);
                    listview.setAdapter(la);
                    listview.setTag(bookList);
                    if (layoutId == Layout_2) {
                        listview.setDividerHeight(0);
                        listview.setDivider(null);
                    }
                }
            }

            // This runs on every call, recycled rows included. Layout_0 rows and position 0 are
            // skipped, so the title lookup applies only to the other layouts.
            if (convertView != null && layoutId != Layout_0 && position != 0) {
                TextView title = (TextView) convertView.findViewById(R.id.title);
                title.setText(shelf.shelfName);
                View moreView = convertView.findViewById(R.id.layout_more);
                // Only these three shelf names show the link. They pass free=true, free=false or
                // finish=true to BookLibraryActivity. Any other name leaves the link as inflated.
                if (moreView != null) {
                    if ("免费新作".equals(shelf.shelfName)) {
                        moreView.setVisibility(View.VISIBLE);
                        moreView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(recommendFrag.getActivity(), BookLibraryActivity.class);
                                intent.putExtra("free", "true");
                                recommendFrag.getActivity().startActivity(intent);
                            }
                        });
                    } else if ("VIP精品".equals(shelf.shelfName)) {
                        moreView.setVisibility(View.VISIBLE);
                        moreView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(recommendFrag.getActivity(), BookLibraryActivity.class);
                                intent.putExtra("free", "false");
                                recommendFrag.getActivity().startActivity(intent);
                            }
                        });
                    } else if ("完本佳作".equals(shelf.shelfName)) {
                        moreView.setVisibility(View.VISIBLE);
                        moreView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(recommendFrag.getActivity(), BookLibraryActivity.class);
                                intent.putExtra("finish", "true");
                                recommendFrag.getActivity().startActivity(intent);
                            }
                        });
                    }
                }
            }
            return convertView;
        }
    }

    /**
     * Each inflated row does its view lookups once and keeps the results as the row's tag. A field
     * is null when that row's layout lacks the id.
     */
    public static class CacheHolder {
        public ImageView imageView;
        public ImageView limitFree;
        public TextView bookName;
        public TextView bookSort;
        public TextView introduce;
        public TextView bookAuthor;
        public TextView updateTime;
        public ImageView status;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        @SuppressWarnings("unchecked")
        final List<Book> bookList = (List<Book>) parent.getTag();
        int bookId = bookList.get(position).bookId;
        recommendFrag.openBook(bookId);
    }

    /**
     * Draws one book per item. The item layout and which fields are filled both depend on the
     * shelf's layoutId.
     */
    class LayoutAdapter extends ArrayAdapter<Book> {

        private int layoutId;
        public JSONObject config;

        /**
         * This constructor leaves layoutId at 0, which is Layout_0, and config null.
         */
        public LayoutAdapter(Context context, int resource, List<Book> list) {
            super(context, resource, list);
        }

        public LayoutAdapter(Context context, int resource, List<Book> list, int layoutId, JSONObject config) {
            this(context, resource, list);
            this.layoutId = layoutId;
            this.config = config;
        }

        private int layout_two_column = R.layout.layout_two_column_item;
        private int layout_with_sort = R.layout.layout_with_sort_item;
        private int layout_ad_img = R.layout.layout_ad_img;
        private int layout_grid_item = R.layout.layout_grid_item;

        @Override
        public int getItemViewType(int position) {
            if (layoutId == Layout_2) {
                return position == 0 ? 0 : 1;
            } else {
                // The ArrayAdapter default puts every position in type 0, which fits layouts with
                // a single item layout.
                return super.getItemViewType(position);
            }
        }

        @Override
        public int getViewTypeCount() {
            if (layoutId == Layout_2) {
                return 2;
            }
            return super.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Book book = getItem(position);
            CacheHolder holder;

            // A view is inflated only when none is recycled. A recycled view already has the
            // layout of its view type and carries its CacheHolder as its tag.
            if (convertView == null) {
                switch (layoutId) {
                    case Layout_0:
                        convertView = ll.inflate(layout_ad_img, null);
                        break;
                    case Layout_1:
                        convertView = ll.inflate(layout_two_column, null);
                        break;
                    case Layout_2:
                        if (position == 0) {
                            convertView = ll.inflate(layout_two_column, null);
                        } else {
                            convertView = ll.inflate(layout_with_sort, null);
                        }
                        break;
                    case Layout_3:
                        convertView = ll.inflate(layout_grid_item, null);
                        break;
                }
                holder = new CacheHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.book_img);
                holder.status = (ImageView) convertView.findViewById(R.id.title_icon_status);
                holder.limitFree = (ImageView) convertView.findViewById(R.id.limit_free);
                holder.bookName = (TextView) convertView.findViewById(R.id.book_name);
                holder.bookAuthor = (TextView) convertView.findViewById(R.id.author);
                holder.bookSort = (TextView) convertView.findViewById(R.id.sort);
                holder.updateTime = (TextView) convertView.findViewById(R.id.update_time);
                holder.introduce = (TextView) convertView.findViewById(R.id.introduce);
                convertView.setTag(holder);
            } else {
                holder = (CacheHolder) convertView.getTag();
            }

            switch (layoutId) {
                case Layout_0:
                    // In Layout_0 the whole row is one image, showing imageUrl rather than the
                    // small cover icon.
                    ImageView adImage = (ImageView) convertView;
                    ImageLoader.getInstance().displayImage(book.imageUrl, adImage, ImageLoaderOptUtils.getBookCoverOpt());
                    break;
                case Layout_1:
                    holder.bookName.setText(book.bookName);
                    holder.introduce.setText(book.content);
                    holder.bookAuthor.setText("作者：" + book.authorName);
                    holder.updateTime.setText(book.updateTime);
                    holder.limitFree.setVisibility(book.xianMian ? View.VISIBLE : View.GONE);
                    break;
                case Layout_2:
                    // Only the first full-width colon splits the name. For example, "A：B：C" gives
                    // "A" and "B：C" and is shown as "A :《B：C》". A name without the colon is shown
                    // as is.
                    if (StringUtil.strNotNull(book.bookName) && book.bookName.contains("：")) {
                        final String[] names = book.bookName.split("\\：", 2);
                        holder.bookName.setText(String.format("%s :《%s》", names[0], names[1]));
                    } else {
                        holder.bookName.setText(book.bookName);
                    }
                    // bookSort is the one Layout_2 field checked for null before use.
                    if (holder.bookSort != null) {
                        holder.bookSort.setText(book.sort);
                    }
                    // Only the first book, drawn with the two-column layout, fills the
                    // introduction, author and free badge, and its update time is hidden.
                    if (position == 0) {
                        holder.introduce.setText(book.content);
                        holder.bookAuthor.setText("作者：" + book.authorName);
                        holder.updateTime.setVisibility(View.GONE);
                        holder.limitFree.setVisibility(book.xianMian ? View.VISIBLE : View.GONE);
                    }
                    break;
                case Layout_3:
                    holder.bookName.setText(book.bookName);
                    holder.bookAuthor.setText(book.authorName);
                    holder.limitFree.setVisibility(book.xianMian ? View.VISIBLE : View.GONE);
                    break;
            }
            // When showImage is false, the default cover is set and no image is loaded.
            if (holder.imageView != null) {
                if (ReaderApplication.getInstance().showImage()) {
                    ImageLoader.getInstance().displayImage(book.iconUrlSmall, holder.imageView, ImageLoaderOptUtils.getBookCoverOpt());
                } else {
                    holder.imageView.setImageResource(R.drawable.default_cover);
                }
            }
            return convertView;
        }

    }

    /**
     * Passes the tapped item view together with the book bound to it.
     */
    interface OnBookClickListener {
        void onClick(View view, Book book);
    }

    /**
     * Lists books for a Layout_3 grid. The item count is the number of books plus the size of
     * footViewList, which starts empty.
     */
    public class BookRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
        private static final String TAG = "BookRecyclerAdapter";
        /**
         * TYPE_ITEM_TOP and TYPE_ITEM are both 3, so getItemViewType returns 3 for every position.
         * Every item, including the first, then gets a BookViewHolder from itemResId.
         */
        private static final int TYPE_HEADER = 1;
        private static final int TYPE_ITEM_TOP = 3;
        private static final int TYPE_ITEM = 3;

        private OnBookClickListener mOnItemClickListener = null;
        /**
         * Held by addAllBook so that reading the old size, appending and notifying happen as one
         * step.
         */
        private final Object lock = new Object();

        List<Book> bookList = new ArrayList<Book>();
        private int itemResId;
        private List<View> footViewList = new ArrayList<View>();
        private Context mContext;

        public BookRecyclerAdapter(Context context, int itemResId) {
            this.mContext = context;
            this.itemResId = itemResId;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_ITEM_TOP;
            }
            return TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            RecyclerView.ViewHolder vh = null;
            LogUtil.logd("ShelfBookAdapter", "position=1, viewType=" + i);
            if (i == TYPE_ITEM) {
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(itemResId, viewGroup, false);
                v.setOnClickListener(this);
                vh = new BookViewHolder(v);
            } else if (i == TYPE_HEADER) {
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.infinite_footer_view, viewGroup, false);
                vh = new FooterViewHolder(v);
            }
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            LogUtil.logd(TAG, "onBindViewHolder=" + i);
            if (viewHolder instanceof FooterViewHolder) {
                // 底部视图无需绑定数据
            } else if (viewHolder instanceof BookViewHolder) {
                Book book = getItem(i);
                setView((BookViewHolder) viewHolder, book);
                // The tag is refreshed on every bind, so a reused view always reports the book it
                // now shows.
                viewHolder.itemView.setTag(book);
            }
        }

        public Book getItem(int position) {
            LogUtil.logd(TAG, "getItem=" + position);
            return bookList.get(position);
        }

        /**
         * The new range starts at the old size. For example, with 5 books, adding 3 notifies
         * positions 5 to 7. An empty input adds nothing, sends no notice and returns false.
         */
        public boolean addAllBook(List<Book> books) {
            synchronized (lock) {
                boolean b = false;
                int lastIndex = bookList.size();
                if (bookList.addAll(books)) {
                    notifyItemRangeInserted(lastIndex, books.size());
                    b = true;
                }
                return b;
            }

        }

        /**
         * 设置视图内容
         */
        protected void setView(final BookViewHolder holder, final Book book) {
            LogUtil.logd("ShelfBookAdapter", "setView..............");
            // The book name is set whether or not the cover image is loaded.
            holder.bookName.setText(book.bookName);
            // The cover follows the same showImage switch as LayoutAdapter, falling back to
            // default_cover.
            if (ReaderApplication.getInstance().showImage()) {
                ImageLoader.getInstance().displayImage(book.iconUrlSmall, holder.imageView, ImageLoaderOptUtils.getBookCoverOpt());
            } else {
                holder.imageView.setImageResource(R.drawable.default_cover);
            }
        }

        @Override
        public int getItemCount() {
            LogUtil.logd(TAG, "getItemCount=" + (bookList.size() + footViewList.size()));
            return bookList == null ? 0 : bookList.size() + footViewList.size();
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onClick(v, (Book) v.getTag());
            }
        }

        public void setOnBookClickListener(OnBookClickListener listener) {
            this.mOnItemClickListener = listener;
        }

        /**
         * Looks up many optional ids, and any that the item layout lacks stay null. setView uses
         * only imageView and bookName.
         */
        public class BookViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView, titleIconArrow, titleIconStatus, limitFree, delText;
            public TextView bookName, introduce, bookAuthor, updateTime, rankCountBg, notifyNum, progressText;

            public BookViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.book_img);
                bookName = (TextView) itemView.findViewById(R.id.book_name);
                introduce = (TextView) itemView.findViewById(R.id.introduce);
                bookAuthor = (TextView) itemView.findViewById(R.id.author);
                updateTime = (TextView) itemView.findViewById(R.id.update_time);
                titleIconArrow = (ImageView) itemView.findViewById(R.id.title_icon_arrow);
                titleIconStatus = (ImageView) itemView.findViewById(R.id.title_icon_status);
                rankCountBg = (TextView) itemView.findViewById(R.id.rank_count_bg);
                notifyNum = (TextView) itemView.findViewById(R.id.notify_num);
                delText = (ImageView) itemView.findViewById(R.id.del_text);
                progressText = (TextView) itemView.findViewById(R.id.progress_number);
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public TextView footerTextView;

            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }

    }
}
