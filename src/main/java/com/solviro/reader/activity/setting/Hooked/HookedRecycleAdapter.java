/*
 * Turns a list of dialogue entries into a chat-style RecyclerView, looking up each speaker in a
 * separate role list. Each entry in diaList is one row. Flags in the entry, or the speaker's
 * position, choose one of five view types. onCreateViewHolder inflates the matching layout and
 * onBindViewHolder fills it from the same entry. Role rows show the speaker's name and avatar,
 * time rows show plain text, and the footer row shows reply and like counts plus next-chapter
 * controls, whose clicks are forwarded by view id to a FooterClickListener.
 */
package com.solviro.reader.activity.setting.Hooked;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class HookedRecycleAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * Speaker records, matched against each entry's roleId through their id field.
     */
    List<JSONObject> roleList;
    /**
     * One JSON object per row; its size is the item count.
     */
    List<JSONObject> diaList;
    LayoutInflater inflater;
    /**
     * Optional. While it is null, footer clicks are ignored.
     */
    private FooterClickListener footerListener;

    public HookedRecycleAdapter(Context context, List<JSONObject> diaList, List<JSONObject> roleList) {
        this.roleList = roleList;
        this.diaList = diaList;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * An entry with empty set to true gives 4 and one with footer set to true gives 3. Otherwise
     * the speaker's position field decides: 1 gives 0, 3 gives 2, and any other value gives 1. For
     * example, an entry whose roleId matches a role with position 3 is drawn with the self layout.
     * empty is tested before footer, so an entry with both flags is shown as empty.
     */
    @Override
    public int getItemViewType(int position) {
        int role = 1;
        if (JsonUtil.getBoolean(diaList.get(position), "empty")) {
            role = 4;//空view
        } else if (JsonUtil.getBoolean(diaList.get(position), "footer")) {
            role = 3;//footer
        } else {
            int id = JsonUtil.getInt(diaList.get(position), "roleId");
            role = JsonUtil.getInt(GetRoleObject(id), "position");
            role = role == 1 ? 0 : role == 3 ? 2 : 1;
        }
        return role;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder itemViewHolder = null;
        // Types 0 and 2 share RoleViewHolder and the same child ids; only the inflated layout
        // differs.
        if (viewType == 0) {
            View itemView = inflater.inflate(R.layout.hooked_item_other, viewGroup, false);
            itemViewHolder = new RoleViewHolder(itemView);
            ((RoleViewHolder) itemViewHolder).textBody = (TextView) itemView.findViewById(R.id.dialog_item_body);
            ((RoleViewHolder) itemViewHolder).textName = (TextView) itemView.findViewById(R.id.dialog_item_name);
            ((RoleViewHolder) itemViewHolder).headImageView = (ImageView) itemView.findViewById(R.id.dialog_item_img);
        } else if (viewType == 1) {
            View itemView = inflater.inflate(R.layout.hooked_item_time, viewGroup, false);
            itemViewHolder = new TimeViewHolder(itemView);
            ((TimeViewHolder) itemViewHolder).timeText = (TextView) itemView.findViewById(R.id.text_time);
        } else if (viewType == 2) {
            View itemView = inflater.inflate(R.layout.hooked_item_self, viewGroup, false);
            itemViewHolder = new RoleViewHolder(itemView);
            ((RoleViewHolder) itemViewHolder).textBody = (TextView) itemView.findViewById(R.id.dialog_item_body);
            ((RoleViewHolder) itemViewHolder).textName = (TextView) itemView.findViewById(R.id.dialog_item_name);
            ((RoleViewHolder) itemViewHolder).headImageView = (ImageView) itemView.findViewById(R.id.dialog_item_img);
        } else if (viewType == 3) {
            View itemView = inflater.inflate(R.layout.activity_hooked_detail_footer, viewGroup, false);
            itemViewHolder = new FooterViewHolder(itemView);
            ((FooterViewHolder) itemViewHolder).footerCommentTv = (TextView) itemView.findViewById(R.id.footer_comment_tv);
            ((FooterViewHolder) itemViewHolder).footerLikeTv = (TextView) itemView.findViewById(R.id.footer_like_tv);
            ((FooterViewHolder) itemViewHolder).footerImg = (ImageView) itemView.findViewById(R.id.footer_like_img);
            ((FooterViewHolder) itemViewHolder).nextText = (TextView) itemView.findViewById(R.id.hooked_footer_nextText);
            ((FooterViewHolder) itemViewHolder).commentLayout = (LinearLayout) itemView.findViewById(R.id.hooked_footer_comment);
            ((FooterViewHolder) itemViewHolder).likeLayout = (LinearLayout) itemView.findViewById(R.id.hooked_footer_like);
            ((FooterViewHolder) itemViewHolder).nextChapterLayout = (LinearLayout) itemView.findViewById(R.id.hooked_footer_nextChapter);
        } else {
            // Type 4, and any other value, ends here with a holder that binds nothing.
            View itemView = inflater.inflate(R.layout.hooked_item_empty, viewGroup, false);
            itemViewHolder = new EmptyViewHolder(itemView);

        }
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        JSONObject item = diaList.get(i);
        // Dispatch is by holder class, so both role layouts bind the same way and empty rows are
        // left as inflated.
        if (viewHolder instanceof RoleViewHolder)
            SetRoleView(((RoleViewHolder) viewHolder), item);
        else if (viewHolder instanceof TimeViewHolder) {
            String content = JsonUtil.getString(item, "content");
            ((TimeViewHolder) viewHolder).timeText.setText(content);
        } else if (viewHolder instanceof FooterViewHolder) {
            SetFooterView(((FooterViewHolder) viewHolder), item);
        }
    }

    /**
     * Fills the footer from flags on its entry. When visible is false the footer becomes INVISIBLE
     * but keeps its space. GoodCancel picks the filled or the plain like icon. hasBeenLast hides
     * the next-chapter block and swaps the prompt text, but nextText stays clickable either way.
     */
    void SetFooterView(FooterViewHolder viewHolder, JSONObject item) {
        boolean goodCancle = JsonUtil.getBoolean(item, "GoodCancel");
        int replyCount = JsonUtil.getInt(item, "replyCount");
        int good = JsonUtil.getInt(item, "good");
        boolean visible = JsonUtil.getBoolean(item, "visible");
        boolean lastChapter = JsonUtil.getBoolean(item, "hasBeenLast");
        viewHolder.itemView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        // Counts are turned into strings before setText, because an int argument would be read as
        // a string resource id.
        viewHolder.footerCommentTv.setText(replyCount + "");
        viewHolder.footerLikeTv.setText(good + "");
        viewHolder.footerImg.setBackgroundResource(goodCancle ? R.drawable.hooked_footer_like2 : R.drawable.hooked_footer_like);
        // All four click targets share this adapter as their listener, and onClick tells them
        // apart only by view id.
        viewHolder.commentLayout.setOnClickListener(this);
        viewHolder.likeLayout.setOnClickListener(this);
        viewHolder.nextChapterLayout.setOnClickListener(this);
        viewHolder.nextText.setOnClickListener(this);
        String nextText = lastChapter ? "全部读完啦，不再换一本试试？" : "你读书的样子如此迷人，再来一章吧！";
        viewHolder.nextText.setText(nextText);
        viewHolder.nextChapterLayout.setVisibility(lastChapter ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return diaList.size();
    }

    /**
     * A linear scan that returns the first role whose id matches, so duplicate ids resolve to the
     * earliest record. An unknown id yields a new empty object rather than null. The scan runs for
     * each role row in both getItemViewType and SetRoleView.
     */
    private JSONObject GetRoleObject(int roleId) {
        for (int i = 0; i < roleList.size(); i++) {
            if (JsonUtil.getInt(roleList.get(i), "id") == roleId) {
                return roleList.get(i);
            }
        }
        return new JSONObject();
    }

    public static class RoleViewHolder extends RecyclerView.ViewHolder {
        private TextView textBody;
        private TextView textName;
        private ImageView headImageView;

        public RoleViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class TimeViewHolder extends RecyclerView.ViewHolder {
        private TextView timeText;

        public TimeViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        private TextView footerCommentTv;
        private TextView footerLikeTv;
        private TextView nextText;
        ImageView footerImg;
        private LinearLayout commentLayout;
        private LinearLayout likeLayout;
        private LinearLayout nextChapterLayout;

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Binds the message text, speaker name and avatar. The name and avatar come from the role
     * record, not from the entry.
     */
    public void SetRoleView(HookedRecycleAdapter.RoleViewHolder viewHolder, JSONObject item) {
        String content = JsonUtil.getString(item, "content");
        int id = JsonUtil.getInt(item, "roleId");
        viewHolder.textBody.setText(content);
        JSONObject role = GetRoleObject(id);
        String name = JsonUtil.getString(role, "roleName");
        viewHolder.textName.setText(name);
        // The url is trimmed before the check, so surrounding spaces never reach ImageLoader. When
        // StringUtil.strNotNull rejects the result, the bundled head_pic is shown instead.
        String url = JsonUtil.getString(role, "roleImg").trim();
        if (StringUtil.strNotNull(url)) {
            ImageLoader.getInstance().displayImage(url, viewHolder.headImageView, ImageLoaderOptUtils.getHeaderOpt());
        } else {
            viewHolder.headImageView.setImageResource(R.drawable.head_pic);
        }
    }

    @Override
    public void onClick(View v) {
        // Passes the clicked view's id, such as R.id.hooked_footer_like for the like block, so the
        // listener can switch on it.
        if (footerListener != null) footerListener.footerClick(v.getId());
    }

    public interface FooterClickListener {
        void footerClick(int id);
    }

    /**
     * Can be set or replaced at any time, because onClick reads the field on every click.
     */
    public void setFooterClickListener(FooterClickListener listener) {
        this.footerListener = listener;
    }

}
