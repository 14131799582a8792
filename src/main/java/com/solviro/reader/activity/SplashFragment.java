/*
 * Builds one guide page from its arguments alone: onCreateView reads the image resource and the
 * enter flag from the fragment's argument bundle, and a tap on the enter button is passed on to
 * whatever listener was set. The fragment therefore needs its arguments before its view is
 * created.
 */
package com.solviro.reader.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solviro.reader.R;

/**
 * One page of the first-start guide: shows the drawable given as argument "picId"; with
 * "showEnter" it also shows the enter button, which reports to the OnEnterClickListener.
 */
public class SplashFragment extends Fragment implements View.OnClickListener {

    public interface OnEnterClickListener {
        void onEnterClick();
    }

    private OnEnterClickListener onEnterClickListener;

    public void setOnEnterClickListener(OnEnterClickListener onEnterClickListener) {
        this.onEnterClickListener = onEnterClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_splash, container, false);
        Bundle args = getArguments();
        ((ImageView) rootView.findViewById(R.id.imageView_splash)).setImageResource(args.getInt("picId"));
        View enter = rootView.findViewById(R.id.btn_splash_enter);
        // GONE rather than INVISIBLE, so on pages without the button it takes no room in the
        // layout.
        enter.setVisibility(args.getBoolean("showEnter") ? View.VISIBLE : View.GONE);
        enter.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, the tap is ignored rather than failing.
        if (onEnterClickListener != null) {
            onEnterClickListener.onEnterClick();
        }
    }
}
