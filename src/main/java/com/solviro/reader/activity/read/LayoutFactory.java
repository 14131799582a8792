/*
 * Turns a JSON array of shelves into a scrolling home page where each shelf becomes one row of a
 * ListView and each row holds books in a grid, a nested list, a pager or a RecyclerView.
 * createPage parses the shelves into Shelf objects, and ShelfLayoutAdapter then builds each row
 * once, parsing that shelf's books into Book objects. It binds the books through LayoutAdapter for
 * grid and list rows, or through BookRecyclerAdapter for recycler rows. Every book tap ends in
 * IOpenBookHolder.openBook with the book id. The inflater, the activity and the optional Layout_4
 * touch listener are shared by all rows, and the listener only reaches rows built after it is set.
 */
package com.solviro.reader.activity.read;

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
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.util.Book;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.view.BookViewPager;
import com.solviro.reader.view.DisViewpager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as the item click listener of the GridView and ListView rows it builds, so
 * onItemClick relies on getView having stored the shelf's book list as that view's tag.
 */
public class LayoutFactory implements AdapterView.OnItemClickListener {
    /**
     * These ids select both the row layout in ShelfLayoutAdapter and the item layout in
     * LayoutAdapter; any id outside 0 to 4 produces an empty placeholder row.
     */
    public static final int  Layout_0 = 0; //广告图片网格
    public static final int  Layout_1 = 1; //左上图片 右上书名，作者，更新时间，简介
    public static final int  Layout_2 = 2; //首项 图片，书名，作者，介绍  其余 带分类的列表
    public static final int  Layout_3 = 3; //首个书架为轮播，其余为网格
    public static final int  Layout_4 = 4; //四列网格

    /**
     * Equal to Layout_0, so old-API shelves without an id get the image grid, and rows with id 0
     * skip the title and "more" setup in ShelfLayoutAdapter.getView.
     */
    public static final int  Layout_default = 0;

    /**
     * Receives every open request, whether it comes from grid and list taps, pager taps or
     * recycler item clicks.
     */
    private IOpenBookHolder bookHolder;

    public Activity activity;

    public LayoutFactory(Activity activity, IOpenBookHolder bookHolder) {
        // Taken once from the activity and reused for every shelf row and every item view.
        ll = activity.getLayoutInflater();
        this.activity = activity;
        this.bookHolder = bookHolder;
    }

    public LayoutInflater ll;

    /**
     * Keeps the array order, so list position i is Book i; an empty array gives an empty list, and
     * the result is used both as adapter data and as a view tag.
     */
    public List<Book> getBookList(JSONArray list) {
        List<Book> bookList = new ArrayList<Book>();
        int len = list.length();
        for (int i = 0; i < len; i++) {
            JSONObject book = JsonUtil.getJSONObject(list, i);
            bookList.add(new Book(book));
        }
        return bookList;
    }

    /**
     * New-format entry point: each shelf's layout id is read from its own JSON instead of from an
     * array.
     */
    public void createPage(JSONArray shelfList, ListView root) {
        createPage(shelfList, null, root, false);
    }

    // 老接口按layoutIds指定布局，缺省为0
    public void createPage(JSONArray shelfList, int[] layoutIds, ListView root, boolean oldApi) {
        // With oldApi each shelf takes layoutIds[i], and shelves past the end of the array, or all
        // of them when it is null, get Layout_default; for example three shelves with layoutIds
        // {1, 3} end up with ids 1, 3 and 0.
        List<Shelf> layoutlist = new ArrayList<Shelf>();
        int len = shelfList.length();
        for (int i = 0; i < len; i++) {
            JSONObject shelf = JsonUtil.getJSONObject(shelfList, i);
            if (!oldApi) {
                layoutlist.add(new Shelf(shelf));
            } else {
                if (layoutIds != null && layoutIds.length > i) {
                    layoutlist.add(new Shelf(shelf, layoutIds[i]));
                } else {
                    layoutlist.add(new Shelf(shelf, Layout_default));
                }
            }
        }
        // A fresh adapter is set on every call, so the view type count it reports is taken for the
        // current shelf count; resource 0 is never inflated because getView is overridden.
        root.setAdapter(new ShelfLayoutAdapter(activity, 0, layoutlist));
    }

