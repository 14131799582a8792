/*
 * Lays out a row of book cells, held as direct child views, and reports clicks on them by
 * position. After the normal layout pass, onLayout stretches each cell's tagged click area down to
 * the height of the book image. It also pins each cell's count badge over its image container's
 * corner. onClick and onLongClick turn the clicked view into a child index through getIndex and
 * pass that index to the listener. The listener must therefore be set before any click on a cell
 * arrives.
 */
package com.solviro.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solviro.reader.R;

public class BookGridItemView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    private BookGridItemViewListener listenter;

    public BookGridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookGridItemView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View imgView = findViewById(R.id.book_img);
        // Height of the first book_img found anywhere in this hierarchy, applied to every cell;
        // for example top 10 and bottom 150 give 140.
        int height = imgView.getBottom() - imgView.getTop();
        for (int index = 0; index < getChildCount(); index++) {
            View item = getChildAt(index);
            setClickViewPosition(item, height);
            setNotifyViewPosition(item);
        }
    }

    /**
     * Moves the bottom of the cell's view tagged click_view to height, measured in the cell's own
     * coordinates, and keeps its other edges; each cell must carry that tag.
     */
    private void setClickViewPosition(View item, int height) {
        View clickView = item.findViewWithTag("click_view");
        clickView.layout(clickView.getLeft(), clickView.getTop(), clickView.getRight(), height);
    }

    /**
     * Each cell must contain both the img_container and notify_num views, or the casts and calls
     * below fail.
     */
    private void setNotifyViewPosition(View item) {
        RelativeLayout bookImg = (RelativeLayout)item.findViewById(R.id.img_container);
        TextView numText = (TextView)item.findViewById(R.id.notify_num);
        int width = numText.getWidth();
        int height = numText.getHeight();
        int right = bookImg.getRight() - bookImg.getPaddingRight();
        int top = bookImg.getTop() + bookImg.getPaddingTop();
        // Centres the badge on the container's inner top right corner;
        // e.g. right 200, width 30 spans 185 to 215.
        numText.layout(right - width / 2, top - height / 2, right + width / 2, top + height / 2);
    }

    public BookGridItemViewListener getListenter() {
        return listenter;
    }

    public void setListenter(BookGridItemViewListener listenter) {
        this.listenter = listenter;
    }

    @Override
    public boolean onLongClick(View v) {
        int index = getIndex(v);
        if (index > -1) {
            listenter.clickLong(this, index);
        }
        // Returning false leaves the long click unconsumed.
        return false;
    }

    @Override
    public void onClick(View v) {
        int index = getIndex(v);
        if (index > -1) {
            listenter.click(this, index);
        }
    }

    /**
     * Compares only direct children, by identity, so a nested view or a foreign view yields -1 and
     * both click handlers then do nothing.
     */
    public int getIndex(View itemView) {
        int index = -1;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) == itemView) {
                index = i;
                break;
            }
        }
        return index;
    }

    public interface BookGridItemViewListener {
        void click(View gridView, int childIndex);

        void clickLong(View gridView, int childIndex);
    }
}
