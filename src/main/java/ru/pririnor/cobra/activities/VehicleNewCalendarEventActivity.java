/*
 * Builds a new calendar event from user input and writes it to a device calendar. onCreate fills
 * the form with defaults: the first calendar in the list, a start time, a two-hour duration and a
 * 30-minute reminder. Each picker callback goes through an update method that stores the value in
 * a field and refreshes its label, which keeps fields and labels in step. Saving from the menu
 * goes through the generated permission dispatcher, which calls saveEvent only with WRITE_CALENDAR
 * granted. On success the activity returns the created CalendarEvent under "event" in the result
 * intent and finishes.
 */
package ru.pririnor.cobra.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.App;
import ru.pririnor.cobra.activities.base.SessionSupportActivity;
import ru.pririnor.cobra.models.CalendarEvent;
import ru.pririnor.cobra.models.CalendarInfo;
import ru.pririnor.cobra.utils.CalendarUtils;
import ru.pririnor.cobra.utils.DateUtils;
import ru.pririnor.cobra.utils.UIUtils;

@RuntimePermissions
public class VehicleNewCalendarEventActivity extends SessionSupportActivity implements TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {
    private Date selectedDate;
    private long duration;
    private long remindTime;
    private CalendarInfo selectedCalendar;

    private TextView calendarNameView;
    private TextView eventStartDay;
    private TextView eventStartTime;
    private TextView eventDurationView;
    private TextView eventRemindView;
    private EditText eventTitle;
    private EditText eventDescription;

