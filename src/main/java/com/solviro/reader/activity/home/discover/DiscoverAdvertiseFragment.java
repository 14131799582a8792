/*
 * Shows a carousel of slides built from a JSON array of book records, where tapping a slide opens
 * a book, an in-app page, a download or a web page through a listener the host sets. setData turns
 * each array entry into a Book and adds one slider view per book, storing that Book in the slide's
 * bundle for the click handler to read back. Auto-cycling is switched on only when at least two
 * slides were added. onResume and onPause restart and stop the cycle from that flag. setData reads
 * rootView, so it needs onCreateView to have run first.
 */
package com.solviro.reader.activity.home.discover;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DiscoverSliderView;
import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragment;
import com.solviro.reader.util.Book;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoverAdvertiseFragment extends BaseFragment {

    private View rootView;
    private OnDiscoverClickListener listener;
    /**
     * Set only by setData: true when more than one slide was added, so onResume never restarts a
     * carousel with zero or one slide.
     */
    private boolean autoCycle;

    public interface OnDiscoverClickListener {
        // 点击book
        void onClickBook(int bookId);

        // 点击链接
        void onClickURL(String url, String title);

        // 点击app下载链接
        void onClickDownloadURL(String apkUrl, String title);

        // 活动页
        void onClickActivity(String activityName);
    }

    /**
     * May stay null; slide clicks then do nothing, because the click handler checks it before
     * routing.
     */
    public void setOnDiscoverClickListener(OnDiscoverClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Until setData runs the flag is false, so resuming before any data arrives leaves the
        // slider idle.
        if (autoCycle && rootView != null) {
            ((SliderLayout) rootView.findViewById(R.id.sliderLayout_discover)).startAutoCycle();
        }
    }

    @Override
    public void onPause() {
        // Stopped whether or not cycling was started, so no slide timer runs while the fragment is
        // paused.
        if (rootView != null) {
            ((SliderLayout) rootView.findViewById(R.id.sliderLayout_discover)).stopAutoCycle();
        }
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_discover_advertise, container, false);
        return rootView;
    }

    /**
     * Precondition: onCreateView has set rootView. A null or empty array returns at once and
     * leaves any existing slides as they were.
     */
    public void setData(JSONArray bookArray) {

        ArrayList<Book> bookList = new ArrayList<>();
        if (bookArray == null || bookArray.length() == 0)
            return;
        // 把每个json对象转换为Book
        for (int i = 0, len = bookArray.length(); i < len; i++) {
            // Every entry is converted before the view is touched, so the slider loop below works
            // only on Book objects.
            JSONObject book = JsonUtil.getJSONObject(bookArray, i);
            bookList.add(new Book(book));
        }

        SliderLayout mDemoSlider = (SliderLayout) rootView.findViewById(R.id.sliderLayout_discover);
        // 根据pager设置图片
        for (int i = 0; i < bookList.size(); i++) {
            Book book = bookList.get(i);
            String imgUrl;
            // The large image is used only when it is non-empty and starts with "http"; a value
            // such as "cover/1.jpg" falls back to the small icon URL.
            if (StringUtil.strNotNull(book.imageUrl) && book.imageUrl.startsWith("http")) {
                imgUrl = book.imageUrl;
            } else {
                imgUrl = book.iconUrlSmall;
            }

            DiscoverSliderView textSliderView = new DiscoverSliderView(getActivity());
            textSliderView
                    .description(book.bookName)
                    .image(imgUrl)
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView slider) {
                            // The Book is read back from the slide's own bundle, which is filled
                            // after this listener is attached.
                            Book bookClick = (Book) slider.getBundle().getSerializable("book");

                            if (bookClick != null && listener != null) {
                                String actUrl = bookClick.url;
                                String content = bookClick.content;
                                // Routing order: a positive bookId wins; otherwise content
                                // containing "Activity" is passed as an activity name; otherwise a
                                // non-empty url ending in "apk" goes to download and any other url
                                // to the web view. With bookId 0, null content and url
                                // ".../app.apk", only onClickDownloadURL runs. If none of these
                                // match, nothing happens.
                                if (bookClick.bookId > 0) {
                                    listener.onClickBook(bookClick.bookId);
                                } else if (content != null && content.contains("Activity")) {
                                    listener.onClickActivity(content);
                                } else if (StringUtil.strNotNull(actUrl)) {
                                    if (actUrl.endsWith("apk")) {
                                        listener.onClickDownloadURL(actUrl, bookClick.bookName);
                                    } else {
                                        listener.onClickURL(actUrl, bookClick.bookName);
                                    }
                                }
                            }
                        }
                    });

            //add your extra information
            textSliderView.bundle(new Bundle());
            // Must run before the slide can be tapped, since the click handler reads the "book"
            // key from this bundle.
            textSliderView.getBundle()
                    .putSerializable("book", book);
            mDemoSlider.addSlider(textSliderView);
        }

        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        mDemoSlider.setCustomAnimation(new DescriptionAnimation());
        mDemoSlider.getPagerIndicator().setVisibility(View.GONE);
        // Each slide stays for 5000 ms while auto-cycling.
        mDemoSlider.setDuration(5000);
        // Three books give true and start the cycle; one book gives false and stops it.
        autoCycle = bookList.size() > 1;
        if (autoCycle) {
            mDemoSlider.startAutoCycle();
        } else {
            mDemoSlider.stopAutoCycle();
        }
    }


}
