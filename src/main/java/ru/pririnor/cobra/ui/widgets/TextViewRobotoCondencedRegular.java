/*
 * A TextView that applies regular condensed Roboto from TypefaceManager when it is inflated with
 * attributes.
 */
package ru.pririnor.cobra.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import ru.pririnor.cobra.utils.TypefaceManager;

public class TextViewRobotoCondencedRegular extends TextView {
	public TextViewRobotoCondencedRegular(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setTypeface(TypefaceManager.getRobotoCondencedRegular());
	}
}
