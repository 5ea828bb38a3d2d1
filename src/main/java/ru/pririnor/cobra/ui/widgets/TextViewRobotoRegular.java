/*
 * An AppCompatTextView that, when it has attributes, reads the htmlText attribute and, if
 * non-empty, sets its text to the result of Html.fromHtml. That text replaces anything the
 * superclass set.
 */
package ru.pririnor.cobra.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import ru.autoconnex.app.R;

public class TextViewRobotoRegular extends AppCompatTextView {
    public TextViewRobotoRegular(Context context, AttributeSet attrs) {
        super(context, attrs);

        setAttrs(attrs);
    }

    private void setAttrs(AttributeSet attrs) {
        
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TextViewRobotoRegular, 0, 0);

            String text = a.getString(R.styleable.TextViewRobotoRegular_htmlText);
            // A missing or empty htmlText attribute leaves the text the superclass applied.
            if (!TextUtils.isEmpty(text))
                setText(Html.fromHtml(text));

            a.recycle();
        }
    }

}
