/*
 * Builds a guide overlay piece: a left-top arrow image above two white 16sp text lines in a
 * vertical layout. Unlike the end-aligned pieces, it reports FIT_START with ANCHOR_BOTTOM and
 * offsets of 10 and 50 to the guide library.
 */
package com.solviro.reader.view.guideComponent;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blog.www.guideview.Component;
import com.solviro.reader.R;

public class ShelfComp implements Component {

    @Override
    public View getView(LayoutInflater inflater) {
        LinearLayout ll = new LinearLayout(inflater.getContext());
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(param);

        TextView textView = new TextView(inflater.getContext());
        // The leading newline puts a blank line above this text, spacing it from the arrow.
        String text = "\n收藏的漫画";
        textView.setText(text);
        textView.setTextColor(inflater.getContext().getResources().getColor(R.color.white));
        textView.setTextSize(16);

        TextView textView1 = new TextView(inflater.getContext());
        // The leading newline likewise separates the second line from the first.
        String text1 = "\n在这里查看哦！";
        textView1.setText(text1);
        textView1.setTextColor(inflater.getContext().getResources().getColor(R.color.white));
        textView1.setTextSize(16);

        ImageView imageView = new ImageView(inflater.getContext());
        imageView.setImageResource(R.drawable.guide_arrow_lefttop);

        ll.removeAllViews();
        // Views are added in display order: arrow, then the first text, then the second.
        ll.addView(imageView);
        ll.addView(textView);
        ll.addView(textView1);
        return ll;
    }

    @Override
    public int getAnchor() {
        return ANCHOR_BOTTOM;
    }

    @Override
    public int getFitPosition() {
        return FIT_START;
    }

    @Override
    public int getXOffset() {
        return 10;
    }

    @Override
    public int getYOffset() {
        return 50;
    }
}
