/*
 * ViewPager that, on its first page, lets a swipe change pages only when it starts in a strip
 * draggableAreaWidth pixels wide at the right edge; on later pages swiping works as usual.
 */
package ru.pririnor.cobra.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.App;

public class CobraViewPager extends ViewPager {

    private int draggableAreaWidth = App.instance.getResources().getDimensionPixelSize(R.dimen.map_viewpager_draggable_area_width);


    public CobraViewPager(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {

        // Reporting true tells ViewPager that a child takes the horizontal drag, so the pager
        // itself does not swipe.
        if(!canScrollViewPager(x, y)) {
            return true;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    private boolean canScrollViewPager(float startX, float startY) {
        return getCurrentItem() != 0 || startX > (getWidth() - draggableAreaWidth);
    }
}
