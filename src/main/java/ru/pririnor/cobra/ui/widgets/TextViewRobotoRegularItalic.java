/*
 * Handles htmlText exactly as TextViewRobotoRegular does, reading that class's styleable. It then
 * loads italic Roboto from the app assets and applies it.
 */
package ru.pririnor.cobra.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import ru.autoconnex.app.R;

public class TextViewRobotoRegularItalic extends AppCompatTextView {
    public TextViewRobotoRegularItalic(Context context, AttributeSet attrs) {
        super(context, attrs);

        setAttrs(context, attrs);
    }

    private void setAttrs(Context context, AttributeSet attrs) {

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TextViewRobotoRegular, 0, 0);

            String text = a.getString(R.styleable.TextViewRobotoRegular_htmlText);
            if (!TextUtils.isEmpty(text))
                setText(Html.fromHtml(text));

            a.recycle();
        }


        // The font is loaded from assets on every construction, even when attrs is null.
        Typeface tf = Typeface.createFromAsset(context.getAssets(),
                "fonts/Roboto-Italic.ttf");
        setTypeface(tf);

    }

}
