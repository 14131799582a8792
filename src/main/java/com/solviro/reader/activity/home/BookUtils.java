package com.solviro.reader.activity.home;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.solviro.reader.R;
import com.solviro.reader.util.BaseShelf;
import com.solviro.reader.util.Book;
import com.solviro.reader.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Turns a home shelf's JSON list into the rows the shelf adapters show. Both parse methods return a
 * new, modifiable list, empty for a null shelf or list, because the adapters clear and refill it.
 */
public class BookUtils {

    /** One Book per entry of the shelf's list, in order. */
    public static List<Book> ParseBookListFromJsonArray(BaseShelf shelf) {
        List<Book> bookList = new ArrayList<>();
        for (JSONObject json : ParseObjectListFromJsonArray(shelf)) {
            bookList.add(new Book(json));
        }
        return bookList;
    }

    /** The entries of the shelf's list as JSON objects, in order (used for comics). */
    public static List<JSONObject> ParseObjectListFromJsonArray(BaseShelf shelf) {
        List<JSONObject> list = new ArrayList<>();
        if (shelf != null && shelf.list != null) {
            for (int i = 0, len = shelf.list.length(); i < len; i++) {
                list.add(JsonUtil.getJSONObject(shelf.list, i));
            }
        }
        return list;
    }

    /** How many slides a shelf's slider holds (slider 1.1.5 offers no count of its own). */
    public static int getSliderCount(SliderLayout slider) {
        ViewPagerEx pager = (ViewPagerEx) slider.findViewById(R.id.daimajia_slider_viewpager);
        return ((InfinitePagerAdapter) pager.getAdapter()).getRealCount();
    }
}