    /**
     * The quoted 'г.' is a literal appended after the year. Day and month names follow the default
     * locale, because no locale is passed.
     */
    private static final SimpleDateFormat dateStartFormat = new SimpleDateFormat("EEE, dd MMM yyyy 'г.'");
    private static final SimpleDateFormat timeStartFormat = new SimpleDateFormat("HH:mm");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_calendar_event);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(R.string.new_event_activity_title);

        calendarNameView = (TextView) findViewById(R.id.calendar_name_view);
        eventStartDay = (TextView) findViewById(R.id.event_start_day);
        eventStartTime = (TextView) findViewById(R.id.event_start_time);
        eventDurationView = (TextView) findViewById(R.id.event_duration_view);
        eventRemindView = (TextView) findViewById(R.id.event_remind_view);

        eventTitle = (EditText) findViewById(R.id.event_title_view);
        eventDescription = (EditText) findViewById(R.id.event_description_view);

        // Preselects the first calendar returned. Because get(0) is used, an empty list throws
        // IndexOutOfBoundsException here.
        updateSelectedCalendar(CalendarUtils.getCalendarList().get(0));
        if (getIntent().hasExtra("time")) {
            // The fallback value is never used, because hasExtra has already confirmed the extra
            // is present.
            Long time = getIntent().getLongExtra("time", System.currentTimeMillis());
            // With a "time" extra, the start becomes 12 * 60 * 60 * 1000 = 43,200,000 ms (12
            // hours) after whatever DateUtils.startOfDay returns for that time.
            Long startDay = DateUtils.startOfDay(time) + 12 * 60 * 60 * 1000;
            updateStartTime(startDay);
        } else {
            // Without the extra, the start is the current moment, including its seconds and
            // milliseconds.
            updateStartTime(new Date().getTime());
        }

        // 2 hours = 7,200,000 ms, which fits easily in the int arithmetic used before widening to
        // long.
        long defaultDuration = 2 * 60 * 60 * 1000;
        updateDuration(defaultDuration);

        // 30 minutes = 1,800,000 ms.
        long defaultRemindTime = 30 * 60 * 1000;
        updateRemind(defaultRemindTime);
    }

    private void updateSelectedCalendar(CalendarInfo calendar) {
        selectedCalendar = calendar;
        calendarNameView.setText(selectedCalendar.getName());
    }

    /**
     * The only place selectedDate changes. Both labels are reformatted from the same Date, so they
     * cannot disagree.
     */
    private void updateStartTime(long date) {
        selectedDate = new Date(date);
        eventStartDay.setText(dateStartFormat.format(selectedDate));
        eventStartTime.setText(timeStartFormat.format(selectedDate));
    }

    private void updateDuration(long duration) {
        this.duration = duration;
        eventDurationView.setText(DateUtils.formatTime(duration));
    }

    private void updateRemind(long remindTime) {
        this.remindTime = remindTime;
        eventRemindView.setText("За " + DateUtils.formatTime(remindTime));
    }

    public void onPickCalendar(View view) {}

    /**
     * Seeds the dialog with the current start date. Calendar.MONTH is zero-based, matching the
     * monthOfYear value the dialog hands back to onDateSet.
     */
    public void onPickDate(View view) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(selectedDate);
        DatePickerDialog dialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setAccentColor(getResources().getColor(R.color.cobra_color));
        dialog.show(getFragmentManager(), "datePickerDialog");
    }

    public void onPickTime(View view) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(selectedDate);
        // The true argument asks for 24-hour mode, matching the HH:mm label.
        TimePickerDialog dialog = TimePickerDialog.newInstance(this, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), true);
        dialog.setAccentColor(getResources().getColor(R.color.cobra_color));
        dialog.show(getFragmentManager(), "timePickerDialog");
    }

    public void onPickDuration(View view) {
        // Labels come from reminder_time, and the tapped index is looked up in
        // reminder_time_minutes. The two arrays must therefore have the same length and order.
        final String[] reminders = App.instance.getResources().getStringArray(R.array.reminder_time);

        UIUtils.showDialog(this, getString(R.string.event_duration), reminders, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int min = App.instance.getResources().getIntArray(R.array.reminder_time_minutes)[which];
                // Computed in int before widening to long, so it stays exact only up to 35,791
                // minutes. For example, 90 minutes gives 5,400,000 ms.
                long mills = min * 60 * 1000;
                updateDuration(mills);
            }

        }, 0, null, R.string.cancel, null);
    }

    /**
     * Uses the same labels and minute table as the duration picker. Each label gets the same "За "
     * prefix that updateRemind puts on its label.
     */
    public void onPickRemind(View view) {
        final String[] reminders = App.instance.getResources().getStringArray(R.array.reminder_time);
        for (int i = 0; i < reminders.length; i++) {
            reminders[i] = "За " + reminders[i];
        }

        UIUtils.showDialog(this, getString(R.string.event_remind), reminders, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Same index-to-minutes lookup and int arithmetic as the duration picker, so the
                // same range applies.
                int min = App.instance.getResources().getIntArray(R.array.reminder_time_minutes)[which];
                long mills = min * 60 * 1000;
                updateRemind(mills);
            }

        }, 0, null, R.string.cancel, null);
    }

    @Override
    public void onTimeSet(TimePickerDialog dialog, int hourOfDay, int minute, int second) {
        // Keeps the date and replaces only the hour and minute. The seconds and milliseconds
        // already in selectedDate are kept, and the picker's second argument is ignored.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(selectedDate);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        updateStartTime(calendar.getTimeInMillis());
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        // Keeps the time of day and replaces year, month and day. Calendar is lenient by default,
        // so an out-of-range day would roll into the next month.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(selectedDate);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        updateStartTime(calendar.getTimeInMillis());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.new_event_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button finishes without saving and without setting a result.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_save) {
            // Routed through the dispatcher so that saveEvent runs only once WRITE_CALENDAR is
            // held, either now or after the prompt.
            VehicleNewCalendarEventActivityPermissionsDispatcher.saveEventWithPermissionCheck(this);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding the result is required: without it, granting the prompt would never lead to
        // saveEvent.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        VehicleNewCalendarEventActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @NeedsPermission(Manifest.permission.WRITE_CALENDAR)
    public void saveEvent() {
        String eventTitleText = eventTitle.getText().toString();
        String eventDescriptionText = eventDescription.getText().toString();

        long eventId = CalendarUtils.addEventToCalendar(selectedDate.getTime(), duration, remindTime,
                selectedCalendar.getId(), eventTitleText, eventDescriptionText);

        // A non-positive id counts as failure: the screen stays open, with no toast and no result.
        // On success, the returned event ends at start plus duration, so a 13:00 start with the
        // 2-hour default ends at 15:00.
        if (eventId > 0) {
            Toast.makeText(VehicleNewCalendarEventActivity.this, getString(R.string.event_created), Toast.LENGTH_LONG).show();

            Intent returnIntent = new Intent();
            returnIntent.putExtra("event", new CalendarEvent(eventId, selectedCalendar.getId(), eventTitleText, eventDescriptionText,
                    selectedDate.getTime(), selectedDate.getTime() + duration));
            setResult(RESULT_OK,returnIntent);
            finish();
        }
    }
}
