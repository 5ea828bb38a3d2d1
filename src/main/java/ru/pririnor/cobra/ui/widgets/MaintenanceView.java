package ru.pririnor.cobra.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import ru.pririnor.cobra.models.Maintenance;

/**
 * LinearLayout offering the three standard view constructors, each passing its arguments straight
 * to the superclass, so it can be inflated from XML or built in code, with or without a style
 * attribute.
 */
public class MaintenanceView extends LinearLayout
{
	private Maintenance maintenance;

	public MaintenanceView(Context context)
	{
		super(context);
	}

	public MaintenanceView(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MaintenanceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}
}
