/*
 * Builds a guide overlay piece: two white 16sp text lines above a right-bottom arrow image in a
 * vertical layout. It reports ANCHOR_TOP and FIT_END with negative offsets of -20 and -40. It is
 * the only piece here anchored to the top, and the only one with the arrow placed last.
 */
package com.solviro.reader.view.guideComponent;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blog.www.guideview.Component;
import com.solviro.reader.R;

public class ToDiscoverComp implements Component {

    @Override
    public View getView(LayoutInflater inflater) {
        LinearLayout ll = new LinearLayout(inflater.getContext());
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(param);

        TextView textView = new TextView(inflater.getContext());
        String text = "更多精彩内容尽在发现哦~\n";
        textView.setText(text);
        textView.setTextColor(inflater.getContext().getResources().getColor(R.color.white));
        textView.setTextSize(16);

        TextView textView1 = new TextView(inflater.getContext());

        // The leading spaces indent this line relative to the first text.
        String text1 = "     戳这里(づ｡◕‿‿◕｡)づ\n";
        textView1.setText(text1);
        textView1.setTextColor(inflater.getContext().getResources().getColor(R.color.white));
        textView1.setTextSize(16);

        ImageView imageView = new ImageView(inflater.getContext());
        imageView.setImageResource(R.drawable.guide_arrow_rightbottom);

        ll.removeAllViews();
        // The texts are added before the image, so the arrow is drawn below them.
        ll.addView(textView);
        ll.addView(textView1);
        ll.addView(imageView);
        return ll;
    }

    @Override
    public int getAnchor() {
        return ANCHOR_TOP;
    }

    @Override
    public int getFitPosition() {
        return FIT_END;
    }

    @Override
    public int getXOffset() {
        return -20;
    }

    @Override
    public int getYOffset() {
        return -40;
    }
}
