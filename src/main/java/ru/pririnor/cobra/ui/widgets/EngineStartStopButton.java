/*
 * Button whose label follows its selected state: selected shows the stop string, unselected the
 * start string, each upper-cased in the default locale. Both labels are set in setSelected, so the
 * text matches the state after every call to it.
 */
package ru.pririnor.cobra.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Locale;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.App;

public class EngineStartStopButton extends TransparentNonClickableButton
{
    public EngineStartStopButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void setSelected(boolean selected)
    {
        super.setSelected(selected);

        if(selected) {
            setText(App.instance.getString(R.string.stop).toUpperCase(Locale.getDefault()));
        } else {
            setText(App.instance.getString(R.string.start).toUpperCase(Locale.getDefault()));
        }
    }
}
