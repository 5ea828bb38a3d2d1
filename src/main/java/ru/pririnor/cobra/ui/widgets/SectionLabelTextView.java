/*
 * A TextView whose constructor sets bold Roboto from TypefaceManager and shows its text in all
 * caps.
 */
package ru.pririnor.cobra.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import ru.pririnor.cobra.utils.TypefaceManager;

public class SectionLabelTextView extends TextView {
	public SectionLabelTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(TypefaceManager.getRobotoBold());
		setAllCaps(true);
	}
}