    /**
     * The parent's tag is the same list object that backs its adapter, so position indexes the
     * tapped book directly; only views whose tag getView has set (Layout_0, 1 and 2) may use this
     * listener.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<Book> bookList = (List<Book>) parent.getTag();
        int bookId = bookList.get(position).bookId;
        bookHolder.openBook(bookId);
    }

    /**
     * One parsed shelf, built from either of two JSON shapes: the new one with "list", "shelfName"
     * and "layoutId", and the old one with "items" and "name", whose layout id is passed in. The
     * adapter field is filled when the row is first built.
     */
    class Shelf {
        public String shelfName;
        public JSONArray list;
        public int layoutId;
        public JSONObject config;
        public JSONObject shelf;
        public LayoutAdapter adapter;

        public Shelf(JSONObject shelf) {
            this.shelf = shelf;
            list = JsonUtil.getJSONArray(shelf, "list");
            shelfName = JsonUtil.getString(shelf, "shelfName");
            // The config arrives as a JSON string inside the shelf object, so it is parsed a
            // second time into its own object.
            config = JsonUtil.getJSONObject(JsonUtil.getString(shelf, "config"));
            layoutId = JsonUtil.getInt(shelf, "layoutId");
        }

        public Shelf(JSONObject shelf, int layoutId) {
            this.shelf = shelf;
            list = JsonUtil.getJSONArray(shelf, "items");
            shelfName = JsonUtil.getString(shelf, "name");
            config = JsonUtil.getJSONObject(JsonUtil.getString(shelf, "config"));
            this.layoutId = layoutId;
        }

    }

    /**
     * Backs the outer ListView with one row per shelf; each row's contents are built once and kept
     * for the life of the adapter.
     */
    class ShelfLayoutAdapter extends ArrayAdapter<Shelf> {
        private boolean mIsBeingDragged = true;
        private float mLastMotionX;
        private float mLastMotionY;
        private float xDistance, yDistance;
        private int currentSelected = 1;

        public ShelfLayoutAdapter(Context context, int resource, List<Shelf> objects) {
            super(context, resource, objects);
        }

