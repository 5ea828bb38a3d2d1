/*
 * A FrameLayout with no added behaviour beyond the XML inflation constructor.
 */
package ru.pririnor.cobra.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class VehicleImageLayout extends FrameLayout {
    public VehicleImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
