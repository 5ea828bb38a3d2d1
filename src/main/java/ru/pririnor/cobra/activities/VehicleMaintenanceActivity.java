/*
 * Screen for booking, changing and cancelling a service appointment for the current vehicle.
 * onCreate binds the views, puts a pager of month calendars on screen and sends three commands:
 * reasons, today's schedule and the current booking. The handlers marked @Subscribe take the
 * finished command objects. They fill the reasons spinner and the schedule adapter, and choose
 * which of three layouts to show: new-booking form, confirmed booking or pending booking. Picking
 * a day asks for that day's schedule, and picking a slot stores its time in the grid adapter.
 * scheduleMaintenance then sends an add or update command, and the add reply triggers a fresh load
 * of the current booking.
 */
package ru.pririnor.cobra.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.otto.Subscribe;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.MonthCellDescriptor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.activities.base.SessionSupportActivity;
import ru.pririnor.cobra.adapters.ScheduleGridAdapter;
import ru.pririnor.cobra.models.CalendarInfo;
import ru.pririnor.cobra.models.Maintenance;
import ru.pririnor.cobra.models.MaintenanceHour;
import ru.pririnor.cobra.models.MaintenanceReason;
import ru.pririnor.cobra.models.MaintenaneSchedule;
import ru.pririnor.cobra.network.AddMaintenanceRecord;
import ru.pririnor.cobra.network.CancelCurrentMaintenance;
import ru.pririnor.cobra.network.GetCurrentMaintenance;
import ru.pririnor.cobra.network.GetMaintenanceReasons;
import ru.pririnor.cobra.network.GetMaintenanceSchedule;
import ru.pririnor.cobra.network.UpdateMaintenanceRecord;
import ru.pririnor.cobra.network.models.JSONNetworkCmd;
import ru.pririnor.cobra.network.utils.VolleyManager;
import ru.pririnor.cobra.ui.fragments.DatePickerFragment;
import ru.pririnor.cobra.ui.fragments.MaintenanceDialogFragment;
import ru.pririnor.cobra.utils.CalendarUtils;
import ru.pririnor.cobra.utils.DateUtils;
import ru.pririnor.cobra.utils.VehicleManager;