        /**
         * Giving every position its own view type means the ListView only hands back a convertView
         * that was built for this very shelf, which is why getView fills in books only when
         * convertView is null and never rebinds them.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // The ListView needs at least one type, and an empty shelf list would otherwise report
            // zero; because each type equals its position, every type stays below this count.
            return Math.max(1, getCount());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Shelf shelf = getItem(position);
            final int layoutId = shelf.layoutId;
            // The row is built only on first use; afterwards only the title and the "more" link
            // are set again below.
            if (convertView == null) {
                // The same list object goes to the inner adapter and to the view tag, so a
                // position from onItemClick matches the adapter's item.
                final List<Book> bookList = getBookList(shelf.list);
                // shelf.adapter keeps a reference to this row's adapter; the GridView and ListView
                // branches below display it.
                LayoutAdapter la = new LayoutAdapter(activity, 0, bookList, layoutId, shelf.config);
                shelf.adapter = la;
                if (layoutId == Layout_0) { // top
                    convertView = ll.inflate(R.layout.layout_0, null);
                    ((GridView) convertView).setAdapter(la);
                    ((GridView) convertView).setOnItemClickListener(LayoutFactory.this);
                    ((GridView) convertView).setTag(bookList);
                }
                // Layout_3 shows the pager only when its shelf is the first row of the page; a
                // Layout_3 shelf at any later position gets the grid.
                if (layoutId == Layout_3) {
                    if (position == 0) {
                        List<String> listStr = new ArrayList<String>();
                        convertView = ll.inflate(R.layout.layout_top, null);
                        final BookViewPager bookViewPager = (BookViewPager) convertView.findViewById(R.id.bookViewPager);
                        bookViewPager.addBooks(bookList);
                        bookViewPager.setOnSingleTouchListener(new DisViewpager.OnSingleTouchListener() {
                            public void onSingleTouch() {
                                if (bookList.isEmpty())
                                    return;
                                // The modulo maps the pager's current position into the list
                                // range, so position 7 with 3 books opens book 1; the isEmpty
                                // check above keeps the modulo from dividing by zero.
                                Book book = bookList.get(bookViewPager.getCurrentItemPositon() % bookList.size());
                                bookHolder.openBook(book.bookId);
                            }
                        });
                    } else {
                        convertView = ll.inflate(R.layout.layout_3, null);
                        RecyclerView recyclerView = (RecyclerView) convertView.findViewById(R.id.recyler_shelf);
                        // Asks the direct parent to allow touch interception again, so the outer
                        // list can still take scroll gestures that start on the grid.
                        recyclerView.getParent().requestDisallowInterceptTouchEvent(false);
                        // Four columns by default, three when Constants.SITE_TYPE is RUO_CHU.
                        int oneLineCount = 4;
                        switch (Constants.SITE_TYPE) {
                            case RUO_CHU:
                                oneLineCount = 3;
                                break;
                            default:
                                break;
                        }
                        //设置为网格布局
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, oneLineCount);
                        recyclerView.setLayoutManager(gridLayoutManager);
                        //设置图片适配器
                        BookRecyclerAdapter bookAdapter = new BookRecyclerAdapter(activity, R.layout.home_list_book_item_h);
                        bookAdapter.setOnBookClickListener(new OnBookClickListener() {
                            @Override
                            public void onClick(View view, Book book) {
                                bookHolder.openBook(book.bookId);
                            }
                        });
                        recyclerView.setAdapter(bookAdapter);
                        // Declares that content changes do not alter the RecyclerView's own size,
                        // so the inserts below do not trigger a new measure pass.
                        recyclerView.setHasFixedSize(true);
                        // Added after the adapter is attached, so the range insert notification
                        // (from 0, for the list's size) fills the grid.
                        bookAdapter.addAllBook(bookList);

                    }
                }
                // Layout_4 always uses four columns, and it is the only row that takes the shared
                // touch listener, which is attached only if it was set before this row was first
                // built.
                if (layoutId == Layout_4) {
                    convertView = ll.inflate(R.layout.layout_4, null);
                    RecyclerView recyclerView = (RecyclerView) convertView.findViewById(R.id.recyler_shelf);
                    if (onTouchListenerForEndRecommand != null) {
                        recyclerView.setOnTouchListener(onTouchListenerForEndRecommand);
                        System.out.println("--->已经添加了onToutchlistenner了呢");
                    }
                    // Same as for Layout_3: lets the parent intercept touches again.
                    recyclerView.getParent().requestDisallowInterceptTouchEvent(false);
                    int oneLineCount = 4;
                    //设置为网格布局
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, oneLineCount);
                    recyclerView.setLayoutManager(gridLayoutManager);
                    //设置图片适配器
                    BookRecyclerAdapter bookAdapter = new BookRecyclerAdapter(activity, R.layout.home_list_book_item_h);

                    bookAdapter.setOnBookClickListener(new OnBookClickListener() {
                        @Override
                        public void onClick(View view, Book book) {
                            bookHolder.openBook(book.bookId);
                        }
                    });
                    recyclerView.setAdapter(bookAdapter);
                    recyclerView.setHasFixedSize(true);
                    System.out.println("ShelfLayoutAdapter.getView devuser bookList.size" + bookList.size());
                    bookAdapter.addAllBook(bookList);
                }

                // Both ids use a nested ListView backed by LayoutAdapter; Layout_2 additionally
                // drops the dividers so its sorted rows sit flush.
                if (layoutId == Layout_1 || layoutId == Layout_2) {
                    convertView = ll.inflate(R.layout.layout_1, null);
                    ListView listview = (ListView) convertView.findViewById(R.id.listview);
                    listview.setOnItemClickListener(LayoutFactory.this);
                    listview.setAdapter(la);
                    listview.setTag(bookList);
                    if (layoutId == Layout_2) {
                        listview.setDividerHeight(0);
                        listview.setDivider(null);
                    }
                }
                // An unknown layout id still yields a non-null view so the ListView can place it;
                // its title and "more" lookups below return null and are skipped.
                if (convertView == null) {
                    convertView = new View(activity);
                }
            }

            if (convertView != null) {
                // Runs on every call, not only on creation, so the title and the "more" link track
                // the current shelf; rows with id 0 get neither.
                if (layoutId != Layout_default) {
                    TextView title = ((TextView) convertView.findViewById(R.id.title));
                    if (title != null) {
                        title.setText(shelf.shelfName);
                    }
                    // Only the three shelf names compared below show the link, and each opens
                    // BookLibraryActivity with one string extra: "free"="true", "free"="false" or
                    // "finish"="true"; for any other name the view keeps its inflated visibility.
                    View moreView = convertView.findViewById(R.id.layout_more);
                    if (moreView != null) {
                        if ("免费新作".equals(shelf.shelfName)) {
                            moreView.setVisibility(View.VISIBLE);
                            moreView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent it = new Intent(activity, BookLibraryActivity.class);
                                    it.putExtra("free", "true");
                                    activity.startActivity(it);
                                }
                            });
                        } else if ("VIP精品".equals(shelf.shelfName)) {
                            moreView.setVisibility(View.VISIBLE);
                            moreView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent it = new Intent(activity, BookLibraryActivity.class);
                                    it.putExtra("free", "false");
                                    activity.startActivity(it);
                                }
                            });
                        } else if ("完本佳作".equals(shelf.shelfName)) {
                            moreView.setVisibility(View.VISIBLE);
                            moreView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent it = new Intent(activity, BookLibraryActivity.class);
                                    it.putExtra("finish", "true");
                                    activity.startActivity(it);
                                }
                            });
                        }
                    }
                }
            }
            return convertView;
        }

    }

    /**
     * Binds books inside Layout_0 grids and Layout_1/Layout_2 lists, choosing the item layout from
     * the layoutId it was given; the recycler-based rows do not use it.
     */
    class LayoutAdapter extends ArrayAdapter<Book> {
        private int layout_two_column = R.layout.layout_two_column_item;
        private int layout_with_sort = R.layout.layout_with_sort_item;
        private int layout_ad_img = R.layout.layout_ad_img;
        private int layout_grid_item = R.layout.layout_grid_item;
        private int layoutId;
        public JSONObject config;

