/*
 * Draws a divider drawable across a RecyclerView below chosen items, after the items themselves
 * are drawn. For each visible child and the one after it, a subclass decides whether a line goes
 * between them.
 */
package ru.pririnor.cobra.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ru.autoconnex.app.R;

public abstract class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration
{
    private Drawable mDivider;

    public SimpleDividerItemDecoration(Context context)
    {
        // Loaded once per decoration; its intrinsic height sets the line thickness.
        mDivider = context.getResources().getDrawable(R.drawable.list_line_divider);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The line spans the parent's width minus its left and right padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            // The last visible child is paired with null, so subclasses must accept a null next.
            View next = i < childCount - 1 ? parent.getChildAt(i + 1) : null;

            if (isNeedDrawDividerBetween(child, next)) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The line begins just below the child's bottom margin; onDrawOver paints it over
                // anything already drawn there.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }

    public abstract boolean isNeedDrawDividerBetween(View current, View next);
}
