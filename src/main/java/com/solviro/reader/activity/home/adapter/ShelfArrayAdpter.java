/*
 * Builds each row of a shelf list. Every BaseShelf carries a layout id and a JSON array of books.
 * getView converts that array into Book objects and hands it to one of six layout builders. It
 * then decorates the result with an end date, the shelf title and a "more" link. The grid and list
 * builders tag their GridView or ListView with the Book list and register this adapter as item
 * click listener, so onItemClick can read the books back from the tag. Pager and recycler shelves
 * route taps through their own callbacks. Every tap ends in the fragment, which opens a book,
 * downloads an apk or shows a web page.
 */
package com.solviro.reader.activity.home.adapter;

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
import android.widget.ListView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.activity.BaseNetListFragment;
import com.solviro.reader.activity.bookLibrary.BookLibraryActivity;
import com.solviro.reader.activity.booklist.BookListActivity;
import com.solviro.reader.util.BaseShelf;
import com.solviro.reader.util.Book;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.DateUtils;
import com.solviro.reader.util.DensityUtil;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.view.AdvertiseViewPager;
import com.solviro.reader.view.AutofitRecyclerView;
import com.solviro.reader.view.BookViewPager;
import com.solviro.reader.view.DisViewpager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShelfArrayAdpter extends ArrayAdapter<BaseShelf> implements AdapterView.OnItemClickListener {
    /**
     * Layout ids read from BaseShelf.layoutId; Layout_def equals Layout_1, and unknown ids are
     * also drawn with layout 1.
     */
    public final static int Layout_def = 1;
    public final static int Layout_0 = 0;
    public final static int Layout_1 = 1;
    public final static int Layout_2 = 2;
    public final static int Layout_3 = 3;
    public final static int Layout_4 = 4;
    public final static int Layout_5 = 5;
    /**
     * Fragment that receives every navigation request: opening books, apk downloads, web pages,
     * and activities started through its host activity.
     */
    private BaseNetListFragment baseNetListFragment;
    public LayoutInflater ll;

    public ShelfArrayAdpter(Context context, BaseNetListFragment baseNetListFragment, int resource, List<BaseShelf> objects) {
        super(context, resource, objects);
        this.baseNetListFragment = baseNetListFragment;
        ll = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final BaseShelf shelf = getItem(position);
        int layoutId = shelf.layoutId;
        // The JSON array is converted afresh on each call, and each builder inflates a new view
        // rather than reusing convertView.
        final List<Book> bookList = getBookList(shelf.list);
        View view = null;
        switch (layoutId) {
            case Layout_0:
                view = getShelfLayoutView0(position, convertView, parent, bookList, layoutId);
                break;
            case Layout_1:
                view = getShelfLayoutView1(position, convertView, parent, bookList, layoutId);
                break;
            case Layout_2:
                view = getShelfLayoutView2(position, convertView, parent, bookList, layoutId);
                break;
            case Layout_3:
                view = getShelfLayoutView3(position, convertView, parent, bookList, layoutId);
                break;
            case Layout_4:
                view = getShelfLayoutView4(position, convertView, parent, bookList, layoutId);
                break;
            case Layout_5:
                view = getShelfLayoutView5(position, convertView, parent, bookList, layoutId);
                break;
            default:
                view = getShelfLayoutView1(position, convertView, parent, bookList, layoutId);
                break;
        }
        // && binds tighter than ||, so this returns early when no view was built, or for a layout
        // 0 shelf at position 0, which then gets none of the decoration below.
        if (view == null || layoutId == 0 && position == 0) {
            return view;
        }
        // findViewById returns null when the inflated layout lacks the id, so each decoration
        // applies only to layouts that contain that view.
        TextView countTime = (TextView) view.findViewById(R.id.count_time_text);
        // The end date and its trailing label appear only for shelves with an endTime; an empty
        // formatted date leaves the layout's own text in place.
        if (countTime != null && shelf.endTime != null) {
            String endStr = DateUtils.getDate(shelf.endTime);
            if (StringUtil.strNotNull(endStr))
                countTime.setText(endStr);
            TextView linearEnd = (TextView) view.findViewById(R.id.title_linear_end);
            if (linearEnd != null)
                linearEnd.setVisibility(View.VISIBLE);
        }

        TextView title = (TextView) view.findViewById(R.id.title);
        if (title != null && StringUtil.strNotNull(shelf.shelfName)) {
            title.setText(shelf.shelfName);
        }
        View moreView = view.findViewById(R.id.layout_more);

        // A shelf with its own moreUrl opens the generic book list screen for that URL.
        if (moreView != null && StringUtil.strNotNull(shelf.moreUrl)) {
            moreView.setVisibility(View.VISIBLE);
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setShelfMoreView(shelf.moreUrl, shelf.shelfName);
                }
            });
        }
        // Without a moreUrl, three fixed shelf names open the library screen with a free or finish
        // extra; any other name leaves the more view as the freshly inflated layout defines it.
        if (moreView != null && StringUtil.strIsNull(shelf.moreUrl)) {
            if ("免费新作".equals(shelf.shelfName)) {
                moreView.setVisibility(View.VISIBLE);
                moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getContext(), BookLibraryActivity.class);
                        intent.putExtra("free", "true");
                        baseNetListFragment.getActivity().startActivity(intent);
                    }
                });
            } else if ("VIP精品".equals(shelf.shelfName)) {
                moreView.setVisibility(View.VISIBLE);
                moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getContext(), BookLibraryActivity.class);
                        intent.putExtra("free", "false");
                        baseNetListFragment.getActivity().startActivity(intent);
                    }
                });
            } else if ("完本佳作".equals(shelf.shelfName)) {
                moreView.setVisibility(View.VISIBLE);
                moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getContext(), BookLibraryActivity.class);
                        intent.putExtra("finish", "true");
                        baseNetListFragment.getActivity().startActivity(intent);
                    }
                });
            }
        }
        return view;
    }

    /**
     * Layout 0: the inflated root itself is the GridView, and the Book list goes in its tag for
     * onItemClick.
     */
    public View getShelfLayoutView0(int position, View convertView, ViewGroup parent, List<Book> bookList, int layoutId) {
        BookArrayAdapter la = new BookArrayAdapter(getContext(), 0, bookList, layoutId);
        View view = ll.inflate(R.layout.layout_0, null);
        ((GridView) view).setAdapter(la);
        ((GridView) view).setOnItemClickListener(this);
        ((GridView) view).setTag(bookList);

        return view;
    }

    /**
     * Layout 1: a ListView of books whose tag carries the list for onItemClick.
     */
    private View getShelfLayoutView1(int position, View convertView, ViewGroup parent, List<Book> bookList, int layoutId) {
        BookArrayAdapter la = new BookArrayAdapter(getContext(), 0, bookList, layoutId);
        View view = ll.inflate(R.layout.layout_1, null);
        ListView listview = (ListView) view.findViewById(R.id.listview);
        listview.setOnItemClickListener(this);
        listview.setAdapter(la);
        listview.setTag(bookList);
        return view;
    }

    /**
     * Layout 2 matches layout 1 but removes the list dividers.
     */
    private View getShelfLayoutView2(int position, View convertView, ViewGroup parent, List<Book> bookList, int layoutId) {
        BookArrayAdapter la = new BookArrayAdapter(getContext(), 0, bookList, layoutId);
        View view = ll.inflate(R.layout.layout_2, null);
        ListView listview = (ListView) view.findViewById(R.id.listview);
        listview.setOnItemClickListener(this);
        listview.setAdapter(la);
        listview.setTag(bookList);
        listview.setDivider(null);
        return view;
    }

    /**
     * Layout 3 shows a banner pager when the shelf is first in the list and a book grid otherwise.
     */
    public View getShelfLayoutView3(int position, View convertView, ViewGroup parent, final List<Book> bookList, int layoutId) {
        View view1 = null;
        if (position == 0) {
            view1 = ll.inflate(R.layout.layout_top, null);
            final BookViewPager bookViewPager = (BookViewPager) view1.findViewById(R.id.bookViewPager);
            bookViewPager.addBooks(bookList);
            bookViewPager.setOnSingleTouchListener(new DisViewpager.OnSingleTouchListener() {
                @Override
                public void onSingleTouch() {
                    if (bookList.isEmpty())
                        return;
                    // The modulo maps the pager's current index onto the list, e.g. index 7 with 3
                    // books opens bookList[1]; the empty check above keeps the size from being
                    // zero here.
                    Book book = bookList.get(bookViewPager.getCurrentItemPositon() % bookList.size());
                    baseNetListFragment.openBook(book.bookId);
                }
            });
        } else {
            view1 = ll.inflate(R.layout.layout_3, null);
            RecyclerView recyclerView = (RecyclerView) view1.findViewById(R.id.recyler_shelf);
            // Leaves the parent free to intercept touch events coming from this grid.
            recyclerView.getParent().requestDisallowInterceptTouchEvent(false);
            // Four books per row by default and three for the RUO_CHU site type, with a matching
            // left padding of 13dp or 18dp.
            int oneLineCount = 4;
            switch (Constants.SITE_TYPE) {
                case RUO_CHU:
                    oneLineCount = 3;
                    break;
            }
            if (oneLineCount == 4)
                recyclerView.setPadding(DensityUtil.dip2px(getContext(), 13), 0, 0, 0);
            else if (oneLineCount == 3)
                recyclerView.setPadding(DensityUtil.dip2px(getContext(), 18), 0, 0, 0);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), oneLineCount);
            recyclerView.setLayoutManager(gridLayoutManager);
            BookRecyclerAdapter bookAdapter = new BookRecyclerAdapter(getContext(), R.layout.home_list_book_item_h);
            bookAdapter.setOnBookClickListener(new BookRecyclerAdapter.OnBookClickListener() {
                @Override
                public void onClick(View view, Book book) {
                    baseNetListFragment.openBook(book.bookId);
                }
            });
            recyclerView.setAdapter(bookAdapter);
            recyclerView.setHasFixedSize(true);
            bookAdapter.addAllBook(bookList);
        }

        return view1;
    }

    /**
     * Layout 4: an advertising pager whose entries may be books, apk downloads or web pages.
     */
    private View getShelfLayoutView4(int position, View convertView, ViewGroup pasrent, final List<Book> bookList, int layoutId) {
        View view1 = null;
        List<Book> list = new ArrayList<>();

        view1 = ll.inflate(R.layout.layout_advertise, null);

        if (bookList == null || bookList.size() == 0) {
            // An empty shelf still returns the inflated view, only hidden, so getView's decoration
            // step runs on a non-null view.
            view1.setVisibility(View.GONE);
        } else {
            final AdvertiseViewPager advertiseViewPager = (AdvertiseViewPager) view1.findViewById(R.id.advertiseViewPager);
            advertiseViewPager.addBooks(bookList);
            advertiseViewPager.setOnSingleTouchListener(new DisViewpager.OnSingleTouchListener() {
                @Override
                public void onSingleTouch() {
                    // Same modulo mapping as layout 3. A positive bookId takes priority over the
                    // url; a url ending in apk is downloaded; any other url opens a web page
                    // titled with the book name; an empty url does nothing.
                    Book book = bookList.get(advertiseViewPager.getCurrentItemPositon() % bookList.size());
                    String actUrl = book.url;
                    if (book.bookId > 0) {
                        baseNetListFragment.openBook(book.bookId);
                    } else {
                        if (StringUtil.strNotNull(actUrl)) {
                            if (book.url.endsWith("apk")) {
                                baseNetListFragment.downLoadApk(actUrl);
                            } else {
                                baseNetListFragment.showWeb(actUrl, book.bookName);
                            }
                        }
                    }
                }
            });
        }


        return view1;
    }

    private View getShelfLayoutView5(int position, View convertView, ViewGroup parent, List<Book> bookList, int layoutId) {
        // Inflating against parent without attaching gives the root the layout params declared in
        // its XML.
        ViewGroup view = (ViewGroup) ll.inflate(R.layout.layout_shelf_horizontal, parent, false);

        AutofitRecyclerView recyclerView = (AutofitRecyclerView) view.findViewById(R.id.recyler_shelf);
        BookRecyclerAdapter bookRecyclerAdapter = new BookRecyclerAdapter(getContext(), R.layout.shelf_item_gallery_4);
        bookRecyclerAdapter.setOnBookClickListener(new BookRecyclerAdapter.OnBookClickListener() {
            @Override
            public void onClick(View view, Book book) {
                baseNetListFragment.openBook(book.bookId);
            }
        });
        int listSize = bookList.size();
        // Left padding shrinks as more books fill the single row: 1 book gets 129dp, 2 get 70dp, 3
        // get 36dp, 4 get 14dp, and any other count gets none.
        if (listSize == 4)
            recyclerView.setPadding(DensityUtil.dip2px(getContext(), 14), 0, 0, 0);
        else if (listSize == 3)
            recyclerView.setPadding(DensityUtil.dip2px(getContext(), 36), 0, 0, 0);
        else if (listSize == 2)
            recyclerView.setPadding(DensityUtil.dip2px(getContext(), 70), 0, 0, 0);
        else if (listSize == 1)
            recyclerView.setPadding(DensityUtil.dip2px(getContext(), 129), 0, 0, 0);
        else
            recyclerView.setPadding(0, 0, 0, 0);
        // One column per book puts the whole shelf in one row; GridLayoutManager rejects a span
        // count below 1, so an empty shelf still gets one column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), Math.max(1, listSize));
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(bookRecyclerAdapter);
        bookRecyclerAdapter.addAllBook(bookList);
        recyclerView.setHasFixedSize(true);
        return view;
    }

    /**
     * Opens the book list screen for a shelf's more URL, passing its title and showTop=true.
     */
    private void setShelfMoreView(String moreUrl, String title) {
        Intent intent = new Intent(getContext(), BookListActivity.class);
        intent.putExtra("bookListUrl", moreUrl);
        intent.putExtra("title", title);
        intent.putExtra("showTop", true);
        baseNetListFragment.getActivity().startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tag set by the layout 0, 1 and 2 builders holds the Book list in display order, so
        // the clicked position indexes it directly.
        List<Book> bookList = (List<Book>) parent.getTag();
        Book book = bookList.get(position);
        String actUrl = book.url;
        // Same routing as the advertising pager, except that web pages open without a title.
        if (book.bookId > 0) {
            baseNetListFragment.openBook(book.bookId);
        } else {
            if (StringUtil.strNotNull(actUrl)) {
                if (book.url.endsWith("apk")) {
                    baseNetListFragment.downLoadApk(actUrl);
                } else {
                    baseNetListFragment.showWeb(actUrl);
                }
            }
        }
    }

    /**
     * Returns an empty list, never null, for a null or empty array; otherwise each element becomes
     * one Book through its JSON constructor.
     */
    public List<Book> getBookList(JSONArray list) {
        ArrayList<Book> bookList = new ArrayList<>();
        if (list == null || list.length() == 0) {
            return bookList;
        }
        int len = list.length();
        for (int i = 0; i < len; i++) {
            JSONObject book = JsonUtil.getJSONObject(list, i);
            bookList.add(new Book(book));
        }
        return bookList;
    }
}
