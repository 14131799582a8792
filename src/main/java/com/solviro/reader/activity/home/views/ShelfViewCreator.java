/*
 * Turns a shelf whose books arrive as a JSON array into an Android view for the home screen.
 * createView parses the array into Book objects and builds shared click listeners. It then picks a
 * layout from a forced type or the shelf's layoutId, hands the books to the matching
 * getShelfLayoutViewN builder, and fills in the title, end date and more link. Every click that
 * resolves to a book, link or more button ends in the ShelfViewClickListener given to the
 * constructor. The builders read mInflater and the listener fields that createView sets, so
 * createView must run before any builder is called directly.
 */
package com.solviro.reader.activity.home.views;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.ListSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.solviro.reader.R;
import com.solviro.reader.activity.home.HomeActivity;
import com.solviro.reader.activity.home.SerOnItemClickListener;
import com.solviro.reader.activity.home.adapter.BookArrayAdapterNew;
import com.solviro.reader.activity.home.adapter.BookRecyclerAdapter;
import com.solviro.reader.activity.read.FontViewPagerAdapter;
import com.solviro.reader.dic.EnumSiteType;
import com.solviro.reader.util.BaseShelf;
import com.solviro.reader.util.Book;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.DateUtils;
import com.solviro.reader.util.DensityUtil;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.util.TimeUtils;
import com.solviro.reader.view.AdvertiseViewPager;
import com.solviro.reader.view.AutofitRecyclerView;
import com.solviro.reader.view.BookViewPager;
import com.solviro.reader.view.DisViewpager;
import com.solviro.reader.widget.DisScrollGridView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 书架布局器
 *
 */
public class ShelfViewCreator {
    /**
     * Set from mContext on each createView call and null before the first one, so the public
     * layout builders depend on createView having run.
     */
    private LayoutInflater mInflater;
    /**
     * Serves as the context for inflation, adapters and dp conversion; layouts 9 and 10 also cast
     * it to HomeActivity, so those two need a HomeActivity here.
     */
    private FragmentActivity mContext;
    /**
     * May be null; every handler in this class checks it before calling and otherwise does
     * nothing.
     */
    ShelfViewClickListener mShelfViewClickListener;
    /**
     * Rebuilt on each createView call and bound to that call's book list, so it is only right for
     * views whose row positions start at the list's first book.
     */
    private SerOnItemClickListener itemClickListener;
    /**
     * Also rebuilt on each createView call; the RecyclerView layouts use it because their adapter
     * hands over the Book itself instead of a position.
     */
    private BookRecyclerAdapter.OnBookClickListener bookClickListener;
    /**
     * Filled only by layout 11, one entry per countdown started; being final, onDestroy always
     * cancels and clears the same list.
     */
    private final List<CountDownTimer> countDownTimers = new ArrayList<>();//倒计时

    /**
     * Gate for dealShelfTitle; it starts true and nothing in this class changes it.
     */
    private boolean showTitleLine = true;//是否显示 标题

    /**
     * mInflater and the two click listeners are not set here; createView sets them.
     */
    public ShelfViewCreator(FragmentActivity context, ShelfViewClickListener mShelfViewClickListener) {
        this.mContext = context;
        this.mShelfViewClickListener = mShelfViewClickListener;
    }

    /**
     * 从list解析出书籍列表
     */
    private List<Book> parseBookListFromJsonArray(BaseShelf shelf) {
        // Stays null, not empty, when the shelf is null or its array is null or has no entries, so
        // an empty shelf reaches the builders as a null list.
        List<Book> bookList = null;
        if (shelf != null) {
            JSONArray list = shelf.list;
            if (list != null && list.length() != 0) {
                bookList = new ArrayList<>();
                int len = list.length();
                for (int i = 0; i < len; i++) {
                    // Entries become Books in array order with no sorting or filtering, so a row
                    // position in any view matches the index in the JSON array.
                    JSONObject book = JsonUtil.getJSONObject(list, i);
                    bookList.add(new Book(book));
                }
            }
        }
        return bookList;
    }

