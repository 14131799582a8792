/*
 * A single book cell that keeps its count badge centred on the inner top-right corner of its image
 * container.
 */
package com.solviro.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solviro.reader.R;

public class BookItemView extends RelativeLayout {

    private RelativeLayout bookImg;
    private TextView numText;

    public BookItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BookItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookItemView(Context context) {
        super(context);
    }

    /**
     * Caches the container and badge after inflation; onLayout relies on both, so the view must
     * come from XML that holds both ids.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bookImg = (RelativeLayout)findViewById(R.id.img_container);
        numText = (TextView)findViewById(R.id.notify_num);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int width = numText.getWidth();
        int height = numText.getHeight();
        int right = bookImg.getRight() - bookImg.getPaddingRight();
        int top = bookImg.getTop() + bookImg.getPaddingTop();
        // Half-sizes use integer division, so an odd width of 31 at right 200 spans 185 to 215,
        // one pixel narrower than the badge.
        numText.layout(right - width / 2, top - height / 2, right + width / 2, top + height / 2);
    }
}
