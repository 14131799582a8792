package com.solviro.reader.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.PopupWindow;

import com.solviro.reader.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date picker popup at the bottom of the screen: opens on the given "yyyy-MM-dd" date, and a tap
 * on a day closes it and hands that day, as "yyyy-MM-dd", to the listener.
 */
public class CalendarPopupWindow extends PopupWindow implements CalendarView.OnDateChangeListener {

    private final CalendarView calendarView;
    private OnCalendarSelectListener onCalendarSelectListener;

    public CalendarPopupWindow(Context context) {
        super(View.inflate(context, R.layout.popupwindow_calendar, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        calendarView = (CalendarView) getContentView().findViewById(R.id.calendar_view);
        calendarView.setOnDateChangeListener(this);
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener onCalendarSelectListener) {
        this.onCalendarSelectListener = onCalendarSelectListener;
    }

    /**
     * An unreadable date leaves the calendar on the day it shows.
     */
    public void show(View parent, String date) {
        try {
            calendarView.setDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date).getTime(), false, true);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
        dismiss();
        if (onCalendarSelectListener != null) {
            onCalendarSelectListener.onCalendarSelect(String.format(Locale.US, "%d-%02d-%02d", year, month + 1, dayOfMonth));
        }
    }

    public interface OnCalendarSelectListener {
        void onCalendarSelect(String date);
    }
}