        public LayoutAdapter(Context context, int resource, List<Book> list) {
            super(context, resource, list);
        }

        public LayoutAdapter(Context context, int resource, List<Book> list, int layoutId, JSONObject config) {
            this(context, resource, list);
            this.layoutId = layoutId;
            this.config = config;
        }

        /**
         * For Layout_2 the first book uses the detailed two-column item and the rest use the
         * sorted item, so two types keep the ListView from recycling one shape into the other.
         */
        @Override
        public int getItemViewType(int position) {
            if (layoutId == Layout_2) {
                return position == 0 ? 0 : 1;
            } else {
                return super.getItemViewType(position);
            }
        }

        @Override
        public int getViewTypeCount() {
            if (layoutId == Layout_2) {
                return 2;
            } else {
                return super.getViewTypeCount();
            }
        }

        /**
         * Inflates and caches the sub-views once per item view, then fills them in the second
         * switch according to layoutId; the cover is loaded last, for every layout.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Book book = getItem(position);
            CacheHolder cacheHolder = null;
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
                    case Layout_4:
                        convertView = ll.inflate(layout_grid_item, null);
                        break;
                    default:
                        break;
                }

                // Sub-views missing from the inflated layout come back null, which is why bookSort
                // and imageView are checked before they are used below.
                cacheHolder = new CacheHolder();
                cacheHolder.imageView = (ImageView) convertView.findViewById(R.id.book_img);
                cacheHolder.status = (ImageView) convertView.findViewById(R.id.title_icon_status);
                cacheHolder.limitFree = (ImageView) convertView.findViewById(R.id.limit_free);
                cacheHolder.bookName = (TextView) convertView.findViewById(R.id.book_name);
                cacheHolder.bookAuthor = (TextView) convertView.findViewById(R.id.author);
                cacheHolder.bookSort = (TextView) convertView.findViewById(R.id.sort);
                cacheHolder.updateTime = (TextView) convertView.findViewById(R.id.update_time);
                cacheHolder.introduce = (TextView) convertView.findViewById(R.id.introduce);
                convertView.setTag(cacheHolder);
            } else {
                cacheHolder = (CacheHolder) convertView.getTag();
            }

            switch (layoutId) {
                case Layout_0:
                    // The Layout_0 item layout is itself an ImageView, so the root is cast and
                    // loaded with the book's imageUrl rather than its small icon.
                    ImageView adImage = (ImageView) convertView;
                    ImageLoader.getInstance().displayImage(book.imageUrl, adImage, ImageLoaderOptUtils.getBookCoverOpt());
                    break;
                case Layout_1:
                    cacheHolder.bookName.setText(book.bookName);
                    cacheHolder.introduce.setText(book.content);
                    cacheHolder.bookAuthor.setText("作者：" + book.authorName);
                    cacheHolder.updateTime.setText(book.updateTime);
                    cacheHolder.limitFree.setVisibility(book.xianMian ? View.VISIBLE : View.GONE);
                    break;
                case Layout_2:

                    // The name is split only at the first full-width colon, so "A：B：C" gives "A"
                    // and "B：C" and is shown as "A :《B：C》"; because contains succeeded, the split
                    // always yields two parts.
                    if (StringUtil.strNotNull(book.bookName) && book.bookName.contains("：")) {
                        String[] names = book.bookName.split("\\：", 2);
                        cacheHolder.bookName.setText(String.format("%s :《%s》", names[0], names[1]));
                    } else {
                        cacheHolder.bookName.setText(book.bookName);
                    }
                    if (cacheHolder.bookSort != null) {
                        cacheHolder.bookSort.setText(book.sort);
                    }

                    // Only the first item, which uses the two-column layout, gets the
                    // introduction, the author and the limited-free badge; later items show just
                    // the name and the sort.
                    if (position == 0) {
                        cacheHolder.introduce.setText(book.content);
                        cacheHolder.bookAuthor.setText("作者：" + book.authorName);
                        cacheHolder.updateTime.setVisibility(View.GONE);
                        cacheHolder.limitFree.setVisibility(book.xianMian ? View.VISIBLE : View.GONE);
                    }
                    break;
                case Layout_3:
                case Layout_4:
                    cacheHolder.bookName.setText(book.bookName);
                    cacheHolder.bookAuthor.setText(book.authorName);
                    cacheHolder.limitFree.setVisibility(book.xianMian ? View.VISIBLE : View.GONE);
                    break;
                default:
                    break;
            }

            // When the application's showImage setting is off, the default cover is shown instead,
            // so no network load starts.
            if (cacheHolder.imageView != null) {
                if (ReaderApplication.getInstance().showImage()) {
                    ImageLoader.getInstance().displayImage(book.iconUrlSmall, cacheHolder.imageView,
                            ImageLoaderOptUtils.getBookCoverOpt());
                } else {
                    cacheHolder.imageView.setImageResource(R.drawable.default_cover);
                }
            }
            return convertView;
        }
    }

    /**
     * Holds the sub-view references looked up once per inflated item and stored in its tag, so
     * recycled views skip findViewById.
     */
    public static class CacheHolder {
        public TextView bookName;
        public TextView bookAuthor;
        public TextView bookSort;
        public TextView introduce;
        public TextView updateTime;
        public ImageView status;
        public ImageView limitFree;
        public ImageView imageView;
    }

