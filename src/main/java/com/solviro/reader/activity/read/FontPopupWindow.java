/*
 * A PopupWindow subclass that only forwards its content view, width and height to its superclass.
 */
package com.solviro.reader.activity.read;

import android.view.View;
import android.widget.PopupWindow;

public class FontPopupWindow extends PopupWindow {

    public FontPopupWindow(View contentView,int width,int height) {
        super(contentView,width,height);
    }
}