    /**
     * 创建
     *
     * @param fixShelfLayoutType 强制用该layout
     */
    public View createView(BaseShelf shelf, EnumShelfLayoutType fixShelfLayoutType) {
        View view = null;
        // Only a null list stops building here; an empty array passes this check and reaches the
        // chosen builder with a null book list.
        if (shelf == null || shelf.list == null) {
            return null;
        }
        final List<Book> bookList = parseBookListFromJsonArray(shelf);
        // Refreshed for every shelf so the builders called below always have an inflater.
        mInflater = LayoutInflater.from(mContext);

        // Captures this call's bookList; for example, tapping row 2 of a list built from books A,
        // B, C reports C. getBook returns null for rows past the end, so such taps do nothing.
        itemClickListener = new SerOnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Book book = getBook(position, bookList);
                if (book != null && mShelfViewClickListener != null) {
                    mShelfViewClickListener.onBookViewItemClick(book);
                }
            }
        };

        bookClickListener = new BookRecyclerAdapter.OnBookClickListener() {
            @Override
            public void onClick(View itemView, Book book) {
                if (book != null && mShelfViewClickListener != null) {
                    mShelfViewClickListener.onBookViewItemClick(book);
                }
            }
        };

        // A forced type wins over the shelf's own layoutId. An unknown layoutId makes getEnum
        // return null, which skips both view building and title handling, so createView returns
        // null.
        final EnumShelfLayoutType layoutType;
        if (fixShelfLayoutType != null) {
            layoutType = fixShelfLayoutType;
        } else {
            layoutType = EnumShelfLayoutType.getEnum(shelf.layoutId);
        }
        if (layoutType != null) {
            switch (layoutType) {
                case Layout_0:
                    view = getShelfLayoutView0(bookList);
                    break;
                case Layout_1:
                    view = getShelfLayoutView1(bookList);
                    break;
                case Layout_2:
                    view = getShelfLayoutView2(bookList);
                    break;
                case Layout_3:
                    view = getShelfLayoutView3(bookList);
                    break;
                case Layout_4:
                    view = getShelfLayoutView4(bookList);
                    break;
                case Layout_5:
                    view = getShelfLayoutView5(bookList);
                    break;
                case Layout_6:
                    view = getShelfLayoutView6(bookList);
                    break;

                case Layout_7:
                    view = getShelfLayoutView7(bookList);
                    break;

                case Layout_8:
                    view = getShelfLayoutView8(bookList);
                    break;

                case Layout_9:
                    view = getShelfLayoutView9(bookList);
                    break;

                case Layout_10:
                    view = getShelfLayoutView10(bookList);
                    break;

                case Layout_11:
                    // Remaining time in milliseconds; an endTime 90 seconds from now gives 90000.
                    // With no endTime it stays 0 and layout 11 hides its countdown, and a past
                    // endTime gives a negative value that is handled the same way.
                    long extraTimeLong = 0;
                    if (shelf.endTime != null) {
                        extraTimeLong = shelf.endTime.getTime() - Calendar.getInstance().getTimeInMillis();
                    }
                    view = getShelfLayoutView11(bookList, extraTimeLong);
                    break;
                // Every type without its own case, such as 21 through 33, falls back to the
                // one-book-per-row layout 1.
                default:
                    view = getShelfLayoutView1(bookList);
                    break;
            }
            // Runs after every case; each id lookup inside is null-checked, so layouts whose XML
            // lacks the title views are left as they are.
            dealShelfTitle(view, shelf);
        }
        return view;
    }


    /**
     * 释放资源
     */
    public void onDestroy() {
        // Cancels every timer this class started, so their ticks stop updating views. Clearing the
        // list makes a second call do nothing.
        for (CountDownTimer timer : countDownTimers) {
            timer.cancel();
        }
        countDownTimers.clear();
    }

    /**
     * 处理标题、截止时间和更多显示
     */
    private void dealShelfTitle(View rootView, BaseShelf shelf) {
        // Each part below finds its view by id in the built root, which lets one method serve
        // every layout.
        if (showTitleLine && rootView != null && shelf != null) {
            TextView count_time_text = (TextView) rootView.findViewById(R.id.count_time_text);
            // The end date and its container appear only when the shelf has an endTime. If
            // DateUtils returns an empty string, the text keeps its XML value, but the container
            // is still made visible.
            if (count_time_text != null && shelf.endTime != null) {
                String countTime = DateUtils.getDate(shelf.endTime);
                if (StringUtil.strNotNull(countTime)) {
                    count_time_text.setText(countTime);
                }
                TextView title_linear_end = (TextView) rootView.findViewById(R.id.title_linear_end);
                if (title_linear_end != null) {
                    title_linear_end.setVisibility(View.VISIBLE);
                }
            }

            TextView title = (TextView) rootView.findViewById(R.id.title);
            if (title != null && StringUtil.strNotNull(shelf.shelfName)) {
                title.setText(shelf.shelfName);
            }

            // The more button is shown only with a non-empty moreUrl and a listener, and its click
            // passes the whole shelf back, not just the URL.
            View moreView = rootView.findViewById(R.id.layout_more);
            if (moreView != null && StringUtil.strNotNull(shelf.moreUrl) && mShelfViewClickListener != null) {
                moreView.setVisibility(View.VISIBLE);
                moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mShelfViewClickListener.onMoreViewClick(shelf);

                    }
                });
            }
        }
    }


    /**
     * 获取对应位置的book
     */
    public Book getBook(int position, List<Book> bookList) {
        // Returns null for a null list or a position at or past its size, and every caller treats
        // null as a click to ignore.
        if (bookList != null && position < bookList.size()) {
            return bookList.get(position);
        } else {
            return null;
        }
    }

    /**
     * Maps the numeric layoutId sent with a shelf to a builder; the string beside each value is a
     * Chinese description returned by getDes.
     */
    public enum EnumShelfLayoutType {
        Layout_0(0, "废弃，平铺，单行2项"),
        Layout_1(1, "每行一本，带封面、书名、作者和简介"),
        Layout_2(2, "第一本带封面、书名、作者和简介，剩下的分类和简介"),
        Layout_3(3, "每行四本，带封面和书名"),
        Layout_4(4, "旧版的顶部轮播广告条"),
        Layout_5(5, "废弃"),
        Layout_6(6, "黑岩用，轮播模式，首页顶部"),
        Layout_7(7, "少年梦用，前两行两列大封面图加书名，剩下的是分类和书名"),
        Layout_8(8, "废弃，少年梦用，轮播模式，每页三条"),
        Layout_9(9, "轮播模式，每页一本大封面书"),
        Layout_10(10, "少年梦用，轮播模式，每页三条,自动播放带特效"),
        Layout_11(11, "限免打折专用"),
        Layout_21(21, "每行一本，带封面、书名、作者和简介"),
        Layout_22(22, "每行两本，带封面和书名"),
        Layout_23(23, "每行三本，带封面和书名"),
        Layout_24(24, "大横屏封面，每行一本，带封面、书名、作者和简介"),
        Layout_25(25, "轮播，指示器在底部中间,漫画分类（排行 分类 免费 完本）"),
        Layout_31(31, "轮播模式，首页顶部"),
        Layout_32(32, "第一行三本，带封面和书名,第二行分类和简介"),
        Layout_33(33, "每行三本，带限免");


        private int value;
        private String des;

        EnumShelfLayoutType(int value, String des) {
            this.value = value;
            this.des = des;
        }

        /**
         * Linear search over all constants; a value no constant holds, such as 12 or 20, returns
         * null, and callers must check for that.
         */
        public static EnumShelfLayoutType getEnum(int value) {
            for (EnumShelfLayoutType book : EnumShelfLayoutType.values()) {
                if (book.getValue() == value) {
                    return book;
                }
            }
            return null;
        }

        public int getValue() {
            return value;
        }

        public String getDes() {
            return des;
        }
    }


    //书籍展示布局0，废弃
    public View getShelfLayoutView0(final List<Book> bookList) {
        // The inflated GridView is itself the returned root, and the book list is stored on it as
        // its tag.
        BookArrayAdapterNew listAdapter = new BookArrayAdapterNew(mContext, 0, bookList, BookArrayAdapterNew.EnumBookArrayLayoutType.LAYOUT_0);
        GridView view = (GridView) mInflater.inflate(R.layout.layout_0, null);
        view.setAdapter(listAdapter);
        view.setOnItemClickListener(itemClickListener);
        view.setTag(bookList);
        return view;
    }


    // 书籍展示布局1，每行一本
    public View getShelfLayoutView1(final List<Book> bookList) {
        // The ListView sits inside an inflated wrapper, and that wrapper, not the ListView, is
        // returned; the book list goes on the ListView's tag.
        BookArrayAdapterNew listAdapter = new BookArrayAdapterNew(mContext, 0, bookList, BookArrayAdapterNew.EnumBookArrayLayoutType.LAYOUT_1);
        View view = mInflater.inflate(R.layout.layout_1, null);
        ListView listview = (ListView) view.findViewById(R.id.listview);
        listview.setOnItemClickListener(itemClickListener);
        listview.setAdapter(listAdapter);
        listview.setTag(bookList);
        // Rows lose their divider only when the build targets the SN_DREAM site type; other site
        // types keep the divider from the XML.
        if (Constants.SITE_TYPE == EnumSiteType.SN_DREAM) {
            listview.setDivider(null);
        }
        return view;
    }

    //布局2，第一本带封面和简介，剩下的是分类和简介
    public View getShelfLayoutView2(final List<Book> bookList) {
        BookArrayAdapterNew listAdapter = new BookArrayAdapterNew(mContext, 0, bookList, BookArrayAdapterNew.EnumBookArrayLayoutType.LAYOUT_2);
        View view = mInflater.inflate(R.layout.layout_2, null);
        ListView listview = (ListView) view.findViewById(R.id.listview);
        listview.setOnItemClickListener(itemClickListener);
        listview.setAdapter(listAdapter);
        listview.setTag(bookList);
        // Layout 2 always drops the divider, whatever the site type.
        listview.setDivider(null);
        return view;
    }

    //布局3，每行4本带封面图
    public View getShelfLayoutView3(final List<Book> bookList) {
        View view = mInflater.inflate(R.layout.layout_3, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyler_shelf);
        // Passing false lets the parent intercept touch events again.
        recyclerView.getParent().requestDisallowInterceptTouchEvent(false);
        // Four columns by default, three when the site type is RUO_CHU; extra books wrap onto
        // further rows.
        int oneLineCount = 4;
        switch (Constants.SITE_TYPE) {
            case RUO_CHU:
                oneLineCount = 3;
                break;
            default:
                break;
        }
        // A 10dp right padding, converted to pixels for the current screen density.
        recyclerView.setPadding(0, 0, DensityUtil.dip2px(mContext, 10), 0);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, oneLineCount);
        recyclerView.setLayoutManager(gridLayoutManager);

        //设置Adapter
        BookRecyclerAdapter bookAdapter = new BookRecyclerAdapter(mContext, R.layout.home_list_book_item_h);
        bookAdapter.setOnBookClickListener(bookClickListener);
        recyclerView.setAdapter(bookAdapter);
        //设置固定大小
        recyclerView.setHasFixedSize(true);
        // Books are added after the adapter is attached; a null list leaves the grid empty.
        if (bookList != null) {
            bookAdapter.addAllBook(bookList);
        }
        return view;
    }

    //布局6，黑岩用，顶部轮播图
    public View getShelfLayoutView6(final List<Book> bookList) {
        // BookViewPager builds its pages from addBooks, and a single tap maps the current page
        // back to a book.
        View view = mInflater.inflate(R.layout.layout_top, null);
        final BookViewPager bookViewPager = (BookViewPager) view.findViewById(R.id.bookViewPager);
        bookViewPager.addBooks(bookList);
        bookViewPager.setOnSingleTouchListener(new DisViewpager.OnSingleTouchListener() {
            @Override
            public void onSingleTouch() {
                // The pager position is reduced modulo the list size; position 7 with 3 books
                // gives index 1. A null list forces 0, and the check below then skips the click.
                int position = bookList == null ? 0 : bookViewPager.getCurrentItemPositon() % bookList.size();
                if (bookList != null && position < bookList.size()) {
                    Book book = bookList.get(position);
                    if (mShelfViewClickListener != null && book != null) {
                        mShelfViewClickListener.onBookViewItemClick(book);
                    }
                }
            }
        });
        return view;
    }

    //布局4，旧版的顶部轮播广告条
    public View getShelfLayoutView4(final List<Book> bookList) {
        final List<View> views = new ArrayList<>();
        View view = mInflater.inflate(R.layout.layout_advertise, null);
        // With no books the advertise view is still returned but set to GONE, so its slot takes no
        // space.
        if (bookList != null && bookList.size() != 0) {// 显示
            final AdvertiseViewPager advertiseViewPager = (AdvertiseViewPager) view.findViewById(R.id.advertiseViewPager);
            advertiseViewPager.addBooks(bookList);
            advertiseViewPager.setOnSingleTouchListener(new DisViewpager.OnSingleTouchListener() {
                @Override
                public void onSingleTouch() {
                    // Same modulo mapping as layout 6; pager position 5 with 2 books selects index
                    // 1.
                    Book book = bookList.get(advertiseViewPager.getCurrentItemPositon() % bookList.size());
                    if (book != null && mShelfViewClickListener != null) {
                        String actUrl = book.url;
                        // A positive bookId opens the book. Otherwise a non-empty url goes to the
                        // APK download callback when it ends with apk, or to the web view callback
                        // for anything else. A book with neither does nothing.
                        if (book.bookId > 0) {
                            mShelfViewClickListener.onBookViewItemClick(book);
                        } else if (StringUtil.strNotNull(actUrl)) {
                            if (book.url.endsWith("apk")) {
                                mShelfViewClickListener.onDowLoadApkViewClick(actUrl);
                            } else {
                                mShelfViewClickListener.onOpenWebViewClick(actUrl);
                            }
                        }
                    }
                }
            });

        } else {
            view.setVisibility(View.GONE);
        }
        return view;
    }

    //布局5，横行排列
    public View getShelfLayoutView5(List<Book> bookList) {
        // Books lie in one row: the column count equals the book count, and the right padding
        // grows as the count falls.
        View view = mInflater.inflate(R.layout.layout_shelf_horizontal, null);
        AutofitRecyclerView pulltoRefreshRecyclerView = (AutofitRecyclerView) view.findViewById(R.id.recyler_shelf);

        // Items use the four-wide gallery item layout and report clicks through the shared book
        // listener.
        final BookRecyclerAdapter bookRecyclerAdapter = new BookRecyclerAdapter(mContext, R.layout.shelf_item_gallery_4);
        bookRecyclerAdapter.setOnBookClickListener(bookClickListener);

        //按书本数设置右侧留白
        int listSize = bookList == null ? 0 : bookList.size();
        // Two books give two columns with 70dp right padding and one book gives 129dp; five or
        // more books, or none, get no padding.
        if (listSize == 4) {
            pulltoRefreshRecyclerView.setPadding(0, 0, DensityUtil.dip2px(mContext, 18), 0);
        } else if (listSize == 3) {
            pulltoRefreshRecyclerView.setPadding(0, 0, DensityUtil.dip2px(mContext, 36), 0);
        } else if (listSize == 2) {
            pulltoRefreshRecyclerView.setPadding(0, 0, DensityUtil.dip2px(mContext, 70), 0);
        } else if (listSize == 1) {
            pulltoRefreshRecyclerView.setPadding(0, 0, DensityUtil.dip2px(mContext, 129), 0);
        } else {
            pulltoRefreshRecyclerView.setPadding(0, 0, 0, 0);
        }
        // Math.max keeps the span count at 1 or more, since GridLayoutManager rejects a count
        // below 1; with no books there is one empty column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, Math.max(listSize, 1));
        pulltoRefreshRecyclerView.setLayoutManager(gridLayoutManager);
        pulltoRefreshRecyclerView.setAdapter(bookRecyclerAdapter);
        if (bookList != null) {
            bookRecyclerAdapter.addAllBook(bookList);
        }
        pulltoRefreshRecyclerView.setHasFixedSize(true);
        return view;
    }

    //布局7，少年梦，前两行两列大封面图加书名，剩下的是分类和书名
    public View getShelfLayoutView7(final List<Book> bookList) {
        View view = mInflater.inflate(R.layout.layout_7, null);

        if (bookList != null) {
            DisScrollGridView gridView = (DisScrollGridView) view.findViewById(R.id.grid_view);

            //不做排序，显示前4本
            int end;
            // end is the smaller of the size and 4, so the subList below never runs past the list.
            if (bookList.size() > 4) {
                end = 4;
            } else {
                end = bookList.size();
            }
            // subList is a view backed by bookList, not a copy; the grid shows books 0 to 3.
            final List<Book> books = bookList.subList(0, end);

            BookArrayAdapterNew adapter = new BookArrayAdapterNew(mContext, 0, books, BookArrayAdapterNew.EnumBookArrayLayoutType.LAYOUT_4);
            gridView.setAdapter(adapter);
            // The grid can reuse the shared listener because its positions 0 to 3 equal indices 0
            // to 3 of bookList.
            gridView.setOnItemClickListener(itemClickListener);

            // The list part is filled only when there are more than four books; otherwise
            // list_view gets no adapter.
            if (bookList.size() > 4) {
                final List<Book> books2 = bookList.subList(4, bookList.size());

                BookArrayAdapterNew adapter2 = new BookArrayAdapterNew(mContext, 0, books2, BookArrayAdapterNew.EnumBookArrayLayoutType.LAYOUT_5);
                ListView listView = (ListView) view.findViewById(R.id.list_view);
                listView.setAdapter(adapter2);
                // The list needs its own listener because its row 0 is bookList index 4; with 7
                // books, row 2 maps through books2 to index 6.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Book book = getBook(position, books2);
                        if (book != null && mShelfViewClickListener != null) {
                            mShelfViewClickListener.onBookViewItemClick(book);
                        }
                    }
                });

            }
        }
        return view;
    }

    //布局8，少年梦，轮播模式，每页三条，最后一页显示余下的各条。
    public View getShelfLayoutView8(final List<Book> bookList) {
        View view = mInflater.inflate(R.layout.layout_8, null);

        if (bookList != null) {
            ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
            LinearLayout dots_container = (LinearLayout) view.findViewById(R.id.layout_dot);
            //自然投放，不做排序，每页3项显示
            int size = bookList.size();

            List<View> viewList = new ArrayList<>();
            // Books are split in order into pages of three. Seven books give groupSize 2 full
            // pages and lastGroupItems 1, plus a third page holding only the book at index 6, so
            // realGroupSize ends at 3.
            int groupSize = size / 3;
            int realGroupSize = groupSize;
            int lastGroupItems = size % 3;

            for (int i = 0; i < groupSize; i++) {
                // Each page has its own sub-list and listener, so a tapped row resolves within
                // that page rather than the whole list.
                final List<Book> books = bookList.subList(i * 3, (i + 1) * 3);
                final View view2 = mInflater.inflate(R.layout.recommend_8_listview, null);
                ListView listView = (ListView) view2.findViewById(R.id.listview);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Book book = getBook(position, books);
                        if (book != null && mShelfViewClickListener != null) {
                            mShelfViewClickListener.onBookViewItemClick(book);
                        }
                    }
                });
                BookArrayAdapterNew adapter2 = new BookArrayAdapterNew(mContext, 0, books, BookArrayAdapterNew.EnumBookArrayLayoutType.LAYOUT_6);
                listView.setAdapter(adapter2);
                viewList.add(view2);
            }

            if (lastGroupItems > 0) {
                // The tail page takes what remains after the full pages, one or two books.
                final List<Book> books = bookList.subList(groupSize * 3, size);
                final View view2 = mInflater.inflate(R.layout.recommend_8_listview, null);
                ListView listView = (ListView) view2.findViewById(R.id.listview);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Book book = getBook(position, books);
                        if (book != null && mShelfViewClickListener != null) {
                            mShelfViewClickListener.onBookViewItemClick(book);
                        }
                    }
                });
                BookArrayAdapterNew adapter2 = new BookArrayAdapterNew(mContext, 0, books, BookArrayAdapterNew.EnumBookArrayLayoutType.LAYOUT_6);
                listView.setAdapter(adapter2);
                viewList.add(view2);

                // Counts the tail page so the offscreen limit and the dot count both match the
                // pages built.
                realGroupSize = realGroupSize + 1;
            }

            // The adapter receives the page views in order, so page i shows the books at indices
            // 3i to 3i+2.
            FontViewPagerAdapter viewPagerAdapter = new FontViewPagerAdapter(viewList);
            viewPager.setAdapter(viewPagerAdapter);
            // The offscreen limit equals the page count, so the pager keeps every page it was
            // given.
            viewPager.setOffscreenPageLimit(realGroupSize);


            // There is one dot per page, and only the first starts enabled. The dots list is
            // local to this view, and the page listener reads it when a page is selected.
            final ArrayList<View> dots = new ArrayList<>();
            // Dots get 3dp of margin left and right but 2 raw pixels top and bottom.
            for (int i = 0; i < realGroupSize; i++) {
                ImageView imageView = new ImageView(dots_container.getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(DensityUtil.dip2px(mContext, 3), 2, DensityUtil.dip2px(mContext, 3), 2);
                imageView.setLayoutParams(lp);
                imageView.setImageResource(R.drawable.selector_dot_book_detail);
                if (i != 0) {
                    imageView.setEnabled(false);
                }
                dots.add(imageView);
                dots_container.addView(imageView);
            }

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    for (int i = 0; i < dots.size(); i++) {
                        dots.get(i).setEnabled(false);
                    }
                    // Every dot is cleared first, then the selected page's dot is enabled; the
                    // modulo keeps the index within the dots list.
                    dots.get(position % dots.size()).setEnabled(true);

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        }
        return view;
    }

    //布局9，轮播图每页一本
    public View getShelfLayoutView9(List<Book> bookList) {
        View view = mInflater.inflate(R.layout.layout_9, null);

        if (bookList != null) {
            SliderLayout mDemoSlider = (SliderLayout) view.findViewById(R.id.slider);
            //自然投放，不做排序
            for (int i = 0; i < bookList.size(); i++) {
                Book book = bookList.get(i);
                String imgUrl;
                // The large image is used only when it is non-empty and starts with http;
                // otherwise the small icon URL is used, whatever it holds.
                if (StringUtil.strNotNull(book.imageUrl) && book.imageUrl.startsWith("http")) {
                    imgUrl = book.imageUrl;
                } else {
                    imgUrl = book.iconUrlSmall;
                }
                final TextSliderView textSliderView = new TextSliderView(mContext);
                textSliderView
                        .description(book.bookName)
                        .image(imgUrl)
                        .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                        .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                            @Override
                            public void onSliderClick(BaseSliderView slider) {
                                // The Book comes back from the slider's own bundle under the key
                                // book, set just after this chain, so each slide resolves to its
                                // own book instead of to a position.
                                Book book = (Book) slider.getBundle().getSerializable("book");
                                if (book != null && mShelfViewClickListener != null) {
                                    mShelfViewClickListener.onBookViewItemClick(book);
                                }
                            }
                        });

                //add your extra information
                textSliderView.bundle(new Bundle());
                // putSerializable takes a Serializable, so Book must implement it for this to
                // compile.
                textSliderView.getBundle().putSerializable("book", book);
                mDemoSlider.addSlider(textSliderView);
            }
            // A tablet transition, the indicator at bottom center, a description animation, and
            // 4000 ms between automatic slides.
            mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Tablet);

            mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            mDemoSlider.setCustomAnimation(new DescriptionAnimation());
            mDemoSlider.setDuration(4000);

            // Auto cycling runs only with two or more slides; a single slide stays still.
            if (bookList.size() > 1) {
                mDemoSlider.startAutoCycle();
            } else {
                mDemoSlider.stopAutoCycle();
            }

            mDemoSlider.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            ((HomeActivity) mContext).setOnActivityListener(new HomeActivity.OnActivityListener() {
                @Override
                public void onActivityPause() {

                }

                @Override
                public void onActivityResume() {
                    // The cast above needs the context to be a HomeActivity. On resume, cycling
                    // restarts under the same two-or-more rule, and on stop it always halts.
                    if (bookList.size() > 1) {
                        mDemoSlider.startAutoCycle();
                    }
                }

                @Override
                public void onActivityStop() {
                    mDemoSlider.stopAutoCycle();
                }

                @Override
                public void onActivityDestroy() {

                }
            });
        }
        return view;
    }

    //布局10，轮播图每页3条
    public View getShelfLayoutView10(final List<Book> bookList) {
        View view = mInflater.inflate(R.layout.layout_10, null);

        if (bookList != null) {
            SliderLayout sliderLayout = (SliderLayout) view.findViewById(R.id.viewpager);
            LinearLayout dots_container = (LinearLayout) view.findViewById(R.id.layout_dot);
            //自然投放，不做排序，每页3项显示
            int size = bookList.size();

            // Same page split as layout 8; five books give one page of three, a tail page of two,
            // and realGroupSize 2.
            int groupSize = size / 3;
            int realGroupSize = groupSize;
            int lastGroupItems = size % 3;

            for (int i = 0; i < groupSize; i++) {
                final List<Book> books = bookList.subList(i * 3, (i + 1) * 3);
                // Each slide wraps a sub-list of up to three books.
                ListSliderView sliderView = new ListSliderView(mContext, books);
                // This local listener shadows the field of the same name, so taps resolve within
                // this page's three books.
                AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Book book = getBook(position, books);
                        if (book != null && mShelfViewClickListener != null) {
                            mShelfViewClickListener.onBookViewItemClick(book);
                        }
                    }
                };
                sliderView.setOnListViewItemClickListener(itemClickListener);
                sliderLayout.addSlider(sliderView);
            }

            if (lastGroupItems > 0) {
                final List<Book> books = bookList.subList(groupSize * 3, size);
                ListSliderView sliderView = new ListSliderView(mContext, books);
                AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Book book = getBook(position, books);
                        if (book != null && mShelfViewClickListener != null) {
                            mShelfViewClickListener.onBookViewItemClick(book);
                        }
                    }
                };
                sliderView.setOnListViewItemClickListener(itemClickListener);
                sliderLayout.addSlider(sliderView);
                // Counts the tail slide so the dots match the slides added.
                realGroupSize = realGroupSize + 1;
            }


            // One dot per slide with only the first enabled, built the same way as in layout 8.
            final ArrayList<View> dots = new ArrayList<>();
            for (int i = 0; i < realGroupSize; i++) {
                ImageView imageView = new ImageView(dots_container.getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(DensityUtil.dip2px(mContext, 3), 2, DensityUtil.dip2px(mContext, 3), 2);
                imageView.setLayoutParams(lp);
                imageView.setImageResource(R.drawable.selector_dot_book_detail);
                if (i != 0) {
                    imageView.setEnabled(false);
                }
                dots.add(imageView);
                dots_container.addView(imageView);
            }

            sliderLayout.setPresetTransformer(SliderLayout.Transformer.Default);
            sliderLayout.setCustomAnimation(new DescriptionAnimation());
            sliderLayout.setDuration(4000);

            // Auto cycling starts only with two or more pages; exactly three books make one page
            // and no cycling.
            if (realGroupSize > 1) {
                sliderLayout.startAutoCycle();
            } else {
                sliderLayout.stopAutoCycle();
            }

            sliderLayout.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    for (int i = 0; i < dots.size(); i++) {
                        dots.get(i).setEnabled(false);
                    }
                    // The modulo keeps the index within the dots list for any position the slider
                    // reports.
                    dots.get(position % dots.size()).setEnabled(true);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            ((HomeActivity) mContext).setOnActivityListener(new HomeActivity.OnActivityListener() {
                @Override
                public void onActivityPause() {

                }

                @Override
                public void onActivityResume() {
                    // dots.size() equals realGroupSize, so resume follows the same
                    // two-or-more-page rule as the start above, while stop always halts cycling;
                    // the cast requires a HomeActivity context.
                    if (dots.size() > 1) {
                        sliderLayout.startAutoCycle();
                    }
                }

                @Override
                public void onActivityStop() {
                    sliderLayout.stopAutoCycle();
                }

                @Override
                public void onActivityDestroy() {

                }
            });
        }
        return view;
    }


    /**
     * Layout 11 is a four-column grid of discounted books with an optional countdown that ends
     * extraTimeLong milliseconds from now.
     */
    public View getShelfLayoutView11(List<Book> bookList, long extraTimeLong) {
        View view = mInflater.inflate(R.layout.layout_11, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyler_shelf);
        // Same touch and grid setup as layout 3, but with a fixed four columns whatever the site
        // type and its own item layout.
        recyclerView.getParent().requestDisallowInterceptTouchEvent(false);
        int oneLineCount = 4;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, oneLineCount);
        recyclerView.setLayoutManager(gridLayoutManager);

        //设置Adapter
        BookRecyclerAdapter bookAdapter = new BookRecyclerAdapter(mContext, R.layout.home_list_book_item_h_s);
        bookAdapter.setOnBookClickListener(bookClickListener);
        recyclerView.setAdapter(bookAdapter);
        //设置固定大小
        recyclerView.setHasFixedSize(true);

        if (bookList != null) {
            bookAdapter.addAllBook(bookList);
        }

        final TextView textView_day = (TextView) view.findViewById(R.id.extra_day);
        final TextView textView_hour = (TextView) view.findViewById(R.id.extra_hour);
        final TextView textView_minute = (TextView) view.findViewById(R.id.extra_minute);
        final TextView textView_second = (TextView) view.findViewById(R.id.extra_second);
        final TextView textView_end = (TextView) view.findViewById(R.id.extra_end);
        final View layout_extra_time = view.findViewById(R.id.extra_time);

        // A positive remaining time shows the countdown and hides the end text; zero or negative
        // hides both.
        if (extraTimeLong > 0) {
            layout_extra_time.setVisibility(View.VISIBLE);
            textView_end.setVisibility(View.GONE);
            // The four no-argument getters are read right after getTime, in the same order onTick
            // uses, so the first frame matches the later ticks.
            TimeUtils.getTime(extraTimeLong);
            textView_day.setText(TimeUtils.getDay());
            textView_hour.setText(TimeUtils.getHour());
            textView_minute.setText(TimeUtils.getMinute());
            textView_second.setText(TimeUtils.getSeconds());

            // The timer runs for the whole remaining time and ticks once a second. It is kept in
            // countDownTimers so onDestroy can cancel it. Until then it keeps writing to these
            // TextViews even after the view is off screen.
            CountDownTimer countDownTimer = new CountDownTimer(extraTimeLong, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Each tick repeats the same read with the time left, so the fields change
                    // about once a second.
                    TimeUtils.getTime(millisUntilFinished);
                    textView_day.setText(TimeUtils.getDay());
                    textView_hour.setText(TimeUtils.getHour());
                    textView_minute.setText(TimeUtils.getMinute());
                    textView_second.setText(TimeUtils.getSeconds());
                }

                @Override
                public void onFinish() {
                    // When the time runs out, the countdown block turns INVISIBLE and keeps its
                    // space, while the free_end text shows in its place.
                    textView_end.setText(R.string.free_end);
                    textView_end.setVisibility(View.VISIBLE);
                    layout_extra_time.setVisibility(View.INVISIBLE);
                }
            };
            countDownTimer.start();
            countDownTimers.add(countDownTimer);
        } else {
            // GONE here, unlike in onFinish, so a shelf that has already ended collapses the
            // countdown row.
            layout_extra_time.setVisibility(View.GONE);
            textView_end.setVisibility(View.GONE);
        }

        return view;
    }


    /**
     * Every user action on a built shelf view ends in one of these four callbacks.
     */
    public interface ShelfViewClickListener {
        /**
         * Called for taps that resolve to a book in any layout.
         */
        void onBookViewItemClick(Book book);

        /**
         * Called only from layout 4, when a slide without a positive bookId has a url ending in
         * apk.
         */
        void onDowLoadApkViewClick(String url);

        /**
         * Also called only from layout 4, for any other non-empty url.
         */
        void onOpenWebViewClick(String url);

        /**
         * Called from the more button that dealShelfTitle shows, with the whole shelf.
         */
        void onMoreViewClick(BaseShelf shelf);
    }
}