    /**
     * Supplied by the caller; all book taps in every row layout go through this single method.
     */
    public interface IOpenBookHolder {
        public void openBook(int bookId);
    }

    DisplayImageOptions displayImageOptions;


    /**
     * RecyclerView adapter for the Layout_3 grid and the Layout_4 rows. It acts as the click
     * listener of each item view and binds each view's Book into its tag, so a click can report
     * the book.
     */
    public class BookRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements View.OnClickListener {

        private static final String TAG = "BookRecyclerAdapter";
        /**
         * Guards appends in addAllBook; the other methods read bookList without taking it.
         */
        private final Object lock = new Object();
        private OnBookClickListener mOnItemClickListener = null;
        List<Book> bookList = new ArrayList<Book>();
        private Context mContext;
        private int itemResId; //recyclerView xml resid
        private List<View> footViewList = new ArrayList<>();

        private static final int TYPE_HEADER = 1;
        private static final int TYPE_ITEM_TOP = 3;
        private static final int TYPE_ITEM = 3;


        public BookRecyclerAdapter(Context context, int itemResId) {
            mContext = context;
            this.itemResId = itemResId;
        }

        /**
         * Always reports TYPE_ITEM, so onCreateViewHolder always takes the book branch.
         */
        @Override
        public int getItemViewType(int position) {
            return TYPE_ITEM;

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            LogUtil.logd("ShelfBookAdapter", "position=1, viewType=" + viewType);
            RecyclerView.ViewHolder viewHolder = null;

            //传入ItemView
            if (viewType == TYPE_ITEM) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(itemResId, viewGroup, false);
                //将创建的View注册点击事件
                view.setOnClickListener(this);

                viewHolder = new BookViewHolder(view);
            } else if (viewType == TYPE_HEADER) {
                View footerView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.infinite_footer_view, viewGroup, false);
                viewHolder = new FooterViewHolder(footerView);
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            LogUtil.logd(TAG, "onBindViewHolder=" + position);
            // Footer holders have nothing bound.
            if (viewHolder instanceof FooterViewHolder) {

            } else if (viewHolder instanceof BookViewHolder) {
                Book book = getItem(position);
                setView((BookViewHolder) viewHolder, book);
                // Bound on every bind, so a recycled view always reports the book it currently
                // shows when onClick reads this tag.
                viewHolder.itemView.setTag(book);
            }
        }

