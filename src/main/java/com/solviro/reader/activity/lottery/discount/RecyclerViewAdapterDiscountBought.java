/*
 * Backs a RecyclerView of bought discount bundles held as JSON objects, each shown as a title
 * above a grid of its books. The constructor sets showHeader and showFooter to false and nothing
 * changes them. As a result getItemCount equals the list size, every row is TYPE_NORMAL, and a
 * position indexes the list directly. fillData builds a fresh grid adapter for each row and passes
 * it an effective flag derived from the site type and the entry's endTime. Taps on a book in the
 * grid go to the OnBookClickListener, which is read at tap time.
 */
package com.solviro.reader.activity.lottery.discount;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.dic.EnumSiteType;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecyclerViewAdapterDiscountBought extends RecyclerView.Adapter {
    /**
     * The footer texts and codes are the same as in the discount adapter. With showFooter false
     * there is no footer row to display them.
     */
    private static final String STATE_LOADING_STRING = "加载中...";
    private static final String STATE_LOADED_STRING  = "没有更多啦";
    private static final String STATE_ERROR_STRING   = "点击重试";
    public static final  int    STATE_LOADING        = 5;
    public static final  int    STATE_LOADED         = 6;
    public static final  int    STATE_ERROR          = 7;
    /**
     * Read at bind time; getItemCount counts a null list as empty.
     */
    List<JSONObject> list;
    Context context;
    private       boolean             showHeader;
    private       boolean             showFooter;
    private       OnBookClickListener onBookClickListener;
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_FOOTER = 2;
    private       String                footerText  = STATE_LOADING_STRING;

    public RecyclerViewAdapterDiscountBought(Context mContext, List<JSONObject> list) {
        this.list       = list;
        this.context    = mContext;
        this.showHeader = false;
        this.showFooter = false;
    }

    public void setOnBookClickListener(OnBookClickListener onBookClickListener) {
        this.onBookClickListener = onBookClickListener;
    }

    /**
     * An unknown code keeps the old text, and the list is refreshed in every case.
     */
    public void setFooterState(int state) {
        switch (state) {
            case STATE_LOADING:
                footerText = STATE_LOADING_STRING;
                break;
            case STATE_LOADED:
                footerText = STATE_LOADED_STRING;
                break;
            case STATE_ERROR:
                footerText = STATE_ERROR_STRING;
                break;
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        // The default branch handles TYPE_NORMAL, which is the only type getItemViewType returns
        // while both flags are false.
        switch (viewType) {
            default:
                view   = LayoutInflater.from(context).inflate(R.layout.list_item_discount_bought, parent, false);
                holder = new MyViewHolder(view);
                break;
            case TYPE_HEADER:
                view   = LayoutInflater.from(context).inflate(R.layout.list_item_discount_header, parent, false);
                holder = new MyViewHolderHeader(view);
                break;
            case TYPE_FOOTER:
                view   = LayoutInflater.from(context).inflate(R.layout.list_item_discount_footer, parent, false);
                holder = new MyViewHolderFooter(view);
                break;
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MyViewHolder) {
            JSONObject jsonObject;
            // showHeader is false, so the position is used directly as the list index.
            if (showHeader) {
                jsonObject = list.get(position - 1);
            } else {
                jsonObject = list.get(position);
            }
            fillData(((MyViewHolder) holder), jsonObject);
        }
        if (holder instanceof MyViewHolderHeader) {

        }
        if (holder instanceof MyViewHolderFooter) {
            fillFooterData((MyViewHolderFooter) holder);
        }
    }

    @Override
    public int getItemCount() {
        int itemCount = 0;
        if (showHeader) {
            itemCount++;
        }
        if (showFooter) {
            itemCount++;
        }
        if (list != null) {
            itemCount += list.size();
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        int type = TYPE_FOOTER;
        if (showHeader && position == 0) {
            type = TYPE_HEADER;
        } else if (showFooter && (showHeader ? (list != null ? position == list.size() + 1 : position == 1) : (list != null ? position == list.size() : position == 0))) {
            type = TYPE_FOOTER;
        } else {
            type = TYPE_NORMAL;
        }
        return type;
    }

    private void fillFooterData(MyViewHolderFooter holder) {
        holder.textView.setText(footerText);
    }

    private void fillData(MyViewHolder holder, JSONObject jsonObject) {
        final String name = JsonUtil.getString(jsonObject, "name");
        // endTime is read from the entry itself, not from a balePrice object.
        long endTime = JsonUtil.getLong(jsonObject, "endTime");

        holder.textView_name.setText(name);

        JSONArray jsonArrayBooks = JsonUtil.getJSONArray(jsonObject, "bookList");
        List<JSONObject> books = new ArrayList<>();
        if (jsonArrayBooks != null) {
            for (int i = 0; i < jsonArrayBooks.length(); i++) {
                JSONObject jsonObjectBook = JsonUtil.getJSONObject(jsonArrayBooks, i);
                books.add(jsonObjectBook);
            }
        }

        // effective stays false unless the site type is RUO_CHU and endTime is negative. For
        // example, endTime -1 gives true, while 0 or any larger value gives false.
        boolean effective = false;
        if (EnumSiteType.RUO_CHU == Constants.SITE_TYPE) {
            if (endTime >= 0) {
                effective = false;
            } else {
                effective = true;
            }
        }
        // A new grid adapter is built per bind, so a recycled row shows only this entry's books
        // and this entry's flag.
        final GridViewAdapterDiscountBought adapterDiscount = new GridViewAdapterDiscountBought(context, books, effective);
        holder.gridView.setAdapter(adapterDiscount);

        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast requires the grid adapter's getItem to return the book JSON objects it
                // was given.
                JSONObject jsonObject1 = (JSONObject) adapterDiscount.getItem(position);
                if (onBookClickListener != null) {
                    onBookClickListener.onBookClick(JsonUtil.getInt(jsonObject1, "id"));
                }
            }
        });
    }

    /**
     * Holds the title and the book grid; the views are looked up once per holder.
     */
    private static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textView_name;
        GridView gridView;

        public MyViewHolder(View itemView) {
            super(itemView);
            textView_name = (TextView) itemView.findViewById(R.id.textView_discount_title);
            gridView = (GridView) itemView.findViewById(R.id.gridView_discount);
        }
    }

    private static class MyViewHolderHeader extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView_detail;

        public MyViewHolderHeader(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView_discount_header);
            textView_detail = (TextView) itemView.findViewById(R.id.textView_discount_header_detail);
        }
    }

    private static class MyViewHolderFooter extends RecyclerView.ViewHolder {
        TextView textView;

        public MyViewHolderFooter(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text_view);
        }
    }

    /**
     * Receives the id field of the tapped book.
     */
    public interface OnBookClickListener {
        void onBookClick(int id);
    }
}
