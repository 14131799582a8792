/*
 * Runs the footer toolbar of a reading screen. After inflation it registers itself as the click
 * handler for every footer button and caches the views it later restyles. onClick forwards most
 * taps to the listener, but toggles the vote panel on its own. Setters let the host switch the
 * day/night label, the follow icon, chapter navigation state, tint colours and visibility.
 * setTintColor and the two chapter enable setters share themeColorText and the enable flags, so
 * either can run first without undoing the other. Every setter relies on onFinishInflate having
 * run, and every forwarded tap relies on setListener having been called.
 */
package com.solviro.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solviro.reader.R;

public class ReadFooterView extends RelativeLayout implements View.OnClickListener {

    private IReadFooterViewListener listener;
    private ImageView imageView_mode;
    private ImageView imageView_follow;
    private TextView textView_mode;
    private View readModelView;
    private View voteContainerView;
    private View votePointerView;
    private View voteView;
    private View donateView;
    private View chapterView;
    private View chapterListView;
    private View followView;
    private View modeView;
    /**
     * Kept in step with the vote container's visibility and the vote button's selected state by
     * both vote methods.
     */
    public boolean READ_VOTE_VIEW_SELETED = false;

    private ImageView imageView_chapterList;
    private ImageView imageView_config;
    private ImageView imageView_vote;
    private ImageView imageView_donate;
    private TextView tv_collect;

    private TextView textView_monthly;
    private TextView textView_support;

    private TextView textView_chapterList;
    private TextView textView_config;
    private TextView textView_vote;
    private TextView textView_donate;
    private TextView textView_preChapter;
    private TextView textView_nextChapter;
    private TextView textView_chapterName;

    /**
     * Read by setTintColor, so re-tinting leaves a disabled chapter button in the disabled colour.
     */
    public boolean isPreChapterEnabled = true;
    public boolean isNextChapterEnabled = true;
    /**
     * Last colour passed to setTintColor; a chapter button takes it again when it is re-enabled.
     */
    private int themeColorText = 0xff000000;
    private int colorTextDisabled = 0x88eeeeee;

    public ReadFooterView(Context context) {
        super(context);
    }

    public ReadFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReadFooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each of these ids must exist in the inflated layout, since the lookup result is used
        // without a null check.
        findViewById(R.id.footer_chapter_list).setOnClickListener(this);
        findViewById(R.id.footer_font_config).setOnClickListener(this);
        findViewById(R.id.footer_vote).setOnClickListener(this);
        findViewById(R.id.footer_donate).setOnClickListener(this);
        findViewById(R.id.footer_read_model).setOnClickListener(this);
        findViewById(R.id.footer_diamond).setOnClickListener(this);
        findViewById(R.id.footer_recommend).setOnClickListener(this);
        findViewById(R.id.footer_pre_chapter).setOnClickListener(this);
        findViewById(R.id.footer_next_chapter).setOnClickListener(this);
        findViewById(R.id.footer_follow).setOnClickListener(this);
        findViewById(R.id.footer_mode).setOnClickListener(this);

        readModelView = findViewById(R.id.footer_read_model);
        voteContainerView = findViewById(R.id.vote_container);
        votePointerView = findViewById(R.id.read_footer_pointer);
        voteView = findViewById(R.id.footer_vote);
        donateView = findViewById(R.id.footer_donate);

        chapterView = findViewById(R.id.layout_up_down);
        chapterListView = findViewById(R.id.footer_chapter_list);
        followView = findViewById(R.id.footer_follow);
        modeView = findViewById(R.id.footer_mode);

        tv_collect = (TextView) findViewById(R.id.tv_collect);

        // The toggle flips the flag from false to true and shows the panel, and the next four
        // lines undo that. The net effect is that the panel starts hidden and unselected, so the
        // reset must stay after the toggle.
        switchVoteViewSelectedStatus();

        voteContainerView.setVisibility(View.INVISIBLE);
        votePointerView.setVisibility(View.INVISIBLE);
        voteView.setSelected(false);
        READ_VOTE_VIEW_SELETED = false;

        // Setting a click listener also makes the footer clickable. Taps on its background are
        // therefore consumed here and reach the default branch.
        this.setOnClickListener(this);
        imageView_chapterList = (ImageView) findViewById(R.id.img_btn_1);
        imageView_config = (ImageView) findViewById(R.id.img_btn_2);
        imageView_vote = (ImageView) findViewById(R.id.img_btn_3);
        imageView_donate = (ImageView) findViewById(R.id.img_btn_4);
        imageView_follow = (ImageView) findViewById(R.id.img_btn_5);
        imageView_mode = (ImageView) findViewById(R.id.img_btn_6);

