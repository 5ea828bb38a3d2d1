// Stand-in for com.squareup.timessquare.CalendarCellView (the code targets a changed copy of times-square; the served 1.6.5 does not fit): one day cell, with an event marker.
package com.squareup.timessquare;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A day number; setHasEvents(true) draws a small dot under it.
 */
public class CalendarCellView extends TextView {

    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean hasEvents;

    public CalendarCellView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setMinHeight((int) (40 * getResources().getDisplayMetrics().density));
    }

    public void setHasEvents(boolean hasEvents) {
        if (this.hasEvents != hasEvents) {
            this.hasEvents = hasEvents;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hasEvents) {
            float radius = 2.5f * getResources().getDisplayMetrics().density;
            markerPaint.setColor(getCurrentTextColor());
            canvas.drawCircle(getWidth() / 2f, getHeight() - 2 * radius, radius, markerPaint);
        }
    }
}
