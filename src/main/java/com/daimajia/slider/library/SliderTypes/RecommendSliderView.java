/*
 * Builds a slider page for one book by filling in its name, author and intro text. It then loads
 * the large cover image through Universal Image Loader. The view is returned right after
 * bindEventAndShow, before the image arrives. When loading completes, the listener sets the cover
 * and a blurred copy of it as the page background.
 */
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviro.reader.util.Book;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.ImageUtil;
import com.lemon.reader.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class RecommendSliderView extends BaseSliderView {
    private Book book;

    public RecommendSliderView(Context context, Book book) {
        super(context);

        this.book = book;
    }

    @Override
    public View getView() {
        // Declared final because the anonymous loading listener reaches v and target after getView
        // has returned.
        final View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_book_viewpager_item, null);
        final ImageView target = (ImageView) v.findViewById(R.id.img_book_cover);

        TextView textViewName = (TextView) v.findViewById(R.id.text_book_name);
        TextView textViewAuth = (TextView) v.findViewById(R.id.text_book_auther);
        TextView textViewIntro = (TextView) v.findViewById(R.id.text_book_intro);

        textViewName.setText(book.bookName);
        textViewAuth.setText(book.authorName);
        textViewIntro.setText(book.content);

        ImageLoader.getInstance().loadImage(book.iconUrlLarge, ImageLoaderOptUtils.getBookCoverOpt(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            // On failure nothing is set, so the cover and background keep whatever the layout
            // defines.
            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                target.setImageBitmap(bitmap);

                // The same loaded bitmap is blurred with radius 40, so the backdrop is drawn from
                // the cover itself.
                Bitmap blurBitmap = ImageUtil.doBlur(bitmap, 40, false);
                v.setBackgroundDrawable(new BitmapDrawable(blurBitmap));
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

        bindEventAndShow(v, null);
        return v;
    }
}
