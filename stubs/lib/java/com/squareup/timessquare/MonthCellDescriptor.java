// Stand-in for com.squareup.timessquare.MonthCellDescriptor (the code targets a changed copy of times-square; the served 1.6.5 does not fit): one day of a CalendarPickerView.
package com.squareup.timessquare;

import java.util.Date;

public class MonthCellDescriptor {

    private final Date date;
    private final boolean selectable;
    private boolean selected;

    MonthCellDescriptor(Date date, boolean selectable) {
        this.date = date;
        this.selectable = selectable;
    }

    public Date getDate() {
        return date;
    }

    /**
     * True when the day lies inside the range given to CalendarPickerView.init.
     */
    public boolean isSelectable() {
        return selectable;
    }

    public boolean isSelected() {
        return selected;
    }

    void setSelected(boolean selected) {
        this.selected = selected;
    }
}