@RuntimePermissions public class VehicleMaintenanceActivity extends SessionSupportActivity
    implements MaintenanceDialogFragment.MaintenanceDialogFragmentListener {

  /**
   * Its state is sent as the integer 1 or 0 in the add and update commands built by
   * scheduleMaintenance.
   */
  private CheckBox pushReminderCheckbox;
  private TextView currentMaintenenaceRecordDate;

  private EditText commentEditText;
  /**
   * Set only by onCurrentMaintenanceRecordLoaded when the reply has a positive timestamp, and
   * cleared after a successful cancel. While non-null, scheduleMaintenance sends an update instead
   * of an add, and its timestamp identifies the device calendar event to remove.
   */
  private Maintenance currentMaintenance;

  /**
   * Each non-empty reasons reply is appended here. scheduleMaintenance and changeMaintenance treat
   * a spinner position as an index into this list.
   */
  private List<MaintenanceReason> reasons = new ArrayList<>();
  private CheckBox addToCalendarCheckbox;
  private Spinner reasonsSpinner;

  /**
   * Pager adapter with one CalendarPickerView per month, counting from the current month. The one
   * adapter instance is the date listener, the selectability filter and the invalid-date listener
   * of every page, so all pages share its date fields.
   */
  static class DatePageAdapter extends PagerAdapter
      implements CalendarPickerView.OnDateSelectedListener,
      CalendarPickerView.DateSelectableFilter,
      CalendarPickerView.OnInvalidDateSelectedListener {

    private Date startDate;
    private Date endDate;
    private Context context;
    /**
     * Holds only the pages currently attached to the pager, keyed by position. instantiateItem
     * adds them and destroyItem removes them, so the loops below visit live pages only.
     */
    private SparseArray<ViewGroup> viewsCache = new SparseArray<>();
    /**
     * Stays 0, so the tag set in createCalendarPickerView is the negated position, for example -3
     * on the fourth page.
     */
    private int initialPosition;
    private DatePickerFragment.UpdateDateListener listener;
    /**
     * Calendar of the page the pager treats as primary. setPrimaryItem updates it on every page
     * change, and onInvalidDateSelected reads it.
     */
    private CalendarPickerView currentView;

    public DatePageAdapter(Context context, DatePickerFragment.UpdateDateListener listener) {
      this.context = context;
      this.listener = listener;
      initialPosition = 0;
    }

    public Date getStartDate() {
      return startDate;
    }

    public Date getEndDate() {
      return endDate;
    }

    /**
     * instantiateItem returns the page layout itself as the key object, so a reference comparison
     * is enough.
     */
    @Override public boolean isViewFromObject(View view, Object o) {
      return view == o;
    }

    @Override public Object instantiateItem(ViewGroup container, int position) {
      ViewGroup layout = createCalendarPickerView(position);
      container.addView(layout);
      viewsCache.put(position, layout);
      return layout;
    }

    @Override public void destroyItem(ViewGroup container, int position, Object object) {
      viewsCache.delete(position);
      container.removeView((View) object);
    }

    /**
     * Assumes child 0 of each page layout is the CalendarPickerView. Another first child would
     * make the cast throw.
     */
    @Override public void setPrimaryItem(ViewGroup container, int position, Object object) {
      currentView = (CalendarPickerView) ((ViewGroup) object).getChildAt(0);
      currentView.setInvalidDateMessage(R.string.invalid_date_past);
    }

    public ViewGroup getView(int position) {
      return viewsCache.get(position);
    }

    /**
     * Fixed at 24 pages: position 0 is the current month and position 23 is 23 months ahead.
     */
    @Override public int getCount() {
      return 24;
    }

    private ViewGroup createCalendarPickerView(int position) {
      ViewGroup layout = (ViewGroup) LayoutInflater.from(context)
          .inflate(R.layout.widget_date_picker_maintenance_view, null);
      CalendarPickerView calendarView = (CalendarPickerView) layout.findViewById(R.id.calendar_view);

      // Shifted forward by the page position in months, so page 2 opened in January shows March.
      Calendar pageMonth = Calendar.getInstance();
      pageMonth.add(Calendar.MONTH, position);
      DateUtils.getCurrentMonthStart(pageMonth);

      // the selectable range never starts before the current moment
      Date monthStart = new Date(Math.max(pageMonth.getTime().getTime(), System.currentTimeMillis()));
      // SINGLE mode keeps one selected day per page, and each tap reaches onDateSelected.
      calendarView.init(monthStart, DateUtils.getMonthEnd(pageMonth))
          .inMode(CalendarPickerView.SelectionMode.SINGLE);
      calendarView.setTag(initialPosition - position);

      boolean startDateInCalendar = false;
      if (startDate != null) {
        startDateInCalendar = calendarView.isDateInCalendar(startDate);
      }

      boolean endDateInCalendar = false;
      if (endDate != null) {
        endDateInCalendar = calendarView.isDateInCalendar(endDate);
      }

      // The adapter, not the page, handles selection, filtering and invalid taps. Every page
      // therefore reports to the same object.
      calendarView.setOnDateSelectedListener(this);
      calendarView.setDateSelectableFilter(this);
      calendarView.setOnInvalidDateSelectedListener(this);
      return layout;
    }

    /**
     * Forwards the picked day to the activity's dateListener. The second argument is null because
     * only one date is chosen.
     */
    @Override public void onDateSelected(Date date, MonthCellDescriptor monthCellDescriptor) {
      if (listener != null) {
        listener.onDateUpdated(date, null);
      }
    }

    private void resetStartDate(boolean resetOnlyExcept) {
      int start = 0;
      int end = viewsCache.size();
      for (int i = start; i < end; i++) {
        int pos = viewsCache.keyAt(i);
        ViewGroup holder = viewsCache.get(pos);
        CalendarPickerView view = (CalendarPickerView) holder.getChildAt(0);
        if (view != null && view.isDateInCalendar(startDate)) {
          if (view != currentView || !resetOnlyExcept) {
            view.clearSelection();
            break;
          }
        }
      }
    }

    /**
     * Clears selection, without firing callbacks, on each live page whose range holds either
     * stored date. isDateDateSelectable-style filtering reaches it only when both dates are set,
     * because both are passed to isDateInCalendar here.
     */
    private void resetDates() {
      int start = 0;
      int end = viewsCache.size();
      for (int i = start; i < end; i++) {
        int pos = viewsCache.keyAt(i);
        ViewGroup holder = viewsCache.get(pos);
        CalendarPickerView view = (CalendarPickerView) holder.getChildAt(0);
        if (view != null && (view.isDateInCalendar(startDate) || view.isDateInCalendar(endDate)))
          view.clearSelectionWithoutUpdate();
      }
    }

    private void selectRange() {
      Calendar cal = Calendar.getInstance();
      cal.setTime(startDate);
      int startMonth = cal.get(Calendar.YEAR) * 12 + cal.get(Calendar.MONTH);
      cal.setTime(endDate);
      int endMonth = cal.get(Calendar.YEAR) * 12 + cal.get(Calendar.MONTH);

      if (endMonth - startMonth > 0) {
        int start = 0;
        int end = viewsCache.size();
        for (int i = start; i < end; i++) {
          int pos = viewsCache.keyAt(i);
          ViewGroup holder = viewsCache.get(pos);
          CalendarPickerView calendarView = (CalendarPickerView) holder.getChildAt(0);
          if (calendarView != null && calendarView.isDateInCalendar(startDate)) {
            // select from start date to month's end
            calendarView.selectToMonthEnd();
          }
          if (calendarView != null && calendarView.isDateInCalendar(endDate)) {
            // select from month's start to end date
            calendarView.selectFromMonthStart();
          }
        }
      }
    }

    /**
     * Any unselection drops both stored dates.
     */
    @Override public void onDateUnselected(Date date, MonthCellDescriptor monthCellDescriptor) {
      endDate = null;
      startDate = null;
    }

    /**
     * Every branch returns true, so every day inside a page's range can be picked. When both dates
     * are set, the check also clears the selection on the pages holding them.
     */
    @Override public boolean isDateSelectable(Date date) {
      if (startDate != null && endDate == null) {
        long delta = date.getTime() - startDate.getTime();
        TimeUnit.DAYS.convert(delta, TimeUnit.MILLISECONDS);
        return true;
      } else if (startDate != null && endDate != null) {
        resetDates();
        return true;
      }
      return true;
    }

    /**
     * Shows the not-in-calendar error only for dates outside the primary page's range. Other
     * invalid taps get no handling here.
     */
    @Override public void onInvalidDateSelected(Date date) {
      if (!currentView.isDateInCalendar(date)) {
        currentView.showNotInCalendarError();
      }
    }
  }

  private DatePageAdapter adapter;

  /**
   * Handles a picked day by dimming the grid, showing the loader and requesting that day's
   * schedule. scheduleLoaded undoes the dimming and the loader. getRawOffset is the zone's
   * standard offset without daylight saving, so in UTC+3 the sent time is the picked time plus
   * 10,800,000 ms.
   */
  private DatePickerFragment.UpdateDateListener dateListener =
      new DatePickerFragment.UpdateDateListener() {
        @Override public void onDateUpdated(Date onDate, Date ignore) {
          scheduleGridLayout.setAlpha(0.5f);
          scheduleLoader.setVisibility(View.VISIBLE);
          long start = onDate.getTime();
          VolleyManager.execute(
              new GetMaintenanceSchedule(start + TimeZone.getDefault().getRawOffset()));
        }
      };
  private ViewPager datePickerPager;

  private LinearLayout newMaintenanceRecordLayout;
  private LinearLayout currentMaintenanceRecordLayout;
  private LinearLayout pendingMaintenanceRecordLayout;

  private GridView scheduleGridView;
  private GridLayout scheduleGridLayout;
  private ProgressBar scheduleLoader;
  private ProgressDialog loadingDialog;

  private ScheduleGridAdapter scheduleGridAdapter;

  /**
   * The clicked view's tag must be a MaintenanceHour. Its time becomes the selection, which
   * scheduleMaintenance later reads, and the other-time button is deselected.
   */
  private View.OnClickListener scheduleViewClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      MaintenanceHour maintenanceHour = (MaintenanceHour) v.getTag();
      scheduleGridAdapter.setSelectedTime(maintenanceHour.getTime());
      otherTimeButton.setSelected(false);
      invalidateSchedule();
    }
  };


  private TextView otherTimeButton;
  private View.OnClickListener otherTimeClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      // Sets the selection to DateUtils.startOfDay of the current moment, so the dialog's booking
      // carries that day-start time instead of a slot.
      scheduleGridAdapter.setSelectedTime(DateUtils.startOfDay(System.currentTimeMillis()));
      String[] reasonStrings = new String[reasons.size()];
      MaintenanceReason[] radioReasons = new MaintenanceReason[reasons.size()];
      for (int i = 0; i < reasons.size(); i++) {
        reasonStrings[i] = reasons.get(i).getReason();
        radioReasons[i] = reasons.get(i);
      }

      // Before the reasons reply arrives, the dialog receives an empty array. The user's choice
      // comes back through onAddMaintenance.
      MaintenanceDialogFragment.newInstance(radioReasons).show(getSupportFragmentManager(), "maintenance");
    }
  };


  /**
   * The views are bound before the three commands are sent, so the handlers find their fields set.
   * All three layouts start hidden, and onCurrentMaintenanceRecordLoaded later decides which one
   * to show.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_vehicle_maintenance);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle(R.string.maintenance_calendar_title);

    adapter = new DatePageAdapter(this, dateListener);
    datePickerPager = (ViewPager) findViewById(R.id.pager);
    datePickerPager.setAdapter(adapter);
    datePickerPager.setCurrentItem(0);
    datePickerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override public void onPageSelected(int position) {
        invalidateSchedule();
      }

      @Override public void onPageScrollStateChanged(int state) {

      }
    });

    pushReminderCheckbox = (CheckBox) findViewById(R.id.push_reminder);
    commentEditText = (EditText) findViewById(R.id.comment_edit_text);
    addToCalendarCheckbox = (CheckBox) findViewById(R.id.add_to_calendar);
    reasonsSpinner = (Spinner) findViewById(R.id.reasons_spinner);
    scheduleGridLayout = (GridLayout) findViewById(R.id.schedule_grid_layout);
    scheduleLoader = (ProgressBar) findViewById(R.id.schedule_loading);
    scheduleGridView = (GridView) findViewById(R.id.schedule_grid_view);
    scheduleGridAdapter = new ScheduleGridAdapter(scheduleViewClickListener);
    scheduleGridView.setAdapter(scheduleGridAdapter);
    otherTimeButton = (TextView) findViewById(R.id.other_time_button);
    otherTimeButton.setOnClickListener(otherTimeClickListener);

    newMaintenanceRecordLayout = (LinearLayout) findViewById(R.id.new_maintenance_record_layout);
    newMaintenanceRecordLayout.setVisibility(View.GONE);
    currentMaintenanceRecordLayout =
        (LinearLayout) findViewById(R.id.current_maintenance_record_layout);
    currentMaintenanceRecordLayout.setVisibility(View.GONE);
    pendingMaintenanceRecordLayout =
        (LinearLayout) findViewById(R.id.pending_maintenance_record_layout);
    pendingMaintenanceRecordLayout.setVisibility(View.GONE);
    currentMaintenenaceRecordDate = (TextView) findViewById(R.id.maintenance_date_view);

    VolleyManager.execute(new GetMaintenanceReasons());
    VolleyManager.execute(new GetMaintenanceSchedule(
        DateUtils.startOfDay(System.currentTimeMillis()) + TimeZone.getDefault().getRawOffset()));
    // Needs a current vehicle in VehicleManager, because getId is called on it directly.
    VolleyManager.execute(
        new GetCurrentMaintenance(VehicleManager.instance().getCurrentVehicle().getId()));
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
    }
    // Home finishes the screen but still passes the item to the superclass.
    return super.onOptionsItemSelected(item);
  }

  /**
   * The loader is reset before the null checks, so a failed or empty reply does not leave the grid
   * dimmed.
   */
  @Subscribe public void scheduleLoaded(GetMaintenanceSchedule cmd) {
    scheduleGridLayout.setAlpha(1.0f);
    scheduleLoader.setVisibility(View.INVISIBLE);
    if (cmd == null || cmd.getSchedule() == null)
      return;

    scheduleGridAdapter.setSchedule(cmd.getSchedule());
    scheduleGridAdapter.notifyDataSetChanged();
  }

  @Subscribe public void reasonsLoaded(GetMaintenanceReasons reasonsResp) {
    // A null or empty reply leaves the spinner without an adapter. Its selected position then
    // stays negative, which scheduleMaintenance rejects.
    if (reasonsResp == null || reasonsResp.getReasons().size() <= 0) return;
    reasons.addAll(reasonsResp.getReasons());
    String[] reasonsArray = new String[reasonsResp.getReasons().size()];
    for (int i = 0; i < reasonsResp.getReasons().size(); i++) {
      reasonsArray[i] = reasonsResp.getReasons().get(i).getReason();
    }
    ArrayAdapter<String> adapter =
        new ArrayAdapter<String>(this, R.layout.listitem_spinner_reason_item, reasonsArray);
    reasonsSpinner.setAdapter(adapter);
  }

  private void fillSchedule(MaintenaneSchedule aSchedule) {
    final SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
    scheduleGridLayout.removeAllViews();
    final int items = aSchedule.getHours().size();
    for (int i = 0; i < items; i++) {

      ViewGroup hourLayout = (ViewGroup) LayoutInflater.from(this)
          .inflate(R.layout.widget_schedule_hour, scheduleGridLayout, false);
      TextView button = (TextView) hourLayout.getChildAt(0);
      button.setOnClickListener(scheduleViewClickListener);
      long dateInMillis = aSchedule.getHours().get(i).getTime();
      button.setText(timeFormatter.format(new Date(dateInMillis)));
      button.setEnabled(!aSchedule.getHours().get(i).isBusy());
      button.setTag(aSchedule.getHours().get(i));
      final int SPAN_LENGTH = 5;
      GridLayout.Spec rowSpec = GridLayout.spec(i / SPAN_LENGTH);
      GridLayout.Spec colSpec = GridLayout.spec(i - (i / SPAN_LENGTH) * SPAN_LENGTH);
      GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(rowSpec, colSpec);
      layoutParams.width = scheduleGridLayout.getWidth() / SPAN_LENGTH;
      layoutParams.height = 100;
      hourLayout.setLayoutParams(layoutParams);
      scheduleGridLayout.addView(hourLayout);
    }

    invalidateSchedule();
  }

  private void invalidateSchedule() {
  }

  public void scheduleMaintenance(View view) {
    // A selected time of 0 means no slot was picked, since every selection path stores a real
    // time.
    if (scheduleGridAdapter.getSelectedTime() == 0l) {
      Toast.makeText(this, R.string.schedule_maintenance_time_required, Toast.LENGTH_LONG).show();
      return;
    }
    boolean addToCalendar = addToCalendarCheckbox.isChecked();
    int vehicleId = VehicleManager.instance().getCurrentVehicle().getId();
    // No reason is offered until a non-empty reasons reply has come.
    if (reasonsSpinner.getSelectedItemPosition() < 0) {
      Toast.makeText(this, R.string.schedule_maintenance_reason_required, Toast.LENGTH_LONG).show();
      return;
    }
    // Uses the spinner position as an index into reasons, so the two must stay in the same order.
    final MaintenanceReason spinnerReason = reasons.get(reasonsSpinner.getSelectedItemPosition());

    AddMaintenanceRecord cmd = null;
    // UpdateMaintenanceRecord is assigned to an AddMaintenanceRecord variable, so both go through
    // the same send path and the same reply type.
    if (currentMaintenance != null) {
      cmd = new UpdateMaintenanceRecord(vehicleId, commentEditText.getText().toString(),
          scheduleGridAdapter.getSelectedTime(), spinnerReason.getKey(),
          pushReminderCheckbox.isChecked() ? 1 : 0, addToCalendarCheckbox.isChecked());
    } else {
      cmd = new AddMaintenanceRecord(vehicleId, commentEditText.getText().toString(),
          scheduleGridAdapter.getSelectedTime(), spinnerReason.getKey(),
          pushReminderCheckbox.isChecked() ? 1 : 0, addToCalendarCheckbox.isChecked());
    }

    if (addToCalendar) {
      // Goes through the PermissionsDispatcher check, which calls createEventWithCalendar once
      // both calendar permissions are granted. If they are not granted, nothing is sent.
      VehicleMaintenanceActivityPermissionsDispatcher.createEventWithCalendarWithPermissionCheck(this, cmd);
    } else {
      createEventWithoutCalendar(cmd);
    }
  }



  /**
   * Shows the device calendars by name. Choosing one first writes the event there and then sends
   * the command. The negative button closes the dialog without sending anything, and an empty
   * calendar list gives a dialog with no items.
   */
  @NeedsPermission({ Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR })
  public void createEventWithCalendar(final AddMaintenanceRecord addMaintenanceRecord) {
    final List<CalendarInfo> calendars = CalendarUtils.getCalendarList();
    String[] choices = new String[calendars.size()];
    for (int i = 0; i < choices.length; i++) {
      choices[i] = calendars.get(i).getName();
    }

    AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Выберите календарь")
        .setItems(choices, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            CalendarInfo item = calendars.get(which);
            CalendarUtils.addMaintenanceToCalendar(addMaintenanceRecord.getTimestamp(), item.getId(),
                getString(R.string.maintenance_calendar_title), addMaintenanceRecord.getComment());
            loadingDialog = ProgressDialog.show(VehicleMaintenanceActivity.this, null, getString(R.string.please_wait));
            VolleyManager.execute(addMaintenanceRecord);
          }
        }).setNegativeButton(R.string.cancel, null).create();
    dialog.show();
  }

  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Passes permission results to the dispatcher so that a granted request resumes
    // createEventWithCalendar.
    VehicleMaintenanceActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
  }

  public void createEventWithoutCalendar(AddMaintenanceRecord addMaintenanceRecord) {
    loadingDialog = ProgressDialog.show(this, null, getString(R.string.please_wait));
    VolleyManager.execute(addMaintenanceRecord);
  }

  /**
   * Fills the form from the current booking and shows only the form. A following
   * scheduleMaintenance sends an update because currentMaintenance is still set. The reason is
   * matched by its text; if nothing matches, the spinner keeps its previous choice.
   */
  public void changeMaintenance(View view) {
    if (currentMaintenance != null) {
      //fill controls and let user change time
      scheduleGridAdapter.setSelectedTime(currentMaintenance.getTimestamp());
      commentEditText.setText(currentMaintenance.getComment());
      pushReminderCheckbox.setChecked(currentMaintenance.isNeedToInform());
      for (int i = 0; i < reasons.size(); i++) {
        if (reasons.get(i).getReason().equals(currentMaintenance.getReason())) {
          reasonsSpinner.setSelection(i);
          break;
        }
      }
      //set layouts visibilities to change maintenance
      newMaintenanceRecordLayout.setVisibility(View.VISIBLE);
      currentMaintenanceRecordLayout.setVisibility(View.GONE);
      pendingMaintenanceRecordLayout.setVisibility(View.GONE);
    }
  }

  public void cancelMaintenance(View view) {
    loadingDialog = ProgressDialog.show(this, null, getString(R.string.please_wait));
    VolleyManager.execute(
        new CancelCurrentMaintenance(VehicleManager.instance().getCurrentVehicle().getId()));
  }

  /**
   * On success, removes the calendar event at the old timestamp, clears the booking and reuses the
   * no-booking path to show the form. On error, only the progress dialog is dismissed.
   */
  @Subscribe public void onMaintenanceCancelled(CancelCurrentMaintenance cmd) {
    if (loadingDialog != null)
      loadingDialog.dismiss();
    if (cmd.getError() == null) {
      if (currentMaintenance != null) {
        CalendarUtils.removeMaintenanceEvent(currentMaintenance.getTimestamp());
      }
      currentMaintenance = null;
      onCurrentMaintenanceRecordLoaded(null);
    }
  }

  @Subscribe public void onCurrentMaintenanceRecordLoaded(GetCurrentMaintenance cmd) {
    // A null reply, a missing booking or a timestamp of 0 or less all count as no booking.
    if (cmd == null || cmd.getMaintenance() == null || cmd.getMaintenance().getTimestamp() <= 0) {
      //no current maintenance - show new maintenance record form
      newMaintenanceRecordLayout.setVisibility(View.VISIBLE);
      currentMaintenanceRecordLayout.setVisibility(View.GONE);
      pendingMaintenanceRecordLayout.setVisibility(View.GONE);
      return;
    }

    currentMaintenance = cmd.getMaintenance();
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(currentMaintenance.getTimestamp());
    int hour = cal.get(Calendar.HOUR_OF_DAY);
    int minutes = cal.get(Calendar.MINUTE);
    // A booking whose local time is exactly 00:00 gets the pending layout instead of a time
    // display. For example, 14.03 at 00:00 shows as pending, while 14.03 at 09:30 shows as
    // "14.03.yyyy 09:30".
    if (hour == 0 && minutes == 0) {
      pendingMaintenanceRecordLayout.setVisibility(View.VISIBLE);
      pendingMaintenanceRecordLayout.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
        }
      });
      currentMaintenanceRecordLayout.setVisibility(View.GONE);
    } else {
      pendingMaintenanceRecordLayout.setVisibility(View.GONE);
      currentMaintenanceRecordLayout.setVisibility(View.VISIBLE);
      SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
      currentMaintenenaceRecordDate.setText(dateFormat.format(new Date(currentMaintenance.getTimestamp())));
    }
    newMaintenanceRecordLayout.setVisibility(View.GONE);
  }

  /**
   * Also handles replies to updates sent by scheduleMaintenance. currentMaintenance still holds
   * the previous booking here, so a successful change removes the old calendar event. The current
   * booking is reloaded whether or not the command failed, which refreshes the layouts.
   */
  @Subscribe public void onMaintenanceRecordAdded(AddMaintenanceRecord cmd) {
    if (loadingDialog != null)
      loadingDialog.dismiss();
    if (cmd.getError() != null) {
      // The booking is unchanged, and so is its calendar event.
      Toast.makeText(this, cmd.getError().getHumanReadableMessage(), Toast.LENGTH_LONG).show();
    } else if (currentMaintenance != null) {
      CalendarUtils.removeMaintenanceEvent(currentMaintenance.getTimestamp());
    }
    VolleyManager.execute(
        new GetCurrentMaintenance(VehicleManager.instance().getCurrentVehicle().getId()));
  }

  /**
   * Callback from the other-time dialog. It always sends a new record, never an update, with
   * reminder 0, no calendar entry and the day-start time set by otherTimeClickListener.
   */
  @Override public void onAddMaintenance(MaintenanceReason reason, String comment) {
    loadingDialog = ProgressDialog.show(this, null, getString(R.string.please_wait));
    int currentVehicleId = VehicleManager.instance().getCurrentVehicle().getId();
    VolleyManager.execute(
        new AddMaintenanceRecord(currentVehicleId, comment,
            scheduleGridAdapter.getSelectedTime(), reason.getKey(), 0,
            false));
  }
}
