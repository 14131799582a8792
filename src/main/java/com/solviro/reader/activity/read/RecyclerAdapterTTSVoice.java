/*
 * Lists text-to-speech voices as a RecyclerView. The row whose voice id equals selected is drawn
 * in the selected colour, and every other row in the unselected colour. A tap only reports the
 * voice to the listener, and the caller changes selected and refreshes the list.
 */
package com.solviro.reader.activity.read;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solviro.reader.R;

import java.util.List;

public class RecyclerAdapterTTSVoice extends RecyclerView.Adapter {

    public interface OnTTSVoiceChangedListener {
        public void onTTSVoiceChanged(EnumTTSVoice voice);
    }

    private List<EnumTTSVoice> list;
    private Context context;
    private OnTTSVoiceChangedListener onTTSVoiceChangedListener;

    private int colorSelected = Color.BLUE;
    private int colorUnSelected = Color.LTGRAY;
    /**
     * Compared against EnumTTSVoice.getId(), not the row position. By default the voice with id 0
     * is highlighted.
     */
    private int selected = 0;

    public RecyclerAdapterTTSVoice(Context context, List<EnumTTSVoice> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * The value only takes effect when rows are bound again, so visible rows keep their colours
     * until the adapter is notified of a change.
     */
    public void setSelected(int selected) {
        this.selected = selected;
    }

    public void setColorSelected(int colorSelected) {
        this.colorSelected = colorSelected;
    }

    public void setColorUnSelected(int colorUnSelected) {
        this.colorUnSelected = colorUnSelected;
    }

    public void setOnTTSVoiceChangedListener(OnTTSVoiceChangedListener onTTSVoiceChangedListener) {
        this.onTTSVoiceChangedListener = onTTSVoiceChangedListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_tts_voice, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final EnumTTSVoice voice = list.get(position);
        TextView textView_name = ((ViewHolder)holder).textView_name;
        textView_name.setText(voice.getName());
        // For example, with selected 2 the voice whose id is 2 gets colorSelected (blue by
        // default) and all others get light grey.
        if(voice.getId() == selected) {
            textView_name.setTextColor(colorSelected);
        }
        else {
            textView_name.setTextColor(colorUnSelected);
        }
        // The listener is set again on every bind, so a recycled row always reports the voice for
        // its current position. When no listener is set, taps do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onTTSVoiceChangedListener!=null) {
                    onTTSVoiceChangedListener.onTTSVoiceChanged(voice);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows instead of throwing.
        return list==null ? 0 : list.size();
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textView_name;
        public ViewHolder(View itemView) {
            super(itemView);
            textView_name = (TextView) itemView.findViewById(R.id.textView_tts_name);
        }
    }

}
