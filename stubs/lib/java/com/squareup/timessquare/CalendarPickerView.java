// Stand-in for com.squareup.timessquare.CalendarPickerView (the code targets a changed copy of times-square; the served 1.6.5 does not fit): a list of month grids with single or range selection.
package com.squareup.timessquare;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.pririnor.cobra.ui.CalendarCellDecorator;

/**
 * One row per month from the month of minDate to the month of the last day before maxDate. Days in
 * [midnight of minDate, maxDate) can be picked; a tap on any other day, or on one the
 * DateSelectableFilter refuses, goes to the OnInvalidDateSelectedListener (without one, a toast of
 * the invalid-date message). Listeners hear only taps, never the select/clear calls of the code.
 */
public class CalendarPickerView extends ListView {

    /**
     * This stub has no MULTIPLE mode, which times-square's SelectionMode offers beside SINGLE and
     * RANGE.
     */
    public enum SelectionMode {
        SINGLE, RANGE
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Date date, MonthCellDescriptor cell);

        void onDateUnselected(Date date, MonthCellDescriptor cell);
    }

    public interface DateSelectableFilter {
        boolean isDateSelectable(Date date);
    }

    public interface OnInvalidDateSelectedListener {
        void onInvalidDateSelected(Date date);
    }

    /**
     * Only inMode is offered here; the times-square initializer also has methods such as
     * withSelectedDate.
     */
    public class FluentInitializer {
        public FluentInitializer inMode(SelectionMode mode) {
            selectionMode = mode;
            return this;
        }
    }

    private static final int SELECTED_COLOR = 0xFF3D8FD6;
    private static final int DISABLED_TEXT_COLOR = 0xFFB0B0B0;

    private final List<Calendar> months = new ArrayList<Calendar>();
    private final List<List<MonthCellDescriptor>> monthCells = new ArrayList<List<MonthCellDescriptor>>();
    private final List<MonthCellDescriptor> selectedCells = new ArrayList<MonthCellDescriptor>();
    private final MonthAdapter adapter = new MonthAdapter();
    private final int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
    private final DateFormat titleFormat = new SimpleDateFormat("LLLL yyyy", Locale.getDefault());
    private Date minDate;
    private Date maxDate;
    private SelectionMode selectionMode = SelectionMode.SINGLE;
    private OnDateSelectedListener dateListener;
    private DateSelectableFilter dateSelectableFilter;
    private OnInvalidDateSelectedListener invalidDateListener;
    private CalendarCellDecorator decorator;
    private int invalidDateMessage;

    private final OnClickListener cellClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onCellClicked((MonthCellDescriptor) v.getTag());
        }
    };

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(null);
        setAdapter(adapter);
    }

    /**
     * minDate counts from its midnight; maxDate is the first day that can no longer be picked.
     */
    public FluentInitializer init(Date minDate, Date maxDate) {
        // Unlike times-square, which throws IllegalArgumentException for a null date or a minDate
        // after maxDate, this stub makes neither check. A minDate after maxDate just leaves no day
        // that can be picked.
        Calendar day = Calendar.getInstance();
        day.setTime(minDate);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        this.minDate = day.getTime();
        this.maxDate = maxDate;

        months.clear();
        monthCells.clear();
        selectedCells.clear();
        Date lastMoment = new Date(maxDate.getTime() - 1);
        day.set(Calendar.DAY_OF_MONTH, 1);
        while (!day.getTime().after(lastMoment)) {
            Calendar month = (Calendar) day.clone();
            List<MonthCellDescriptor> cells = new ArrayList<MonthCellDescriptor>();
            while (day.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
                Date date = day.getTime();
                cells.add(new MonthCellDescriptor(date, isDateInCalendar(date)));
                day.add(Calendar.DATE, 1);
            }
            months.add(month);
            monthCells.add(cells);
        }
        adapter.notifyDataSetChanged();
        return new FluentInitializer();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    public void setDateSelectableFilter(DateSelectableFilter filter) {
        dateSelectableFilter = filter;
    }

    public void setOnInvalidDateSelectedListener(OnInvalidDateSelectedListener listener) {
        invalidDateListener = listener;
    }

    /**
     * The decorator is asked about every shown day when it is bound and when the view is drawn.
     */
    public void setDecorator(CalendarCellDecorator decorator) {
        this.decorator = decorator;
        update();
    }

    public void setInvalidDateMessage(int stringRes) {
        invalidDateMessage = stringRes;
    }

    public boolean isDateInCalendar(Date date) {
        return date != null && minDate != null && !date.before(minDate) && date.before(maxDate);
    }

    /**
     * Clears the selection, tells the OnDateSelectedListener each cleared day and redraws.
     */
    public void clearSelection() {
        List<MonthCellDescriptor> cleared = new ArrayList<MonthCellDescriptor>(selectedCells);
        clearSelectionWithoutUpdate();
        if (dateListener != null) {
            for (MonthCellDescriptor cell : cleared) {
                dateListener.onDateUnselected(cell.getDate(), cell);
            }
        }
    }

    /**
     * Clears the selection without telling any listener.
     */
    public void clearSelectionWithoutUpdate() {
        for (MonthCellDescriptor cell : selectedCells) {
            cell.setSelected(false);
        }
        selectedCells.clear();
        update();
    }

    /**
     * Extends the selection from its first day to the end of that day's month.
     */
    public void selectToMonthEnd() {
        if (selectedCells.isEmpty())
            return;
        Calendar end = Calendar.getInstance();
        end.setTime(selectedCells.get(0).getDate());
        end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
        selectBetween(selectedCells.get(0).getDate(), end.getTime());
    }

    /**
     * Extends the selection from the start of its last day's month to that day.
     */
    public void selectFromMonthStart() {
        if (selectedCells.isEmpty())
            return;
        Date last = selectedCells.get(selectedCells.size() - 1).getDate();
        Calendar start = Calendar.getInstance();
        start.setTime(last);
        start.set(Calendar.DAY_OF_MONTH, 1);
        selectBetween(start.getTime(), last);
    }

    /**
     * Shows the invalid-date message (setInvalidDateMessage), or else the range that can be picked.
     */
    public void showNotInCalendarError() {
        String message;
        if (invalidDateMessage != 0) {
            message = getContext().getString(invalidDateMessage);
        } else {
            DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
            message = format.format(minDate) + " – " + format.format(new Date(maxDate.getTime() - 1));
        }
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Rebinds every month, so selection and decorations are drawn afresh.
     */
    public void update() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof MonthView)
                ((MonthView) getChildAt(i)).decorate();
        }
        super.dispatchDraw(canvas);
    }

    private void onCellClicked(MonthCellDescriptor cell) {
        Date date = cell.getDate();
        if (!cell.isSelectable() || (dateSelectableFilter != null && !dateSelectableFilter.isDateSelectable(date))) {
            if (invalidDateListener != null)
                invalidDateListener.onInvalidDateSelected(date);
            else
                showNotInCalendarError();
            return;
        }

        // RANGE: a second day after the first completes the range; any other tap starts again.
        if (selectionMode == SelectionMode.RANGE && selectedCells.size() == 1
                && date.after(selectedCells.get(0).getDate())) {
            selectBetween(selectedCells.get(0).getDate(), date);
        } else {
            selectBetween(date, date);
        }

        if (dateListener != null)
            dateListener.onDateSelected(date, cell);
    }

    private void selectBetween(Date from, Date to) {
        for (MonthCellDescriptor cell : selectedCells) {
            cell.setSelected(false);
        }
        selectedCells.clear();
        for (List<MonthCellDescriptor> cells : monthCells) {
            for (MonthCellDescriptor cell : cells) {
                if (cell.isSelectable() && !cell.getDate().before(from) && !cell.getDate().after(to)) {
                    cell.setSelected(true);
                    selectedCells.add(cell);
                }
            }
        }
        update();
    }

    private class MonthAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return months.size();
        }

        @Override
        public Object getItem(int position) {
            return months.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MonthView view = convertView instanceof MonthView ? (MonthView) convertView : new MonthView(getContext());
            view.bind(position);
            return view;
        }
    }

    /**
     * A month title, a row of weekday names and six weeks of seven day cells.
     */
    private class MonthView extends LinearLayout {
        private final TextView title;
        private final List<LinearLayout> weeks = new ArrayList<LinearLayout>();
        private final List<CalendarCellView> cells = new ArrayList<CalendarCellView>();
        private final ColorStateList defaultTextColors;

        MonthView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            int padding = (int) (8 * getResources().getDisplayMetrics().density);
            setPadding(0, padding, 0, padding);

            title = new TextView(context);
            title.setGravity(Gravity.CENTER);
            title.setTypeface(null, Typeface.BOLD);
            title.setPadding(0, padding, 0, padding);
            addView(title);

            String[] weekdays = DateFormatSymbols.getInstance().getShortWeekdays();
            LinearLayout header = new LinearLayout(context);
            for (int c = 0; c < 7; c++) {
                TextView name = new TextView(context);
                name.setGravity(Gravity.CENTER);
                name.setText(weekdays[(firstDayOfWeek - 1 + c) % 7 + 1]);
                header.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(header);

            for (int w = 0; w < 6; w++) {
                LinearLayout week = new LinearLayout(context);
                for (int c = 0; c < 7; c++) {
                    CalendarCellView cell = new CalendarCellView(context);
                    cell.setOnClickListener(cellClickListener);
                    week.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                    cells.add(cell);
                }
                addView(week);
                weeks.add(week);
            }
            defaultTextColors = cells.get(0).getTextColors();
        }

        void bind(int monthIndex) {
            Calendar month = months.get(monthIndex);
            List<MonthCellDescriptor> days = monthCells.get(monthIndex);
            title.setText(titleFormat.format(month.getTime()));
            int offset = (month.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
            for (int w = 0; w < weeks.size(); w++) {
                weeks.get(w).setVisibility(w * 7 < offset + days.size() ? VISIBLE : GONE);
            }
            for (int i = 0; i < cells.size(); i++) {
                CalendarCellView cellView = cells.get(i);
                int dayIndex = i - offset;
                if (dayIndex < 0 || dayIndex >= days.size()) {
                    cellView.setTag(null);
                    cellView.setVisibility(INVISIBLE);
                    continue;
                }
                MonthCellDescriptor cell = days.get(dayIndex);
                cellView.setTag(cell);
                cellView.setVisibility(VISIBLE);
                cellView.setText(String.valueOf(dayIndex + 1));
                cellView.setSelected(cell.isSelected());
                cellView.setBackgroundColor(cell.isSelected() ? SELECTED_COLOR : Color.TRANSPARENT);
                if (cell.isSelected())
                    cellView.setTextColor(Color.WHITE);
                else if (!cell.isSelectable())
                    cellView.setTextColor(DISABLED_TEXT_COLOR);
                else
                    cellView.setTextColor(defaultTextColors);
            }
            decorate();
        }

        void decorate() {
            if (decorator == null)
                return;
            for (CalendarCellView cellView : cells) {
                if (cellView.getTag() != null)
                    decorator.decorateCell(cellView, ((MonthCellDescriptor) cellView.getTag()).getDate());
            }
        }
    }
}
