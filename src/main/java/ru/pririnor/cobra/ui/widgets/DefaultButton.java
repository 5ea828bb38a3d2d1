/*
 * Button that clears its transformation method in each constructor, so the label is shown as set,
 * without the text transformation (such as all caps) a theme may apply.
 */
package ru.pririnor.cobra.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class DefaultButton extends Button {

	public DefaultButton(Context context) {

		super(context);
		setTransformationMethod(null);
	}

	public DefaultButton(Context context, AttributeSet attrs) {

		super(context, attrs);
		setTransformationMethod(null);
	}

	public DefaultButton(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		setTransformationMethod(null);
	}
}
