/*
 * Renders ranked comic entries from JSON objects in one of two row layouts, fixed when the adapter
 * is built. layoutType 2 uses a horizontal cover with intro and a coloured latest-chapter line.
 * Any other value uses a cover with a rank number and special styling for the top three. The list
 * is the one the activity fills, and taps report the entry's "bookId" through
 * OnRecycItemClickListener.
 */
package com.solviro.reader.activity.comicDetail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.JsonUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ComicRankAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<JSONObject> list = new ArrayList<>();
    private boolean showRankNum = false;//是否显示排行数（默认是false）
    /**
     * layoutType never changes after construction, and onCreateViewHolder ignores viewType. Every
     * holder is therefore of one class, which the casts in onBindViewHolder rely on.
     */
    private int layoutType;

    public ComicRankAdapter(Context context, List<JSONObject> list, int layoutType, boolean showRankNum) {
        this.context = context;
        this.list = list;
        this.showRankNum = showRankNum;
        this.layoutType = layoutType;
    }

    private OnRecycItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnRecycItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Any value other than 1 or 2 falls back to the first layout, which matches the non-2
        // branch in onBindViewHolder.
        if (layoutType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_21, null);
            holder = new ViewHolder1(view);
        } else if (layoutType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_24, null);
            holder = new ViewHolder2(view);

        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_21, null);
            holder = new ViewHolder1(view);
        }
        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        JSONObject json = list.get(position);
        String name = JsonUtil.getString(json, "bookName");
        String type = JsonUtil.getString(json, "sort");
        String intro = JsonUtil.getString(json, "content");
        String imgUrl = JsonUtil.getString(json, "iconUrlMedium");
        String imgHoriUrl = JsonUtil.getString(json, "imageUrl");
        // String concatenation turns a null result into the text "null". That keeps updateChapter
        // non-null, so the length() calls in the span code cannot throw.
        String updateChapter = "" + JsonUtil.getString(JsonUtil.getJSONObject(json, "lastChapter"), "name");
        final int comicId = JsonUtil.getInt(json, "bookId");
        JsonUtil.getInt(json, "readPV");

        if (layoutType != 2) {
            ViewHolder1 holder1 = (ViewHolder1) holder;
            // The listener is checked at bind time. Rows bound before setOnItemClickListener is
            // called get no click handler until they are bound again.
            if (mOnItemClickListener != null) {
                holder1.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(comicId);
                    }
                });
            }
            holder1.bookName.setText(name);
            SpannableString spanStr = new SpannableString("更至" + updateChapter);
            spanStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comic_blue)),
                    2, updateChapter.length() + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            holder1.bookType.setText("" + type);
            holder1.bookIntro.setText("" + intro);
            // The rank shown is position + 1, so it follows list order. The number and badge are
            // shown only when showRankNum is true.
            holder1.bookRank.setText("" + (position + 1));
            holder1.bookRank.setVisibility(showRankNum ? View.VISIBLE : View.INVISIBLE);
            holder1.countImg.setVisibility(showRankNum ? View.VISIBLE : View.INVISIBLE);
            // Positions 0 to 2 get their own badge, colour and text size 10. Every branch sets
            // both colour and size because recycled holders keep the previous row's styling.
            if (position == 0) {
                holder1.countImg.setBackgroundResource(R.drawable.comic_rank_p1);
                holder1.bookRank.setTextColor(context.getResources().getColor(R.color.comic_rank_1));
                holder1.bookRank.setTextSize(10);
            } else if (position == 1) {
                holder1.countImg.setBackgroundResource(R.drawable.comic_rank_p2);
                holder1.bookRank.setTextSize(10);
                holder1.bookRank.setTextColor(context.getResources().getColor(R.color.comic_rank_2));
            } else if (position == 2) {
                holder1.bookRank.setTextSize(10);
                holder1.countImg.setBackgroundResource(R.drawable.comic_rank_p3);
                holder1.bookRank.setTextColor(context.getResources().getColor(R.color.comic_rank_3));
            } else {
                holder1.bookRank.setTextColor(context.getResources().getColor(R.color.grey_dark6));
                holder1.bookRank.setTextSize(14);
                // From the fourth row on, the badge is hidden even when showRankNum made it
                // visible just above.
                holder1.countImg.setVisibility(View.INVISIBLE);
            }
            // The first layout loads "iconUrlMedium" with the cover options. The horizontal layout
            // instead loads "imageUrl" with the horizontal options.
            ImageLoader.getInstance().displayImage(imgUrl, holder1.imageView, ImageLoaderOptUtils.getComicCoverOpt());
        } else {
            ViewHolder2 holder2 = (ViewHolder2) holder;
            if (mOnItemClickListener != null) {
                holder2.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(comicId);
                    }
                });
            }
            holder2.bookName.setText(name);
            holder2.bookType.setText("" + type);
            holder2.introduce.setText("" + intro);
            // The span skips the two-character prefix and covers the chapter name. For a
            // four-character name it runs from index 2 to 6, colouring the whole name blue.
            SpannableString spanStr = new SpannableString("更至" + updateChapter);
            spanStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comic_blue)),
                    2, updateChapter.length() + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            holder2.lastChapter.setText(spanStr);
            ImageLoader.getInstance().displayImage(imgHoriUrl, holder2.imageView, ImageLoaderOptUtils.getComicCoverOptH());
        }


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder1 extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView bookName;
        TextView bookAuthor;
        TextView bookType;
        TextView bookIntro;
        TextView bookRank;
        ImageView countImg;

        public ViewHolder1(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.book_img);
            bookName = (TextView) itemView.findViewById(R.id.book_name);
            bookType = (TextView) itemView.findViewById(R.id.book_type);
            bookIntro = (TextView) itemView.findViewById(R.id.book_intro);
            bookRank = (TextView) itemView.findViewById(R.id.rank_count_bg);
            countImg = (ImageView) itemView.findViewById(R.id.rank_count_img);
        }
    }

    public class ViewHolder2 extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView bookName;
        TextView bookAuthor;
        TextView bookType;
        TextView introduce;
        TextView lastChapter;
        TextView clickNum;

        public ViewHolder2(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.comic_cover);
            bookName = (TextView) itemView.findViewById(R.id.book_name);
            introduce = (TextView) itemView.findViewById(R.id.book_intro);
            bookType = (TextView) itemView.findViewById(R.id.comic_type);
            lastChapter = (TextView) itemView.findViewById(R.id.comic_progress);
        }
    }
}
