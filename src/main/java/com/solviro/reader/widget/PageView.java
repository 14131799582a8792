/*
 * A view that draws a single page by handing its canvas to a page worker.
 */
package com.solviro.reader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.solviro.reader.page.Page;
import com.solviro.reader.page.PageWorker;

public class PageView extends View {

    private PageWorker worker = null;
    private Page page = null;

    public PageView(Context context) {
        super(context);
    }

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only stores the pair, so the new page shows on the next redraw. worker must be non-null
     * whenever page is, because onDraw calls it once a page is set.
     */
    public void setPageContent(PageWorker worker, Page page) {
        this.worker = worker;
        this.page = page;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (page != null) {
            worker.drawPage(page, canvas);
        }
    }
}
