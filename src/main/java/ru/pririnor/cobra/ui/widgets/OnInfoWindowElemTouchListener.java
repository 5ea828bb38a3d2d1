package ru.pririnor.cobra.ui.widgets;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Touch handling for a button inside a map info window: the pressed background shows while the
 * finger is on the button, and lifting it there confirms the click.
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {

    private final View view;
    private final Drawable bgDrawableNormal;
    private final Drawable bgDrawablePressed;
    private boolean pressed = false;

    public OnInfoWindowElemTouchListener(View view, Drawable bgDrawableNormal, Drawable bgDrawablePressed) {
        this.view = view;
        this.bgDrawableNormal = bgDrawableNormal;
        this.bgDrawablePressed = bgDrawablePressed;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean inside = event.getX() >= 0 && event.getX() < view.getWidth()
                && event.getY() >= 0 && event.getY() < view.getHeight();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (inside) {
                    startPress();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!inside) {
                    endPress();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (endPress() && inside) {
                    // No marker is attached to this popup, so none is passed on.
                    onClickConfirmed(view, null);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                endPress();
                break;
        }

        return true;
    }

    private void startPress() {
        if (!pressed) {
            pressed = true;
            view.setBackground(bgDrawablePressed);
        }
    }

    /**
     * Returns whether the button was pressed.
     */
    private boolean endPress() {
        if (pressed) {
            pressed = false;
            view.setBackground(bgDrawableNormal);
            return true;
        }
        return false;
    }

    protected abstract void onClickConfirmed(View v, Marker marker);
}
