/*
 * Renders review replies with user name, content with emoticon codes turned into images, creation
 * time, reply count, avatar, and tags for pinned and best entries. The delete button appears only
 * on rows whose author id equals the stored "userId" setting, and its click forwards the reply id
 * to the registered listener. setHideReply hides the reply-count block on every row bound after it
 * is called.
 */
package com.solviro.reader.mvp.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solviro.reader.R;
import com.solviro.reader.dic.EnumEmoticon;
import com.solviro.reader.model.domain.ReplyBean;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.util.DateUtils;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

public class ReviewListAdapter extends BaseQuickAdapter<ReplyBean, BaseViewHolder> {

    private Context context;
    private boolean hideReply;
    private OnDeleteClickListener listener;

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        this.listener = listener;
    }

    public ReviewListAdapter(Context context, @Nullable List<ReplyBean> data) {
        super(R.layout.list_item_book_detail_comment, data);
        this.context = context;
    }

    public void setHideReply(boolean hideReply) {
        this.hideReply = hideReply;
    }

    @Override
    protected void convert(BaseViewHolder helper, final ReplyBean item) {
        helper.setText(R.id.user_name, item.getUser().getName());
        // Uses the context passed to the constructor, not the one held by the base adapter.
        helper.setText(R.id.review_summary, EnumEmoticon.textToEmotion(item.getContent(), context));
        // getCreateTime is read as epoch milliseconds, which is what java.util.Date expects.
        helper.setText(R.id.time, DateUtils.convertToShowStr(new Date(item.getCreateTime())));
        helper.setText(R.id.reviewCount, item.getReplyCount() + "");
        helper.setVisible(R.id.review_delete, item.getUser().getId() == ConfigService.getIntValue("userId"));
        boolean isVip = false;
        helper.setVisible(R.id.vip_icon, isVip);
        boolean isTop = item.isTop();
        boolean isElite = item.isBest();

        // Each flag adds its own colored tag, the pinned tag first. When neither flag is set the
        // text is empty.
        helper.setText(R.id.mark, Html.fromHtml((isTop ? "<font color='#29b930'>[置顶]</font>" : "") + (isElite ? "<font color='#ff900e'>[精华]</font>" : "")));
        helper.setVisible(R.id.layout_reply_count, !hideReply);
        // The listener field is read at click time, so a listener set after binding still gets
        // clicks. With none set, the click does nothing.
        helper.getView(R.id.review_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick(item.getId());
                }
            }
        });

        ImageLoader.getInstance().displayImage(item.getUser().getIconUrlSmall(), (ImageView) helper.getView(R.id.author_head), ImageLoaderOptUtils.getHeaderOpt());
    }

    public interface OnDeleteClickListener {
        void onDeleteClick(int reviewId);
    }
}
