package com.solviro.reader.activity.home;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import com.solviro.reader.AppDriver;

import java.lang.reflect.Field;

/** What a user does on the home tabs' screens, beyond AppDriver's steps. */
public final class UserSteps {

    private UserSteps() {
    }

    /** A tap on a text lands on the clickable view, or the list row, that holds it. */
    public static void tap(View root, String text) {
        View view = AppDriver.withText(root, text);
        while (!view.isClickable() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
            AppDriver.idle();
        } else {
            AppDriver.click(view);
        }
    }

    /** The row of the list that shows the given text. */
    public static View row(RecyclerView list, String text) {
        View view = AppDriver.withText(list, text);
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The user pulls the list down: what the widget calls once the spinner is let go. */
    public static void pull(SwipeRefreshLayout swipe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        AppDriver.advance(200);
    }

    /**
     * Lets a scroller-driven animation (a drawer sliding in) run to its end: the frames a phone
     * draws, which step such animations (Robolectric draws none by itself).
     */
    public static void animate(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            screen.draw(canvas);
            AppDriver.advance(16);
        }
    }

    /** Waits, a few seconds at most, until the screen shows the given text (a slow first answer). */
    public static View await(View root, String text) {
        AppDriver.waitFor(() -> AppDriver.withText(root, text) != null);
        AppDriver.idle(); // what the answer changed besides is laid out too
        return AppDriver.withText(root, text);
    }
}
