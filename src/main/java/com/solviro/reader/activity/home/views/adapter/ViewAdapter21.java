/*
 * Lists comics one per row from raw JSON objects rather than parsed Book objects. Each row shows
 * cover, name, type, introduction and the latest chapter, with the chapter name coloured after a
 * fixed prefix. The constructor and setData fill the list through
 * BookUtils.ParseObjectListFromJsonArray, and onBindViewHolder reads each field by key with
 * JsonUtil. Binding stores the comic's numeric id as the item view's tag. The click handler reads
 * that id back and passes it to onComicViewItemClick, so the listener receives an id instead of an
 * object.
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

/**
 * 漫画列表布局
 *
 */
public class ViewAdapter21 extends DelegateAdapter.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private BaseShelf baseShelf;
    private OnShelfViewClickListener onShelfViewClickListener;
    /**
     * Held as JSON so that binding reads only the keys it needs. setData clears and refills this
     * same list.
     */
    private List<JSONObject> bookList;
    @Override
    public LayoutHelper onCreateLayoutHelper() {
        LinearLayoutHelper linearLayoutHelper = new LinearLayoutHelper();
        linearLayoutHelper.setDividerHeight(1);
        return  linearLayoutHelper;
    }

    public ViewAdapter21(Context context, BaseShelf baseShelf, OnShelfViewClickListener onShelfViewClickListener) {
        this.context = context;
        this.baseShelf = baseShelf;
        this.onShelfViewClickListener = onShelfViewClickListener;
        this.bookList = BookUtils.ParseObjectListFromJsonArray(baseShelf);

    }


    public void setData(BaseShelf baseShelf) {
        this.baseShelf = baseShelf;
        // Emptied before refilling. A null parse result leaves zero rows.
        bookList.clear();
        List<JSONObject> bookListTmp =  BookUtils.ParseObjectListFromJsonArray(baseShelf);
        if(bookListTmp!=null)
            bookList.addAll(bookListTmp);

        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.layout_21, parent, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the boxed int set during bind, so this cast matches it. The value
                // reflects the most recent bind of this view.
                if(onShelfViewClickListener!=null)  onShelfViewClickListener.onComicViewItemClick((Integer)view.getTag());
            }
        });
        return new ViewHolder1(view);
    }

    @Override
    public int getItemViewType(int position){
        // One fixed type is used for every row in this section.
        return 211;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final JSONObject comic = bookList.get(position);
        // A null entry is skipped without binding.
        if(comic==null) return;
        final String name = JsonUtil.getString(comic, "bookName");
        final String type = JsonUtil.getString(comic, "sort");
        final String intro = JsonUtil.getString(comic, "content");
        final String imgUrl = JsonUtil.getString(comic, "iconUrlMedium");

        // The latest chapter is a nested object under lastChapter, and only its name key is used.
        JSONObject lastChapter = JsonUtil.getJSONObject(comic, "lastChapter");
        String updateChapter=JsonUtil.getString(lastChapter,"name");

        // This is the length of the coloured part, and it is zero when there is no chapter name.
        int len = updateChapter!=null?updateChapter.length():0;



        final int comicId = JsonUtil.getInt(comic, "bookId");

        ViewHolder1 holder1 = (ViewHolder1) holder;
        // Autoboxing stores the id as an Integer, which is what the click handler casts back to.
        holder1.itemView.setTag(comicId);

        holder1.bookName.setText(name);

        // colour the chapter name after the two-character prefix
        SpannableString spanStr = new SpannableString("更至"+(updateChapter!=null?updateChapter:""));
        // The span runs from index 2 up to, but not including, len+2. Example: a name "Ch 12"
        // gives len 5, a text length of 7 and a span [2,7). With no name, len is 0 and the span
        // [2,2) is empty.
        spanStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comic_blue)), 2,  len+2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        holder1.bookAuthor.setText(spanStr);
        holder1.introduce.setText(intro);
        holder1.bookType.setText(type);
        // Uses the comic-cover image options rather than the book-cover ones.
        ImageLoader.getInstance().displayImage(imgUrl, holder1.imageView , ImageLoaderOptUtils.getComicCoverOpt());
    }

    @Override
    public int getItemCount() {
        // Returns zero when the constructor's parse returned null.
        return bookList ==null ? 0 : bookList.size();
    }

    private class ViewHolder1  extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView bookName;
        TextView bookAuthor;
        TextView introduce;
        TextView bookType;

        View divider;

        public ViewHolder1(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.book_img);
            bookName = (TextView) itemView.findViewById(R.id.book_name);
            bookAuthor = (TextView) itemView.findViewById(R.id.book_author);
            introduce = (TextView) itemView.findViewById(R.id.book_intro);
            bookType = (TextView)itemView.findViewById(R.id.book_type);

            divider = itemView.findViewById(R.id.layout_divider);
        }
    }
}
