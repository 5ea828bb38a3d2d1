/*
 * Scrolls a single-line text sideways when it is wider than the view, pauses, then scrolls it
 * again. onMeasure and updateScroll set scrollLength to the text width minus the view width.
 * startScroll posts a message on the main looper for one second later, and its handler calls
 * resumeScroll, which runs a linear Scroller over that distance plus 16dp. computeScroll sees the
 * finished Scroller and calls startScroll again, so the cycle repeats.
 */
package ru.pririnor.cobra.ui.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

public class AutoScrollTextView extends TextView {

    private int                 scrollLength;
    /**
     * Milliseconds per 100 pixels of scroll distance; resumeScroll scales it by the distance.
     */
    private int                 scrollDuration              = 1500;
    private static final int    scrollRestartTimeout        = 1000;

    private Scroller            scroller;

    private static final int    START_SCROLL_MSG            = 1;

    private final Handler       scrollStartHandler          = new Handler(Looper.getMainLooper()) {
                                                                @Override
                                                                public void handleMessage(Message msg) {
                                                                    super.handleMessage(msg);

                                                                    if(msg.what == START_SCROLL_MSG) {
                                                                        resumeScroll();
                                                                    }
                                                                }
                                                            };

    public AutoScrollTextView(Context context) {
        this(context, null);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // One line with no ellipsis keeps the whole text on a single line, so the overflow can be
        // scrolled rather than cut off.
        setSingleLine();
        setEllipsize(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Zero or negative when the text fits, in which case resumeScroll starts no scroll.
        scrollLength = calculateScrollingLen(width);
    }

    public void startScroll() {
        // Dropping any pending start first means repeated calls reset the one-second delay and
        // never queue several starts.
        scrollStartHandler.removeCallbacksAndMessages(null);
        Message msg = scrollStartHandler.obtainMessage(START_SCROLL_MSG);
        scrollStartHandler.sendMessageAtTime(msg, SystemClock.uptimeMillis() + scrollRestartTimeout);
    }

    public void resumeScroll() {
        setHorizontallyScrolling(true);

        if(scrollLength > 0) {
            // extend the scroll distance by 16dp
            int length = scrollLength + (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics());
            scroller = new Scroller(getContext(), new LinearInterpolator());
            setScroller(scroller);

            // Example: scrollLength 184 plus 16dp at density 1 gives length 200, so duration is
            // 200 * 1500 / 100 = 3000 ms.
            int duration = (int)((length * scrollDuration) / 100.0f);
            setVisibility(View.VISIBLE);
            scroller.startScroll(0, 0, length, 0, duration);
            invalidate();
        }
    }

    private int calculateScrollingLen(int width) {
        TextPaint tp = getPaint();
        Rect rect = new Rect();
        String strTxt = getText().toString();
        tp.getTextBounds(strTxt, 0, strTxt.length(), rect);
        // Width of the drawn text bounds minus the view width, so a positive result is the
        // overflow in pixels.
        return rect.width() - width;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // The Scroller is kept after it finishes, so every pass that finds it finished schedules
        // the next delayed restart.
        if(scroller != null && scroller.isFinished()) {
            startScroll();
        }
    }

    /**
     * Uses the current laid-out width, for example after the text changes without a new measure
     * pass.
     */
    public void updateScroll() {
        int width = getWidth();
        scrollLength = calculateScrollingLen(width);
        startScroll();
    }
}
