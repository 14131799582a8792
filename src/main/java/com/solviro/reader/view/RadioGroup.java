package com.solviro.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Radio group whose buttons may sit at any depth inside it, not only as direct children. Two
 * kinds of button: compound buttons (checked, reported to OnCheckedChangeListener) and layout
 * buttons, that is innermost layouts with an id and no compound button inside (selected on tap,
 * reported to OnLayoutCheckedChangeListener). Checking one unchecks the others.
 */
public class RadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(RadioGroup group, int checkedId);
    }

    public interface OnLayoutCheckedChangeListener {
        void onLayoutCheckedChanged(RadioGroup group, int checkedId);
    }

    private OnCheckedChangeListener onCheckedChangeListener;
    private OnLayoutCheckedChangeListener layoutCheckedListener;
    private final List<View> layoutButtons = new ArrayList<>();
    private boolean updating;

    private final CompoundButton.OnCheckedChangeListener buttonListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (updating || !isChecked) {
                return;
            }
            select(RadioGroup.this, buttonView);
            if (onCheckedChangeListener != null) {
                onCheckedChangeListener.onCheckedChanged(RadioGroup.this, buttonView.getId());
            }
        }
    };

    private final OnClickListener layoutListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            select(RadioGroup.this, v);
            if (layoutCheckedListener != null) {
                layoutCheckedListener.onLayoutCheckedChanged(RadioGroup.this, v.getId());
            }
        }
    };

    public RadioGroup(Context context) {
        super(context);
    }

    public RadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    public void setLayoutCheckedListener(OnLayoutCheckedChangeListener listener) {
        this.layoutCheckedListener = listener;
    }

    /** Checks the button with this id as a tap would. */
    public void check(int id) {
        View view = findViewById(id);
        if (view instanceof CompoundButton) {
            ((CompoundButton) view).setChecked(true);
        } else if (view != null) {
            layoutListener.onClick(view);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        wire(this);
    }

    /** Hooks every button below the view; returns whether a button was found there. */
    private boolean wire(View view) {
        if (view instanceof CompoundButton) {
            ((CompoundButton) view).setOnCheckedChangeListener(buttonListener);
            return true;
        }
        if (!(view instanceof ViewGroup)) {
            return false;
        }
        ViewGroup group = (ViewGroup) view;
        boolean found = false;
        for (int i = 0; i < group.getChildCount(); i++) {
            found |= wire(group.getChildAt(i));
        }
        if (!found && view != this && view.getId() != NO_ID) {
            view.setOnClickListener(layoutListener);
            layoutButtons.add(view);
            return true;
        }
        return found;
    }

    /** Leaves only the given button checked or selected. */
    private void select(View view, View chosen) {
        if (view instanceof CompoundButton) {
            updating = true;
            ((CompoundButton) view).setChecked(view == chosen);
            updating = false;
        } else if (view instanceof ViewGroup) {
            if (layoutButtons.contains(view)) {
                view.setSelected(view == chosen);
            }
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                select(group.getChildAt(i), chosen);
            }
        }
    }
}
