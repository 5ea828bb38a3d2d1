/*
 * Text view that animates a loading ellipsis: run shows the pending text, works out the next text
 * from the one it replaced, and reposts itself every 500 ms. start resets and posts the first run,
 * and stop clears the text and removes all pending runs.
 */
package ru.pririnor.cobra.ui.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

public class LoadingTextView extends TextViewRobotoCondencedBold implements Runnable {

    private static final String ELLIPSIZE_THREE_DOTS = "...";
    private static final String ELLIPSIZE_TWO_DOTS = "..";
    private static final String ELLIPSIZE_ONE_DOT = ".";

    private Handler handler;
    private String nextText;


    public LoadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Bound to the looper of the thread that builds the view.
        this.handler = new Handler();
    }

    @Override
    public void run() {

        String currentText = getText().toString();
        super.setText(nextText);
        // Cycle traced from start: "" then "." then ".." then "...", and "..." maps back to "".
        if(currentText.endsWith(ELLIPSIZE_THREE_DOTS)) {
            nextText = currentText.replace(ELLIPSIZE_THREE_DOTS, "");
        } else if(currentText.endsWith(ELLIPSIZE_TWO_DOTS)) {
            nextText = currentText + ELLIPSIZE_ONE_DOT;
        } else if(currentText.endsWith(ELLIPSIZE_ONE_DOT)) {
            nextText = currentText + ELLIPSIZE_ONE_DOT;
        } else {
            nextText = currentText + ELLIPSIZE_ONE_DOT;
        }
        handler.postDelayed(this, 500);
    }

    public void start() {

        nextText = "";
        stop();
        setText("");
        handler.post(this);
    }

    public void stop() {

        setText("");
        handler.removeCallbacksAndMessages(null);
    }
}