        textView_monthly = (TextView) findViewById(R.id.textView_footer_monthly);
        textView_support = (TextView) findViewById(R.id.textView_footer_support);

        textView_chapterList = (TextView) findViewById(R.id.text_btn_1);
        textView_config = (TextView) findViewById(R.id.text_btn_2);
        textView_vote = (TextView) findViewById(R.id.text_btn_3);
        textView_donate = (TextView) findViewById(R.id.text_btn_4);
        textView_preChapter = (TextView) findViewById(R.id.footer_pre_chapter);
        textView_nextChapter = (TextView) findViewById(R.id.footer_next_chapter);
        textView_chapterName = (TextView) findViewById(R.id.footer_chapter_name);
        textView_mode = (TextView) findViewById(R.id.text_btn_6);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Forwarded cases call the listener without a null check, so a tap before setListener
        // fails.
        switch (id) {
            case R.id.footer_pre_chapter: {
                listener.clickPreChapter();
                break;
            }
            case R.id.footer_next_chapter: {
                listener.clickNextChapter();
                break;
            }
            case R.id.footer_chapter_list: {
                listener.clickChapterList();
                break;
            }
            // The vote button is handled inside the view, and the listener is not told.
            case R.id.footer_vote: {
                switchVoteViewSelectedStatus();
                break;
            }
            case R.id.footer_donate: {
                listener.clickDonate();
                break;
            }
            case R.id.footer_diamond: {
                listener.clickDiamond();
                break;
            }
            case R.id.footer_recommend: {
                listener.clickRecommend();
                break;
            }
            // Both this button and footer_mode trigger the same changeDayModel callback.
            case R.id.footer_read_model: {
                listener.changeDayModel();
                break;
            }
            case R.id.footer_font_config: {
                listener.clickFont();
                break;
            }
            case R.id.footer_follow: {
                listener.clickFooterFollow();
                break;
            }
            case R.id.footer_mode: {
                listener.changeDayModel();
                break;
            }
            default: {
                break;
            }
        }
    }

    public void setListener(IReadFooterViewListener listener) {
        this.listener = listener;
    }

    /**
     * The button shows the mode it would switch to: the night state gets the day icon and label,
     * and the day state gets the night ones.
     */
    public void setDayModel(boolean isDay) {
        if (!isDay) {
            imageView_mode.setImageResource(R.drawable.selector_read_footer_mode_day);
            textView_mode.setText("日间");
        } else {
            imageView_mode.setImageResource(R.drawable.selector_read_footer_mode_night);
            textView_mode.setText("夜间");
        }
    }

    public void setFollow(boolean isFollow) {
        if (isFollow) {
            imageView_follow.setImageResource(R.drawable.selector_read_footer_follow);
        } else {
            imageView_follow.setImageResource(R.drawable.selector_read_footer_unfollow);
        }
    }

    /**
     * Flips the flag and applies it to the container, the pointer and the vote button's selected
     * state together.
     */
    public void switchVoteViewSelectedStatus() {
        READ_VOTE_VIEW_SELETED = !READ_VOTE_VIEW_SELETED;
        voteContainerView.setVisibility(READ_VOTE_VIEW_SELETED ? View.VISIBLE : View.INVISIBLE);
        votePointerView.setVisibility(READ_VOTE_VIEW_SELETED ? View.VISIBLE : View.INVISIBLE);
        voteView.setSelected(READ_VOTE_VIEW_SELETED);
    }

    /**
     * Unlike the toggle, this leaves the pointer view's visibility as it was.
     */
    public void setVoteViewSelectedStatus(boolean status) {
        READ_VOTE_VIEW_SELETED = status;
        voteContainerView.setVisibility(READ_VOTE_VIEW_SELETED ? View.VISIBLE : View.INVISIBLE);
        voteView.setSelected(READ_VOTE_VIEW_SELETED);
    }

    /**
     * The null checks in these setters let them be called before inflation without effect.
     */
    public void setVoteBg(int resId) {
        if (voteContainerView != null) {
            voteContainerView.setBackgroundResource(resId);
        }
    }

    public void setVoteBgTintColor(int color) {
    }

    public void setVoteTextColor(int color) {
        if (textView_monthly != null) {
            textView_monthly.setTextColor(color);
        }
        if (textView_support != null) {
            textView_support.setTextColor(color);
        }
    }

    public void setChapterName(String chaptername) {
        if (textView_chapterName != null) {
            textView_chapterName.setText(chaptername);
        }
    }

    /**
     * The flag is stored even before inflation, so a later setTintColor still honours it. An
     * enabled button takes the current themeColorText, not a fixed colour.
     */
    public void setPreChapterEnabled(boolean enabled) {
        isPreChapterEnabled = enabled;
        if (textView_preChapter != null) {
            textView_preChapter.setEnabled(enabled);
            if (!enabled) {
                textView_preChapter.setTextColor(colorTextDisabled);
            } else {
                textView_preChapter.setTextColor(themeColorText);
            }
        }
    }

    public void setNextChapterEnabled(boolean enabled) {
        isNextChapterEnabled = enabled;
        if (textView_nextChapter != null) {
            textView_nextChapter.setEnabled(enabled);
            if (!enabled) {
                textView_nextChapter.setTextColor(colorTextDisabled);
            } else {
                textView_nextChapter.setTextColor(themeColorText);
            }
        }
    }

    /**
     * The colour is stored first so that later enable calls use it. Only the chapter list, config,
     * vote and donate icons get the colour filter; the follow and mode icons keep their own
     * drawables.
     */
    public void setTintColor(int color) {
        themeColorText = color;

        if (imageView_chapterList != null) {
            imageView_chapterList.setColorFilter(color);
        }
        if (imageView_config != null) {
            imageView_config.setColorFilter(color);
        }
        if (imageView_vote != null) {
            imageView_vote.setColorFilter(color);
        }
        if (imageView_donate != null) {
            imageView_donate.setColorFilter(color);
        }

        if (textView_chapterList != null) {
            textView_chapterList.setTextColor(color);
        }
        if (textView_config != null) {
            textView_config.setTextColor(color);
        }
        if (textView_vote != null) {
            textView_vote.setTextColor(color);
        }
        if (textView_donate != null) {
            textView_donate.setTextColor(color);
        }

        // For example, after setPreChapterEnabled(false), a later setTintColor(white) keeps the
        // previous-chapter text in colorTextDisabled.
        if (textView_preChapter != null) {
            if (isPreChapterEnabled) {
                textView_preChapter.setTextColor(color);
            } else {
                textView_preChapter.setTextColor(colorTextDisabled);
            }
        }
        if (textView_nextChapter != null) {
            if (isNextChapterEnabled) {
                textView_nextChapter.setTextColor(color);
            } else {
                textView_nextChapter.setTextColor(colorTextDisabled);
            }
        }
        if (textView_chapterName != null) {
            textView_chapterName.setTextColor(color);
        }

        if (textView_mode != null) {
            textView_mode.setTextColor(color);
        }
        if (tv_collect != null) {
            tv_collect.setTextColor(color);
        }

    }

    /**
     * Takes a View visibility constant (VISIBLE, INVISIBLE or GONE), not a boolean.
     */
    public void setDonateViewVisibility(int visibility) {
        if (donateView != null) {
            donateView.setVisibility(visibility);
        }
    }

    /**
     * Affects only the vote button; the vote panel keeps whatever visibility the vote methods gave
     * it.
     */
    public void setVoteViewVisibility(int visibility) {
        if (voteView != null) {
            voteView.setVisibility(visibility);
        }
    }

    /**
     * chapterView is the layout_up_down container; hiding it hides every view inside it together.
     */
    public void setChapterViewVisibility(int visibility) {
        if (chapterView != null) {
            chapterView.setVisibility(visibility);
        }
    }

    public void setChapterListViewVisibility(int visibility) {
        if (chapterListView != null) {
            chapterListView.setVisibility(visibility);
        }
    }

    /**
     * Receives forwarded footer taps, one method per button, except changeDayModel, which two
     * buttons share. No method here covers the vote button.
     */
    public interface IReadFooterViewListener {
        void clickDiamond();

        void clickRecommend();

        void clickPreChapter();

        void clickNextChapter();

        void clickChapterList();

        void clickDonate();

        void clickFont();

        void clickFooterFollow();

        void changeDayModel();
    }
}
