/*
 * Backs a RecyclerView of discount bundles held as JSON objects. Position 0 is a header row, each
 * list entry gets one row, and a footer row at the end shows a status text. getItemCount and
 * getItemViewType decide which kind of row sits at each position, and onCreateViewHolder inflates
 * the matching holder. onBindViewHolder removes the one-row header offset and hands the entry to
 * fillData or fillDataSingle. An entry whose bookList has at most one book gets the single layout
 * with a cover image; any other entry gets a grid of books. Clicks go to listener fields that are
 * read when the click happens, so the setters can be called after binding.
 */
package com.solviro.reader.activity.lottery.discount;

import android.app.Activity;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.util.DateUtils;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecyclerViewAdapterDiscount extends RecyclerView.Adapter {
    /**
     * Footer texts chosen by setFooterState. footerText starts as the loading text, so a new
     * footer shows it before any state is set.
     */
    private static final String STATE_LOADING_STRING = "加载中...";
    private static final String STATE_LOADED_STRING  = "没有更多啦";
    private static final String STATE_ERROR_STRING   = "点击重试";
    /**
     * Codes accepted by setFooterState; any other value leaves footerText as it was.
     */
    public static final  int    STATE_LOADING        = 5;
    public static final  int    STATE_LOADED         = 6;
    public static final  int    STATE_ERROR          = 7;
    /**
     * Bundle entries, read at bind time, so the caller must notify the adapter after changing
     * them. getItemCount and getItemViewType treat a null list as empty.
     */
    List<JSONObject> list;
    Activity context;
    /**
     * The constructor sets both flags to true and there is no setter. This adapter therefore
     * always has a header at position 0 and a footer after the last entry.
     */
    private       boolean               showHeader;
    private       boolean               showFooter;
    /**
     * Header view that is wrapped as-is instead of inflated; it is used only when showWebHeader is
     * true.
     */
    private       View                  headerViewWeb;
    private       OnBookClickListener   onBookClickListener;
    private       OnBuyClickListener    onBuyClickListener;
    private       OnClickDetailListener onClickDetailListener;
    private       OnClickCouponListener onClickCouponListener;
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_FOOTER = 2;
    public static final int TYPE_SINGLE = 3;
    private       String                footerText  = STATE_LOADING_STRING;
    private       boolean               showWebHeader = false;

    public RecyclerViewAdapterDiscount(Activity mContext, List<JSONObject> list, boolean mShowWebHeader) {
        this.list       = list;
        this.context    = mContext;
        this.showHeader = true;
        this.showFooter = true;
        this.showWebHeader = mShowWebHeader;
    }

    public void setOnBookClickListener(OnBookClickListener onBookClickListener) {
        this.onBookClickListener = onBookClickListener;
    }

    public void setOnBuyClickListener(OnBuyClickListener onBuyClickListener) {
        this.onBuyClickListener = onBuyClickListener;
    }

    public void setOnClickDetailListener(OnClickDetailListener onClickDetailListener) {
        this.onClickDetailListener = onClickDetailListener;
    }

    public void setOnClickCouponListener(OnClickCouponListener onClickCouponListener) {
        this.onClickCouponListener = onClickCouponListener;
    }

    /**
     * When the web header is enabled, this must be called before the header row is first created,
     * because onCreateViewHolder wraps whatever this field holds at that moment.
     */
    public void setHeaderViewWeb(View headerViewWeb) {
        this.headerViewWeb = headerViewWeb;
    }

    /**
     * Maps a state code to the footer text and then refreshes the whole list. An unknown code
     * still triggers the refresh but keeps the previous text.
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
            default:
                break;
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        // The default branch covers TYPE_NORMAL and any unknown type. Java matches case labels no
        // matter where default is written.
        switch (viewType) {
            default:
                view   = LayoutInflater.from(context).inflate(R.layout.list_item_discount, parent, false);
                holder = new MyViewHolder(view);
                break;
            case TYPE_SINGLE:
                view   = LayoutInflater.from(context).inflate(R.layout.list_item_discount_single, parent, false);
                holder = new MyViewHolderSingle(view);
                break;
            case TYPE_HEADER:
                // No layout is inflated for the web header; the view from setHeaderViewWeb becomes
                // the holder's item view.
                if (showWebHeader) {
                    holder = new MyViewHolderHeaderWeb(headerViewWeb);
                } else {
                    view   = LayoutInflater.from(context).inflate(R.layout.list_item_discount_header, parent, false);
                    holder = new MyViewHolderHeader(view);
                }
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
        // The holder classes are unrelated, so at most one instanceof branch runs. With a header
        // at position 0 the entry index is the position minus one, e.g. position 1 binds
        // list.get(0).
        if (holder instanceof MyViewHolder) {
            JSONObject jsonObject;
            if (showHeader) {
                jsonObject = list.get(position - 1);
            } else {
                jsonObject = list.get(position);
            }
            fillData(((MyViewHolder) holder), jsonObject);
        }
        if (holder instanceof MyViewHolderSingle) {
            JSONObject jsonObject;
            if (showHeader) {
                jsonObject = list.get(position - 1);
            } else {
                jsonObject = list.get(position);
            }
            fillDataSingle(((MyViewHolderSingle) holder), jsonObject);
        }
        // Header click listeners are created again on every bind. Each one checks its listener
        // field at click time, so a listener set later still receives the click.
        if (holder instanceof MyViewHolderHeader) {
            ((MyViewHolderHeader) holder).textView_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickDetailListener != null) {
                        onClickDetailListener.onDetailClick();
                    }
                }
            });
            ((MyViewHolderHeader) holder).imageView_coupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickCouponListener != null) {
                        onClickCouponListener.onCouponClick();
                    }
                }
            });
        }
        if (holder instanceof MyViewHolderHeaderWeb) {
            ((MyViewHolderHeaderWeb) holder).imageView_coupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickCouponListener != null) {
                        onClickCouponListener.onCouponClick();
                    }
                }
            });
        }
        if (holder instanceof MyViewHolderFooter) {
            fillFooterData((MyViewHolderFooter) holder);
        }
    }

    @Override
    public int getItemCount() {
        // The header and the footer add one each, and a null list adds nothing. With both flags on
        // and 3 entries the count is 5.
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
        // Starts as TYPE_FOOTER, but every branch below assigns its own type.
        int type = TYPE_FOOTER;
        if (showHeader && position == 0) {
            type = TYPE_HEADER;
        } else if (showFooter && (showHeader ? (list != null ? position == list.size() + 1 : position == 1) : (list != null ? position == list.size() : position == 0))) {
            type = TYPE_FOOTER;
        } else {
            if (list != null) {
                // Removes the header offset; position 0 only reaches this line when there is no
                // header.
                int realPosition = showHeader && position > 0 ? position -1 : position;
                JSONObject jsonObject = list.get(realPosition);
                if (jsonObject != null) {
                    JSONArray jsonArray = JsonUtil.getJSONArray(jsonObject, "bookList");
                    // A bookList with zero or one book selects the single layout. A missing
                    // bookList (null) falls through to TYPE_NORMAL.
                    if (jsonArray != null && jsonArray.length() <= 1) {
                        type = TYPE_SINGLE;
                        return type;
                    }
                }
            }
            type = TYPE_NORMAL;
        }
        return type;
    }

    private void fillFooterData(MyViewHolderFooter holder) {
        holder.textView.setText(footerText);
    }

    /**
     * Fills a multi-book row. Title, activity period, prices, description and the buy button come
     * from the entry and its balePrice object, and the books fill a grid whose item clicks report
     * the book id.
     */
    private void fillData(MyViewHolder holder, JSONObject jsonObject) {
        boolean bought = JsonUtil.getBoolean(jsonObject, "bought");
        JSONObject balePrice = JsonUtil.getJSONObject(jsonObject, "balePrice");
        final String name = JsonUtil.getString(jsonObject, "name");
        String priceNew = JsonUtil.getString(balePrice, "price");
        String priceOld = JsonUtil.getString(jsonObject, "originalPrice");
        String introduce = JsonUtil.getString(jsonObject, "description");
        String effectiveDate = JsonUtil.getString(balePrice, "effectiveDate");
        long beginTime = JsonUtil.getLong(balePrice, "beginTime");
        long endTime = JsonUtil.getLong(balePrice, "endTime");
        // new Date reads beginTime and endTime as milliseconds since the epoch;
        // DateUtils.getDateMM_dd then formats them for the period text.
        String s_startTime = DateUtils.getDateMM_dd(new Date(beginTime));
        String s_endTime = DateUtils.getDateMM_dd(new Date(endTime));

        holder.textView_name.setText(name);
        holder.textView_time.setText(String.format("活动时间：%s至%s", s_startTime, s_endTime));
        holder.textView_priceNew.setText(priceNew);
        holder.textView_priceOld.setText(String.format("原价 ¥ %s", priceOld));
        // setFlags replaces every paint flag with strike-through, which also clears anti-aliasing,
        // so the next line turns it back on.
        holder.textView_priceOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.textView_priceOld.getPaint().setAntiAlias(true);
        holder.textView_introduce.setText(introduce);

        if (bought) {
            holder.textView_buy.setText("已购买");
        } else {
            holder.textView_buy.setText("立即抢购");
        }

        // Copies the JSONArray into a list for the grid adapter; a missing bookList gives an empty
        // grid.
        JSONArray jsonArrayBooks = JsonUtil.getJSONArray(jsonObject, "bookList");
        List<JSONObject> books = new ArrayList<>();
        if (jsonArrayBooks != null) {
            for (int i = 0; i < jsonArrayBooks.length(); i++) {
                JSONObject jsonObjectBook = JsonUtil.getJSONObject(jsonArrayBooks, i);
                books.add(jsonObjectBook);
            }
        }

        // A new grid adapter is built on each bind, so a recycled row shows only this entry's
        // books.
        final GridViewAdapterDiscount adapterDiscount = new GridViewAdapterDiscount(context, books);
        holder.gridView.setAdapter(adapterDiscount);

        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is cast to JSONObject, so the grid adapter's getItem must return the
                // book objects it was given; the book's id field is reported.
                JSONObject jsonObject1 = (JSONObject) adapterDiscount.getItem(position);
                if (onBookClickListener != null) {
                    onBookClickListener.onBookClick(JsonUtil.getInt(jsonObject1, "id"));
                }
            }
        });

        // A bought bundle gets a disabled button. The click listener below is still attached, but
        // a disabled view does not deliver clicks.
        if (bought) {
            holder.textView_buy.setEnabled(false);
        } else {
            holder.textView_buy.setEnabled(true);
        }
        holder.textView_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBuyClickListener != null) {
                    // The callback receives the entry's id and the balePrice id as separate
                    // arguments. Here effectiveDate is read as a string and converted with
                    // StringUtil.str2Int.
                    onBuyClickListener.onClickBuy(name, priceNew, bought, JsonUtil.getInt(jsonObject, "id"), JsonUtil.getInt(balePrice, "id"), StringUtil.str2Int(effectiveDate));
                }
            }
        });
    }

    /**
     * Fills a one-book row the way fillData does, but shows the first book's cover instead of a
     * grid and adds a validity label built from balePrice.effectiveDate.
     */
    private void fillDataSingle(MyViewHolderSingle holder, JSONObject jsonObject) {
        boolean bought = JsonUtil.getBoolean(jsonObject, "bought");
        JSONObject balePrice = JsonUtil.getJSONObject(jsonObject, "balePrice");
        final String name = JsonUtil.getString(jsonObject, "name");
        String priceNew = JsonUtil.getString(balePrice, "price");
        String priceOld = JsonUtil.getString(jsonObject, "originalPrice");
        int effectiveDate = JsonUtil.getInt(balePrice, "effectiveDate");
        long beginTime = JsonUtil.getLong(balePrice, "beginTime");
        long endTime = JsonUtil.getLong(balePrice, "endTime");
        String s_startTime = DateUtils.getDateMM_dd(new Date(beginTime));
        String s_endTime = DateUtils.getDateMM_dd(new Date(endTime));

        holder.textView_name.setText(name);
        holder.textView_time.setText(String.format("活动时间：%s至%s", s_startTime, s_endTime));
        holder.textView_priceNew.setText(priceNew);
        holder.textView_priceOld.setText(String.format("原价 ¥ %s", priceOld));
        holder.textView_priceOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.textView_priceOld.getPaint().setAntiAlias(true);
        // 有效天数达到 30000 及以上视为永久
        String limit;
        if (effectiveDate >= 30000) {
            limit = "永久免费";
        } else {
            limit = "限时：" + effectiveDate + "天";
        }
        holder.textView_limit.setText(limit);

        if (bought) {
            holder.textView_buy.setText("已购买");
        } else {
            holder.textView_buy.setText("立即抢购");
        }

        JSONArray jsonArrayBooks = JsonUtil.getJSONArray(jsonObject, "bookList");
        // Only the book at index 0 is used. The cover image and its click handler are set only
        // when bookList exists.
        if (jsonArrayBooks != null) {
            final JSONObject jsonObjectBook = JsonUtil.getJSONObject(jsonArrayBooks, 0);
            holder.imageView_cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onBookClickListener != null) {
                        onBookClickListener.onBookClick(JsonUtil.getInt(jsonObjectBook, "id"));
                    }

                }
            });
            String cover = JsonUtil.getString(jsonObjectBook, "cover");
            // A relative cover path is prefixed with the image host, and a value already starting
            // with http is used unchanged.
            if (cover != null && !cover.startsWith("http")) {
                cover = "https://img.reader-cdn.example" + cover;
            }
            ImageLoader.getInstance().displayImage(cover, holder.imageView_cover);
        }

        if (bought) {
            holder.textView_buy.setEnabled(false);
        } else {
            holder.textView_buy.setEnabled(true);
        }
        holder.textView_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBuyClickListener != null) {
                    onBuyClickListener.onClickBuy(name, priceNew, bought, JsonUtil.getInt(jsonObject, "id"), JsonUtil.getInt(balePrice, "id"), effectiveDate);
                }
            }
        });
    }

    /**
     * Holder for the grid layout. Its views are looked up once, when the holder is created, and
     * reused on every bind.
     */
    private static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textView_name;
        TextView textView_time;
        TextView textView_priceNew;
        TextView textView_priceOld;
        TextView textView_introduce;
        TextView textView_buy;
        GridView gridView;

        public MyViewHolder(View itemView) {
            super(itemView);
            textView_name = (TextView) itemView.findViewById(R.id.textView_discount_title);
            textView_time = (TextView) itemView.findViewById(R.id.textView_discount_time);
            textView_priceNew = (TextView) itemView.findViewById(R.id.textView_discount_price_new);
            textView_priceOld = (TextView) itemView.findViewById(R.id.textView_discount_price_old);
            textView_introduce = (TextView) itemView.findViewById(R.id.textView_discount_introduce);
            textView_buy = (TextView) itemView.findViewById(R.id.button_discount_buy);
            gridView = (GridView) itemView.findViewById(R.id.gridView_discount);
        }
    }

    private static class MyViewHolderSingle extends RecyclerView.ViewHolder {
        TextView textView_name;
        TextView textView_time;
        TextView textView_priceNew;
        TextView textView_priceOld;
        TextView textView_limit;
        TextView textView_buy;
        ImageView imageView_cover;

        public MyViewHolderSingle(View itemView) {
            super(itemView);
            textView_name = (TextView) itemView.findViewById(R.id.textView_discount_title);
            textView_time = (TextView) itemView.findViewById(R.id.textView_discount_time);
            textView_priceNew = (TextView) itemView.findViewById(R.id.textView_discount_price_new);
            textView_priceOld = (TextView) itemView.findViewById(R.id.textView_discount_price_old);
            textView_limit = (TextView) itemView.findViewById(R.id.textView_discount_limit);
            textView_buy = (TextView) itemView.findViewById(R.id.button_discount_buy);
            imageView_cover = (ImageView) itemView.findViewById(R.id.img_book_cover);
        }
    }

    private static class MyViewHolderHeader extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView_detail;
        ImageView imageView_coupon;

        public MyViewHolderHeader(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView_discount_header);
            textView_detail = (TextView) itemView.findViewById(R.id.textView_discount_header_detail);
            imageView_coupon = (ImageView) itemView.findViewById(R.id.imageView_discount_header_coupon);
        }
    }

    /**
     * Looks up its views inside the view given to setHeaderViewWeb, so that view must contain
     * these ids.
     */
    private static class MyViewHolderHeaderWeb extends RecyclerView.ViewHolder {
        WebView webView;
        ImageView imageView_coupon;

        public MyViewHolderHeaderWeb(View itemView) {
            super(itemView);
            webView = (WebView) itemView.findViewById(R.id.webView_discount);
            imageView_coupon = (ImageView) itemView.findViewById(R.id.imageView_discount_header_coupon);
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

    /**
     * Argument order matters: id is the bundle entry's id, and balePriceId is the id of its
     * balePrice object.
     */
    public interface OnBuyClickListener {
        void onClickBuy(String name, String priceNew, boolean bought, int id, int balePriceId, int effectiveDate);
    }

    /**
     * Fired only from the detail text of the inflated header; the web header has no detail view.
     */
    public interface OnClickDetailListener {
        void onDetailClick();
    }

    public interface OnClickCouponListener {
        void onCouponClick();
    }
}
