package ru.pririnor.cobra.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * An image button held down to send a command; the owner cancels the hold once a move leaves it.
 */
public class TransparentNonClickableImageButton extends AppCompatImageButton {

    public TransparentNonClickableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True while the touch stays inside the button. Event coordinates are relative to it.
     */
    public boolean validateMoveEvent(MotionEvent event) {
        return event.getX() >= 0 && event.getX() < getWidth() && event.getY() >= 0 && event.getY() < getHeight();
    }
}
