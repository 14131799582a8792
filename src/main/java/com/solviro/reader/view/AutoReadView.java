/*
 * Auto-read control bar: its speed label and three buttons are found in onFinishInflate, and each
 * button click is passed to the registered listener as slow-down, speed-up or quit.
 */
package com.solviro.reader.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solviro.reader.R;

public class AutoReadView extends LinearLayout implements View.OnClickListener {

    private TextView textView_speed;
    private View button_slowDown;
    private View button_speedUp;
    private View button_quit;
    public interface IAutoReadViewListener{
        void onClickAutoSlowDown();
        void onClickAutoSpeedUp();
        void onClickAutoQuit();
    }

    private IAutoReadViewListener iAutoReadViewListener;

    /**
     * The constructors bind nothing, so the child views only exist once inflation from XML has
     * called onFinishInflate.
     */
    public AutoReadView(Context context) {
        super(context);
    }

    public AutoReadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIAutoReadViewListener(IAutoReadViewListener iAutoReadViewListener) {
        this.iAutoReadViewListener = iAutoReadViewListener;
    }

    /**
     * The layout must contain all four ids; the three buttons all send their clicks to this view's
     * onClick.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textView_speed = (TextView) findViewById(R.id.textView_current_speed);
        button_slowDown = findViewById(R.id.button_slow_down);
        button_speedUp = findViewById(R.id.button_speed_up);
        button_quit = findViewById(R.id.quit_auto_read);
        button_slowDown.setOnClickListener(this);
        button_speedUp.setOnClickListener(this);
        button_quit.setOnClickListener(this);
    }

    /**
     * Before inflation has finished the label is still null and the call is ignored.
     */
    public void setSpeed(int speed){
        if(textView_speed!=null){
            textView_speed.setText(String.valueOf(speed));
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped while no listener is set, and the button's id picks the callback.
        if(iAutoReadViewListener!=null) {
            switch (v.getId()) {
                case R.id.button_slow_down:
                    iAutoReadViewListener.onClickAutoSlowDown();
                    break;
                case R.id.button_speed_up:
                    iAutoReadViewListener.onClickAutoSpeedUp();
                    break;
                case R.id.quit_auto_read:
                    iAutoReadViewListener.onClickAutoQuit();
                    break;
            }
        }
    }
}
