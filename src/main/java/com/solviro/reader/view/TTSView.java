/*
 * Text-to-speech settings panel with a speed SeekBar, horizontal online and offline voice lists
 * and a quit button, all found by id once the panel has been inflated from XML. The host fills the
 * lists with initOnlineTTSVoice and initOfflineTTSVoice, then drives selection and colours through
 * the setters, which skip a list whose adapter does not exist yet. User actions go back through
 * ITTSViewListener: quit taps, the speed when the thumb is released, and voices picked in either
 * list.
 */
package com.solviro.reader.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.solviro.reader.R;
import com.solviro.reader.activity.read.EnumTTSVoice;
import com.solviro.reader.activity.read.RecyclerAdapterTTSVoice;

import java.util.List;

public class TTSView extends LinearLayout
        implements View.OnClickListener
        , SeekBar.OnSeekBarChangeListener
        , RecyclerAdapterTTSVoice.OnTTSVoiceChangedListener {

    /**
     * 离线语音列表
     */
    private RecyclerView recyclerView_offline;
    /**
     * 在线语音列表
     */
    private RecyclerView recyclerView_online;
    /**
     * 语速
     */
    private SeekBar seekBar;
    /**
     * 退出
     */
    private View quit;
    /**
     * Optional; every callback checks it for null, so events are dropped until it is set.
     */
    private ITTSViewListener iTTSViewListener;

    public TTSView(Context context) {
        super(context);
    }

    public TTSView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TTSView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setITTSViewListener(ITTSViewListener ittsViewListener) {
        this.iTTSViewListener = ittsViewListener;
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    /**
     * Safe before inflation finishes; a programmatic setProgress does not trigger
     * onStopTrackingTouch, so restoring a saved speed does not echo back to the listener.
     */
    public void setTTSSpeed(int speed) {
        if (seekBar != null) {
            seekBar.setProgress(speed);
        }
    }

    /**
     * Children exist only after inflation finishes, so the lookups happen here rather than in the
     * constructors.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        seekBar = (SeekBar) findViewById(R.id.seekBar_tts_speed);
        seekBar.setOnSeekBarChangeListener(this);
        quit = findViewById(R.id.quit_tts);
        quit.setOnClickListener(this);

        recyclerView_online = (RecyclerView) findViewById(R.id.recyclerView_tts_online);
        recyclerView_offline = (RecyclerView) findViewById(R.id.recyclerView_tts_offline);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.quit_tts:
                if (iTTSViewListener != null) {
                    iTTSViewListener.onClickTTSQuit();
                }
                break;
        }
    }

    /**
     * Passes the same voice id to both adapters and redraws each list.
     */
    public void setTTSVoice(EnumTTSVoice voice) {
        if (adapterOnLine != null) {
            adapterOnLine.setSelected(voice.getId());
            adapterOnLine.notifyDataSetChanged();
        }

        if (adapterOffLine != null) {
            adapterOffLine.setSelected(voice.getId());
            adapterOffLine.notifyDataSetChanged();
        }
    }

    public void setOnlineTTSVoice(EnumTTSVoice voice) {
        if (adapterOnLine != null) {
            adapterOnLine.setSelected(voice.getId());
            adapterOnLine.notifyDataSetChanged();
        }
    }

    public void setOfflineTTSVoice(EnumTTSVoice voice) {
        if (adapterOffLine != null) {
            adapterOffLine.setSelected(voice.getId());
            adapterOffLine.notifyDataSetChanged();
        }
    }

    /**
     * Tints the selected voice in both lists and the speed bar; seekBar must already be bound by
     * onFinishInflate.
     */
    public void setTTSSelectedColor(int color) {
        if (adapterOffLine != null) {
            adapterOffLine.setColorSelected(color);
            adapterOffLine.notifyDataSetChanged();
        }
        if (adapterOnLine != null) {
            adapterOnLine.setColorSelected(color);
            adapterOnLine.notifyDataSetChanged();
        }

        // SeekBar.getThumb() exists only from API 16, so older devices keep the default bar
        // colour; SRC_ATOP recolours the drawables' opaque pixels while keeping their shape.
        if (Build.VERSION.SDK_INT >= 16) {
            seekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            seekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Unlike the selected colour, this leaves the speed bar untouched.
     */
    public void setTTSUnSelectedColor(int color) {
        if (adapterOffLine != null) {
            adapterOffLine.setColorUnSelected(color);
            adapterOffLine.notifyDataSetChanged();
        }
        if (adapterOnLine != null) {
            adapterOnLine.setColorUnSelected(color);
            adapterOnLine.notifyDataSetChanged();
        }
    }

    /**
     * Null until the matching init method runs; every setter above checks them before use.
     */
    private RecyclerAdapterTTSVoice adapterOnLine;
    private RecyclerAdapterTTSVoice adapterOffLine;

    /**
     * Each call builds a new adapter and layout manager, replacing the previous list;
     * recyclerView_offline must already be bound by onFinishInflate.
     */
    public void initOfflineTTSVoice(List<EnumTTSVoice> offLineVoice) {
        LinearLayoutManager managerOffline = new LinearLayoutManager(getContext());
        managerOffline.setOrientation(LinearLayoutManager.HORIZONTAL);
        adapterOffLine = new RecyclerAdapterTTSVoice(getContext(), offLineVoice);
        adapterOffLine.setOnTTSVoiceChangedListener(this);
        recyclerView_offline.setLayoutManager(managerOffline);
        recyclerView_offline.setAdapter(adapterOffLine);
    }

    public void initOnlineTTSVoice(List<EnumTTSVoice> onLineVoice) {
        LinearLayoutManager managerOnline = new LinearLayoutManager(getContext());
        managerOnline.setOrientation(LinearLayoutManager.HORIZONTAL);
        adapterOnLine = new RecyclerAdapterTTSVoice(getContext(), onLineVoice);
        adapterOnLine.setOnTTSVoiceChangedListener(this);
        recyclerView_online.setLayoutManager(managerOnline);
        recyclerView_online.setAdapter(adapterOnLine);
    }

    /**
     * Left empty: the speed is reported only once the drag ends, in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (iTTSViewListener != null) {
            iTTSViewListener.onChangeTTSSpeed(seekBar.getProgress());
        }
    }

    /**
     * Both adapters report here, so a voice picked in either list reaches the same listener call.
     */
    @Override
    public void onTTSVoiceChanged(EnumTTSVoice voice) {
        if (iTTSViewListener != null) {
            iTTSViewListener.onClickTTSVoice(voice);
        }
    }

    public interface ITTSViewListener {
        void onClickTTSQuit();

        void onChangeTTSSpeed(int speed);

        void onClickTTSVoice(EnumTTSVoice voice);
    }
}