        /**
         * Valid only for positions inside bookList.
         */
        public Book getItem(int posotion) {
            LogUtil.logd(TAG, "getItem=" + posotion);
            return bookList.get(posotion);
        }

        /**
         * The old size is read before appending, so the notification covers exactly the new items:
         * 4 existing plus 8 new notifies the range starting at 4 with count 8. An empty input
         * changes nothing, sends no notification and returns false.
         */
        public boolean addAllBook(List<Book> books) {
            synchronized (lock) {
                int len = bookList.size();
                if (bookList.addAll(books)) {
                    notifyItemRangeInserted(len, books.size());
                    return true;
                }
            }
            return false;
        }


        /**
         * Binds only the cover and the name, even though the holder looks up more views; the cover
         * follows the same showImage switch as LayoutAdapter.
         */
        protected void setView(BookViewHolder viewHolder, Book book) {
            LogUtil.logd("ShelfBookAdapter", "setView..............");
            if (ReaderApplication.getInstance().showImage()) {
                ImageLoader.getInstance().displayImage(book.iconUrlSmall, viewHolder.imageView,
                        ImageLoaderOptUtils.getBookCoverOpt());
            } else {
                viewHolder.imageView.setImageResource(R.drawable.default_cover);
            }
            viewHolder.bookName.setText(book.bookName);
        }

        /**
         * The count is the books plus any footer views.
         */
        @Override
        public int getItemCount() {
            LogUtil.logd(TAG, "getItemCount=" + (bookList.size() + footViewList.size()));
            return bookList == null ? 0 : bookList.size() + footViewList.size();
        }

        /**
         * Forwards the tapped view and the Book bound into its tag by onBindViewHolder; it does
         * nothing while no listener is set.
         */
        @Override
        public void onClick(View view) {
            if (mOnItemClickListener != null) {
                //注意这里使用getTag方法获取数据
                mOnItemClickListener.onClick(view, (Book) view.getTag());
            }
        }

        public void setOnBookClickListener(OnBookClickListener listener) {
            this.mOnItemClickListener = listener;
        }

        /**
         * Holder for the infinite_footer_view layout built in onCreateViewHolder.
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public TextView footerTextView;

            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Looks up the sub-views once per item view; ids absent from the item layout leave their
         * fields null.
         */
        public class BookViewHolder extends RecyclerView.ViewHolder {

            public ImageView imageView;
            public ImageView titleIconArrow;
            public ImageView titleIconStatus;
            public ImageView limitFree;
            public TextView rankCountBg;
            public TextView bookName;
            public TextView bookAuthor;
            public TextView introduce;
            public TextView updateTime;
            public TextView notifyNum;
            public ImageView delText;
            public TextView progressText;

            public BookViewHolder(View view) {
                super(view);
                imageView = (ImageView) view.findViewById(R.id.book_img);
                bookName = (TextView) view.findViewById(R.id.book_name);
                introduce = (TextView) view.findViewById(R.id.introduce);
                bookAuthor = (TextView) view.findViewById(R.id.author);
                updateTime = (TextView) view.findViewById(R.id.update_time);
                titleIconArrow = (ImageView) view.findViewById(R.id.title_icon_arrow);
                titleIconStatus = (ImageView) view.findViewById(R.id.title_icon_status);
                rankCountBg = (TextView) view.findViewById(R.id.rank_count_bg);
                notifyNum = (TextView) view.findViewById(R.id.notify_num);
                delText = (ImageView) view.findViewById(R.id.del_text);
                progressText = (TextView) view.findViewById(R.id.progress_number);
            }
        }

    }

    /**
     * Callback for recycler item clicks, receiving the item view and the Book bound to it.
     */
    interface OnBookClickListener {
        void onClick(View view, Book book);
    }


    /**
     * 设置到Layout_4书架列表上的触摸监听
     */
    private View.OnTouchListener onTouchListenerForEndRecommand;

    /**
     * Only Layout_4 rows built after this call receive the listener, because each row is built
     * once and kept by the outer ListView.
     */
    public void setOnTouchListenerForEndRecommand(View.OnTouchListener onTouchListenerForEndRecommand) {
        this.onTouchListenerForEndRecommand = onTouchListenerForEndRecommand;
    }
}
