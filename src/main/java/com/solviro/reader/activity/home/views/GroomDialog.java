/*
 * A centred, non-cancelable dialog shows a picture from a URL, rounded by RoundTransform(20) and
 * sized from the screen width. The finish row dismisses it, and the invite row forwards to an
 * optional SureListener. The constructor computes the size before initView, which applies it.
 */
package com.solviro.reader.activity.home.views;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solviro.reader.R;
import com.solviro.reader.view.RoundTransform;
import com.squareup.picasso.Picasso;

public class GroomDialog extends Dialog {

    ImageView ivPic;
    LinearLayout llFinish;
    LinearLayout llInvate;

    String url;
    int picWith;
    int picHeight;
    private Context context;


    public GroomDialog(@NonNull Context context, String url) {
        super(context, R.style.res_dialog_bottom_style);
        // Must run before initView, because setIvSize reads picWith and picHeight.
        getPicSize(context);
        // The back key and outside touches do not close it, so the finish row is the way out.
        setCancelable(false);
        Window dialogWindow = getWindow();
        dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        setContentView(R.layout.dg_groom);
        // Assigned before initView, which reads the url.
        this.url = url;
        initView();
    }

    @Override
    public void show() {
        // Keeps a dialog with no picture from ever appearing, even if a caller invokes show().
        if (TextUtils.isEmpty(url)) {
            return;
        }
        super.show();
    }

    private void initView() {
        ivPic = (ImageView) findViewById(R.id.iv_pic);
        // With a null or empty url the dialog is dismissed at once and show() does not display it.
        // The click listeners below are still attached.
        if (TextUtils.isEmpty(url)){
            dismiss();
        }

        if (!TextUtils.isEmpty(url)) {
            Picasso.get().load(url).transform(new RoundTransform(20)).into(ivPic);
        }
        setIvSize();
        findViewById(R.id.ll_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroomDialog.this.dismiss();

            }
        });
        findViewById(R.id.ll_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setSureListener may be called after
                // construction. With none set, the tap does nothing.
                if (sureListener != null){
                    sureListener.onSure();
                }
            }
        });

    }

    private void setIvSize() {
        ViewGroup.LayoutParams imageParams = ivPic.getLayoutParams();
        imageParams.height = picHeight;
        imageParams.width = picWith;
        ivPic.setLayoutParams(imageParams);
    }

    private void getPicSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
        // On a 1080-pixel-wide screen, width is 561 px (561.6 truncated) and height 751 px (561 ×
        // 1.34 = 751.74 truncated).
        picWith = (int) (w_screen * 0.52);
        picHeight = (int) (picWith * 1.34);
    }

    public interface SureListener {
        void onSure();
    }

    private SureListener sureListener;

    public void setSureListener(SureListener sureListener) {
        this.sureListener = sureListener;
    }
}
