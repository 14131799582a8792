/*
 * Lists books from JSON objects as rows in a vlayout linear section separated by 1 px dividers.
 * The constructor and setData copy the given objects into the adapter's own list. onBindViewHolder
 * reads fields by key, sets each row's text and cover image, and stores the book id as the row's
 * tag. The click listener attached at creation reads that tag, so a row reports whichever book it
 * was last bound to.
 */
package com.solviro.reader.activity.home.views.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.solviro.reader.R;
import com.solviro.reader.activity.home.views.OnMonthlyShelfViewClickListener;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @desc 多列
 */
public class ViewAdapter9 extends DelegateAdapter.Adapter<RecyclerView.ViewHolder> {


    private Context context;
    private OnMonthlyShelfViewClickListener listener;
    /**
     * The adapter's own list; removing or adding items in the caller's list has no effect until
     * setData is called again.
     */
    List<JSONObject> list = new ArrayList<>();

    public ViewAdapter9(Context context, List<JSONObject> list, OnMonthlyShelfViewClickListener listener) {
        this.context = context;
        // Copies the elements; the list passed in must not be null, since addAll would throw.
        this.list.addAll(list);
        this.listener = listener;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {

        LinearLayoutHelper linearLayoutHelper = new LinearLayoutHelper();
        linearLayoutHelper.setDividerHeight(1);//dividerHeight是以px为单位的int值
        return linearLayoutHelper;

    }

    /**
     * Replaces all rows with the new list's elements and redraws everything. The argument must be
     * non-null.
     */
    public void setData(List<JSONObject> list){
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_two_column_item, parent, false);
        // One listener per created view. It reads the tag at click time instead of capturing a
        // position, so it follows the view through recycling.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    // The cast matches the boxed id stored by setTag in onBindViewHolder.
                    Integer bookId = (Integer) view.getTag();
                    listener.onBookViewItemClick(bookId);
                }
            }
        });
        return new ViewHolder1(view);
    }

    @Override
    public int getItemViewType(int position) {
        return 9;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JSONObject bookJson = list.get(position);
        // A null entry leaves the holder showing whatever it was last bound to.
        if(bookJson != null){
            ViewHolder1 holder1 = (ViewHolder1) holder;
            // The book id tag is what the click handler passes to the listener.
            holder1.itemView.setTag(JsonUtil.getInt(bookJson,"bookId"));
            holder1.bookName.setText(JsonUtil.getString(bookJson, "name"));
            holder1.bookAuthor.setText(JsonUtil.getString(bookJson, "author"));
            holder1.introduce.setText(JsonUtil.getString(bookJson, "firstSummary"));
            String str = JsonUtil.getString(bookJson, "type");
            // The genre label appears only when "type" is non-empty. Otherwise it is blanked and
            // removed, so recycled rows do not keep another book's label.
            if(StringUtil.strNotNull(str)){
                holder1.sort.setText(str);
                holder1.sort.setVisibility(View.VISIBLE);
            }else{
                holder1.sort.setText("");
                holder1.sort.setVisibility(View.GONE);
            }
            String iconUrl = JsonUtil.getString(bookJson, "iconUrlSmall");
            // Relative cover paths get IMG_SERVER_DOMAIN prefixed. For example, "/cover/1.jpg"
            // becomes the domain followed by that path, while values starting with "http" pass
            // through unchanged. An empty value reaches the loader as is.
            if(StringUtil.strNotNull(iconUrl) && !iconUrl.startsWith("http")){
                iconUrl  = Constants.IMG_SERVER_DOMAIN+iconUrl;
            }
            // universal-image-loader loads the cover into the row's ImageView using the shared
            // book-cover options.
            ImageLoader.getInstance().displayImage(iconUrl, holder1.imageView, ImageLoaderOptUtils.getBookCoverOpt());
        }
    }

    @Override
    public int getItemCount() {
        // Returns zero when the list is absent, otherwise one row per JSON object.
        return list == null ? 0 : list.size();
    }

    private class ViewHolder1 extends RecyclerView.ViewHolder{
        ImageView imageView;
        TextView bookName;
        TextView bookAuthor;
        TextView introduce;
        TextView sort;
        View divider;

        public ViewHolder1(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.book_img);
            bookName = (TextView)itemView.findViewById(R.id.book_name);
            bookAuthor=(TextView) itemView.findViewById(R.id.author);
            introduce=(TextView) itemView.findViewById(R.id.introduce);
            sort=(TextView) itemView.findViewById(R.id.sort);
            divider = itemView.findViewById(R.id.layout_divider);
        }
    }

}
