/*
 * Vertical container that stacks an EmoticonPagerView, taking all spare height, over a row of page
 * dots. It listens to its own pager. Pager init and group changes rebuild the dots for the shown
 * group's page count, and page changes move the marked dot. Emoticon and delete taps pass straight
 * to the inherited listener when one is set.
 */
package com.solviro.reader.widget.emoticon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solviro.reader.R;
import com.solviro.reader.dic.EnumEmoticon;
import com.solviro.reader.model.domain.EmoticonGroup;

import java.util.List;

/**
 * The emoticon keyboard: pages of emoticon grids, one group after another, with a dot per page
 * of the shown group. Taps on emoticons and on delete go to the EmoticonMenuListener.
 */
public class EmoticonMenu extends EmoticonMenuBase implements EmoticonPagerView.EmoticonPagerViewListener {

    private static final int EMOTICON_COLUMNS = 7;
    private static final int BIG_EMOTICON_COLUMNS = 5;

    private final EmoticonPagerView pagerView;
    private final LinearLayout dots;

    public EmoticonMenu(Context context) {
        this(context, null);
    }

    public EmoticonMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        pagerView = new EmoticonPagerView(context);
        // Height 0 with weight 1 lets the pager fill whatever the dots row leaves.
        addView(pagerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        dots = new LinearLayout(context);
        dots.setGravity(Gravity.CENTER);
        addView(dots, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void init(List<EmoticonGroup> emoticonGroups) {
        // The listener is set before the pager's init, so any callback made during init already
        // reaches this menu.
        pagerView.setOnPagerViewListener(this);
        // The two constants are passed as the pager's column counts.
        pagerView.init(emoticonGroups, EMOTICON_COLUMNS, BIG_EMOTICON_COLUMNS);
    }

    public EmoticonPagerView getPagerView() {
        return pagerView;
    }

    /** One dot per page of the shown group, the given one marked. */
    private void showDots(int count, int selected) {
        // Dots are rebuilt only when the page count changes; otherwise the existing ones are just
        // re-marked.
        if (dots.getChildCount() != count) {
            dots.removeAllViews();
            int margin = (int) (4 * getResources().getDisplayMetrics().density);
            for (int i = 0; i < count; i++) {
                ImageView dot = new ImageView(getContext());
                dot.setImageResource(R.drawable.selector_dot);
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.setMargins(margin, margin, margin, margin);
                dots.addView(dot, params);
            }
        }
        for (int i = 0; i < count; i++) {
            // Only the selected dot is enabled, which the selector drawable shows as marked.
            // Example: count 3, selected 1: dots 0 and 2 disabled, dot 1 enabled. A selected value
            // out of range leaves none marked.
            dots.getChildAt(i).setEnabled(i == selected);
        }
    }

    @Override
    public void onPagerViewInited(int maxPageSize, int firsrGroupPageSize) {
        // Dots start on the first group's first page.
        showDots(firsrGroupPageSize, 0);
    }

    /**
     * The dots depend only on the shown group's page count, so this change is ignored.
     */
    @Override
    public void onGroupMaxPageSizeChanged(int maxPageSize) {
    }

    @Override
    public void onGroupPositionChanged(int newGroupPosition, int pageSize) {
        showDots(pageSize, 0);
    }

    @Override
    public void onGroupInnerPagePostionChanged(int oldPosition, int newPosition) {
        // Same count; only the marked dot moves.
        showDots(dots.getChildCount(), newPosition);
    }

    @Override
    public void onGroupPagePostionChangedTo(int newGroupPosition) {
        showDots(dots.getChildCount(), newGroupPosition);
    }

    @Override
    public void onExpressionClicked(EnumEmoticon emoticon) {
        if (listener != null) listener.onExpressionClicked(emoticon);
    }

    @Override
    public void onDeleteImageClicked() {
        if (listener != null) listener.onDeleteImageClicked();
    }
}
