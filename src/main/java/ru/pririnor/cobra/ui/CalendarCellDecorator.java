/*
 * Defines a cell-decoration hook that leaves every calendar cell unchanged and returns false.
 */
package ru.pririnor.cobra.ui;

import com.squareup.timessquare.CalendarCellView;

import java.util.Date;

public class CalendarCellDecorator {

    public boolean decorateCell(CalendarCellView cell, Date date) {
        return false;
    }
}
