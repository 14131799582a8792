/*
 * Builds a guide overlay piece: a vertical layout with a right-top arrow image above white 16sp
 * hint text. It reports ANCHOR_BOTTOM and FIT_END to the guide library, with an x offset of 0 and
 * a y offset of 20.
 */
package com.solviro.reader.view.guideComponent;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blog.www.guideview.Component;
import com.solviro.reader.R;

public class DiscoverComp implements Component {

    @Override
    public View getView(LayoutInflater inflater) {
        LinearLayout ll = new LinearLayout(inflater.getContext());
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(param);

        TextView textView = new TextView(inflater.getContext());
        // The double newlines leave a blank line between the three lines of the hint.
        String text = "悄悄告诉你哟(～￣▽￣)～\n\n最新优惠活动\n\n赢丰富柠檬币都在这里哦~";
        textView.setText(text);
        textView.setTextColor(inflater.getContext().getResources().getColor(R.color.white));
        textView.setTextSize(16);

        ImageView imageView = new ImageView(inflater.getContext());
        imageView.setImageResource(R.drawable.guide_arrow_righttop);

        ll.removeAllViews();
        // The image is added first, so the arrow sits above the text in the vertical layout.
        ll.addView(imageView);
        ll.addView(textView);
        return ll;
    }

    @Override
    public int getAnchor() {
        return ANCHOR_BOTTOM;
    }

    @Override
    public int getFitPosition() {
        return FIT_END;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return 20;
    }
}
