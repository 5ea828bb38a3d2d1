/*
 * Customises the pager tab strip so that a thin bar is drawn across its top in place of the stock
 * indicator. The bar is a full-width strip in a fixed colour, with a highlighted segment laid over
 * the centre title plus padding on each side. Colours and bar height come from app resources read
 * when the view is constructed.
 */
package ru.pririnor.cobra.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.viewpager.widget.PagerTabStrip;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.App;

public class CobraPagerTabStrip extends PagerTabStrip {

    private static final int TAB_PADDING = 16;
    private final Paint tabPaint = new Paint();
    private int mTabAlpha = 255;
    private int mTabPadding;
    private final int selectedBgColor = App.instance.getResources().getColor(R.color.tabs_layout_bottom_border_color);
    private final int defaultBgColor = Color.parseColor("#cccccc");
    private final int defaultLineHeight = App.instance.getResources().getDimensionPixelSize(R.dimen.insurance_line_height);

    public CobraPagerTabStrip(Context context) {
        this(context, null);
    }

    public CobraPagerTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        setPadding(120, 0, 120, 16);
        setDrawFullUnderline(false);
        setTabIndicatorColor(0);
        // PagerTitleStrip adds its previous, current and next title views in that order, so child
        // 1 is the current page's title.
        TextView title = (TextView) getChildAt(1);
        title.setTextColor(App.instance.getResources().getColor(R.color.tabs_layout_bottom_border_color));

        final float density = getContext().getResources().getDisplayMetrics().density;
        // Converts 16 dp to pixels, rounded to nearest: at density 2.0, 16 * 2 + 0.5 = 32.5,
        // stored as 32.
        mTabPadding = (int) (TAB_PADDING * density + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        setTabIndicatorColor(0xffffff00);

        final int height = getHeight();

        // The highlight tracks the centre title's current bounds, so it follows the title as the
        // pager scrolls.
        final int left = getChildAt(1).getLeft() - mTabPadding;
        final int right = getChildAt(1).getRight() + mTabPadding;

        tabPaint.setColor(defaultBgColor);
        canvas.drawRect(0, 0, getWidth(), defaultLineHeight, tabPaint);

        // Replaces the colour's alpha byte with mTabAlpha while keeping its RGB bits; at 255 the
        // segment is fully opaque.
        tabPaint.setColor((mTabAlpha << 24) | (selectedBgColor & 0xFFFFFF));
        canvas.drawRect(left, 0, right, defaultLineHeight, tabPaint);
    }
}
