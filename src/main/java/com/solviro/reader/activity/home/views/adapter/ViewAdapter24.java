/*
 * Lists shelf books one per row in a vlayout linear section, each row showing a wide image, name,
 * category, introduction and a latest-chapter line. Data flows as in the grid sections: the
 * constructor or setData fills bookList, onBindViewHolder copies fields from each JSON entry into
 * the row and stores the bookId as the view's tag, and a click hands that tag to the
 * OnShelfViewClickListener. The chapter line is a SpannableString in which only the chapter name
 * is colored, leaving the two-character prefix in the default color.
 */
package com.solviro.reader.activity.home.views.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.solviro.reader.R;
import com.solviro.reader.activity.home.BookUtils;
import com.solviro.reader.activity.home.views.OnShelfViewClickListener;
import com.solviro.reader.util.BaseShelf;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.JsonUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class ViewAdapter24 extends DelegateAdapter.Adapter<RecyclerView.ViewHolder> {


    private Context context;
    private BaseShelf baseShelf;
    private List<JSONObject> bookList;
    private OnShelfViewClickListener onShelfViewClickListener;


    @Override
    public LayoutHelper onCreateLayoutHelper() {
        LinearLayoutHelper linearLayoutHelper = new LinearLayoutHelper();
        // Rows are separated by a divider of height 1.
        linearLayoutHelper.setDividerHeight(1);
        return linearLayoutHelper;
    }

    public ViewAdapter24(Context context, BaseShelf baseShelf, OnShelfViewClickListener onShelfViewClickListener) {
        this.context = context;
        this.baseShelf = baseShelf;
        this.onShelfViewClickListener = onShelfViewClickListener;
        // Parsed once; setData later clears and refills this same list.
        bookList = BookUtils.ParseObjectListFromJsonArray(baseShelf);
    }


    /**
     * Replaces the rows in place and rebinds everything; a null parse result leaves the list
     * empty.
     */
    public void setData(BaseShelf baseShelf) {
        this.baseShelf = baseShelf;
        bookList.clear();
        List<JSONObject> comicList = BookUtils.ParseObjectListFromJsonArray(baseShelf);
        if (comicList != null) {
            bookList.addAll(comicList);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.layout_24, parent, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onShelfViewClickListener != null) {
                    // Reads the Integer bookId stored on the row during binding.
                    onShelfViewClickListener.onComicViewItemClick((Integer) view.getTag());
                }
            }
        });
        return new ViewHolder1(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports 24, so all rows share one holder type.
        return 24;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JSONObject comic = bookList.get(position);
        if (comic != null) {
            String name = JsonUtil.getString(comic, "bookName");
            // This row uses different JSON keys from the grid cells: "sort" for the category,
            // "content" for the introduction and "imageUrl" for the wide image instead of
            // "iconUrlMedium".
            String type = JsonUtil.getString(comic, "sort");
            String intro = JsonUtil.getString(comic, "content");
            String imgHoriUrl = JsonUtil.getString(comic, "imageUrl");
            String author = JsonUtil.getString(comic, "authorName");
            String updateChapter = JsonUtil.getString(JsonUtil.getJSONObject(comic, "lastChapter"), "name");
            int comicId = JsonUtil.getInt(comic, "bookId");

            ViewHolder1 holder1 = (ViewHolder1) holder;
            holder1.itemView.setTag(comicId);
            holder1.bookName.setText(name);
            holder1.introduce.setText(intro);
            holder1.bookType.setText(type);
            // The prefix is two characters, so the chapter name always starts at index 2.
            SpannableString spanStr = new SpannableString("更至" + updateChapter);
            int length = 0;
            // A null chapter name keeps length 0, giving the empty range 2 to 2 so setSpan has
            // valid bounds.
            if (updateChapter != null) {
                length = updateChapter.length();
            }
            // Example: chapter "Ch 12" gives text of length 7 and a span over indices 2 to 7,
            // coloring exactly the chapter name; INCLUSIVE_EXCLUSIVE lets text inserted at the
            // start of the range inherit the color, but not text inserted at its end.
            spanStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comic_blue)), 2, 2 + length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder1.lastChapter.setText(spanStr);
            // Uses the wide-cover display options, matching the horizontal image URL.
            ImageLoader.getInstance().displayImage(imgHoriUrl, holder1.imageView, ImageLoaderOptUtils.getComicCoverOptH());
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return bookList == null ? 0 : bookList.size();
    }

    private class ViewHolder1 extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView bookName;
        TextView introduce;
        TextView clickNum;
        TextView bookAuthor;
        TextView lastChapter;
        TextView bookType;

        public ViewHolder1(View itemView) {
            super(itemView);
            // Only the five views used during binding are looked up; each lookup happens once per
            // holder.
            imageView = (ImageView) itemView.findViewById(R.id.comic_cover);
            bookName = (TextView) itemView.findViewById(R.id.book_name);
            introduce = (TextView) itemView.findViewById(R.id.book_intro);
            bookType = (TextView) itemView.findViewById(R.id.comic_type);
            lastChapter = (TextView) itemView.findViewById(R.id.comic_progress);
        }
    }
}
