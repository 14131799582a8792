/*
 * Feeds a RecyclerView a list of books stored as JSON objects, with one header row in front that
 * shows today's date and weekday. getItemViewType marks position 0 as the header type and every
 * later position as a book type. onCreateViewHolder inflates the matching layout and fills the
 * holder's view field. onBindViewHolder then either writes the date or loads the book's cover and
 * click handler. Because of the header, book rows are offset by one against displayList, and the
 * header exists only when the list is not empty.
 */
package com.solviro.reader.activity.home.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.util.DateUtils;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class HookedRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing data used both when binding and when handling clicks; the constructor keeps the
     * caller's list reference, so changes made through it must be followed by the usual
     * RecyclerView notify calls.
     */
    private List<JSONObject> displayList;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Null until setOnHookedBookClickListener is called; rows bound while it is null get no click
     * handler until they are bound again.
     */
    private HookedBookClickListener hookedBookListener;


    public HookedRecyclerAdapter(Context context, List<JSONObject> displayList) {
        mInflater = LayoutInflater.from(context);
        this.displayList = displayList;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // Only adapter position 0 is the header (type 0); every other position is a book row (type
        // 1).
        switch (position) {
            case 0:
                viewType = 0;
                break;
            default:
                viewType = 1;
                break;
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case 0:
                View layoutDef = mInflater.inflate(R.layout.activity_hooked_read_default, null);
                FirstViewHolder firstViewHolder = new FirstViewHolder(layoutDef);
                viewHolder = firstViewHolder;
                // Holders receive their child views here rather than in their constructors, so any
                // other place that creates holders must do the same lookups.
                firstViewHolder.time = (TextView) layoutDef.findViewById(R.id.hooked_default_time);
                break;
            default:
                View layout = mInflater.inflate(R.layout.activity_hooked_read_item, null);
                HookedViewHolder hookedViewHolder = new HookedViewHolder(layout);
                hookedViewHolder.hookedBookImg = (ImageView) layout.findViewById(R.id.hooked_img);
                viewHolder = hookedViewHolder;
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof HookedViewHolder) {
            // The header occupies position 0, so adapter position 3 reads displayList index 2.
            String imgUrl = JsonUtil.getString(displayList.get(position - 1), "iconUrl");
            if (StringUtil.strNotNull(imgUrl)) {
                // Relative icon paths are prefixed with the image host; values that already start
                // with http are used unchanged.
                if (!imgUrl.startsWith("http"))
                    imgUrl = "https://img.cdn.example" + imgUrl;
                // RGB_565 decodes at two bytes per pixel instead of four, trading alpha and colour
                // depth for memory.
                Picasso.get().load(imgUrl.trim()).config(Bitmap.Config.RGB_565)
                        .into(((HookedViewHolder) viewHolder).hookedBookImg);
            } else {
                ((HookedViewHolder) viewHolder).hookedBookImg.setImageResource(R.drawable.default_cover);
            }
            // The anonymous listener captures the position passed to this bind call, and the click
            // is resolved against displayList at that moment.
            if (hookedBookListener != null) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hookedBookListener.OnHookedBookClick(displayList.get(position - 1));
                    }
                });
            }
        } else if (viewHolder instanceof FirstViewHolder) {
            ((FirstViewHolder) viewHolder).time.setText(DateUtils.format(new Date(), "yyyy/MM/dd") + "/" + getWeek());
        }
    }

    /**
     * Maps Calendar.DAY_OF_WEEK for the current time in the default zone to a Chinese weekday
     * name, which the header appends after the formatted date and a slash.
     */
    public static String getWeek() {
        String weekStr = "";
        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                weekStr = "星期日";
                break;
            case Calendar.MONDAY:
                weekStr = "星期一";
                break;
            case Calendar.TUESDAY:
                weekStr = "星期二";
                break;
            case Calendar.WEDNESDAY:
                weekStr = "星期三";
                break;
            case Calendar.THURSDAY:
                weekStr = "星期四";
                break;
            case Calendar.FRIDAY:
                weekStr = "星期五";
                break;
            case Calendar.SATURDAY:
                weekStr = "星期六";
                break;
        }
        return weekStr;
    }

    @Override
    public int getItemCount() {
        // Returns 0 for an empty list, so no lone header is shown; otherwise adds one row for the
        // header, e.g. 5 books give 6 rows.
        return (displayList.size() == 0) ? displayList.size() : displayList.size() + 1;
    }

    /**
     * Holds the cover view; the field is set in onCreateViewHolder, not here.
     */
    public static class HookedViewHolder extends RecyclerView.ViewHolder {
        ImageView hookedBookImg;

        public HookedViewHolder(View view) {
            super(view);
        }
    }

    public static class FirstViewHolder extends RecyclerView.ViewHolder {
        TextView time;

        public FirstViewHolder(View view) {
            super(view);
        }
    }

    public void setOnHookedBookClickListener(HookedBookClickListener hookedBookListener) {
        this.hookedBookListener = hookedBookListener;
    }

    /**
     * Receives the JSONObject of the tapped book row, taken from displayList at position minus
     * one.
     */
    public interface HookedBookClickListener {
        public void OnHookedBookClick(JSONObject jsonObject);
    }
}
