/*
 * Shows and edits the current vehicle's weekly autostart schedule, one row per weekday with a
 * checkbox and a start time. Every change goes out as a network command through VolleyManager. Its
 * result comes back to one of the @Subscribe handlers, which either reports an error or sends
 * GetAutostartConfig so the screen redraws from the server's list. Toggling a checkbox sends
 * SetAutostartStatus for the config stored in its tag. OK in the time picker adds a config for the
 * tapped day, first deleting that day's existing config and sending the add from the delete's
 * response through lastSelectedTime and lastSelectedWeekDay; cancel deletes that day's config. The
 * wait dialog opened for a change stays until a handler closes it after an error or after the
 * reload arrives.
 */
package ru.pririnor.cobra.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.App;
import ru.pririnor.cobra.activities.base.VehicleSettingsBaseActivity;
import ru.pririnor.cobra.models.AutostartConfig;
import ru.pririnor.cobra.network.AddAutostartConfig;
import ru.pririnor.cobra.network.DeleteAutostartConfig;
import ru.pririnor.cobra.network.GetAutostartConfig;
import ru.pririnor.cobra.network.SetAutostartStatus;
import ru.pririnor.cobra.network.models.JSONNetworkCmd;
import ru.pririnor.cobra.network.utils.VolleyManager;
import ru.pririnor.cobra.utils.UIUtils;
import ru.pririnor.cobra.utils.VehicleManager;

public class VehicleAutostartSettingsActivity extends VehicleSettingsBaseActivity {

    private ProgressBar loadingBar;

    private ViewGroup content;

    private ViewGroup retryLayout;

    /**
     * Each day checkbox holds, as its tag, the loaded AutostartConfig covering that day.
     * updateConfig sets the tag, and the click listener needs it to know which config id to
     * switch.
     */
    private CheckBox mondayCheckBox;

    private CheckBox tuesdayCheckBox;

    private CheckBox wednesdayCheckBox;

    private CheckBox thursdayCheckBox;

    private CheckBox fridayCheckBox;

    private CheckBox saturdayCheckBox;

    private CheckBox sundayCheckBox;

    /**
     * Each time view's tag is its day's bit flag, set in onCreate and read back as an Integer by
     * timeViewClick.
     */
    private TextView mondayTimeView;

    private TextView tuesdayTimeView;

    private TextView wednesdayTimeView;

    private TextView thursdayTimeView;

    private TextView fridayTimeView;

    private TextView saturdayTimeView;

    private TextView sundayTimeView;

    /**
     * Row containers, used here only to look up the checkbox and time view inside each row.
     */
    private View mondayView;

    private View tuesdayView;

    private View wednesdayView;

    private View thursdayView;

    private View fridayView;

    private View saturdayView;

    private View sundayView;

    private ProgressDialog loadingDialog;

    /**
     * Formats a config's time of day as 24-hour hours and minutes in the device's default time
     * zone.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * Weekday bit flags, Monday lowest. A config's week-day mask is their OR: Monday plus Friday
     * is 1 | 16 = 17. updateConfig tests each bit, and each time view carries one flag.
     */
    private final int MONDAY = 1;

    private final int TUESDAY = 2;

    private final int WEDNESDAY = 4;

    private final int THURSDAY = 8;

    private final int FRIDAY = 16;

    private final int SATURDAY = 32;

    private final int SUNDAY = 64;

    /**
     * Loaded configs keyed by their whole week-day mask, so a single day flag finds only a config
     * for exactly that day. A later config with the same mask replaces the earlier one. The map is
     * rebuilt on each successful load and is used to find the config to delete before adding one.
     */
    private SparseArray<AutostartConfig> serverConfigs = new SparseArray<AutostartConfig>();

    /**
     * Время которое выбрал пользователь в настройке
     */
    private long lastSelectedTime = -1;

    /**
     * В этот день недели мы устанавливаем таймер
     */
    private int lastSelectedWeekDay = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autostart_modes);

        setTitle(R.string.autostart_modes);

        mondayView = findViewById(R.id.monday_item);
        tuesdayView = findViewById(R.id.tuesday_item);
        wednesdayView = findViewById(R.id.wednesday_item);
        thursdayView = findViewById(R.id.thursday_item);
        fridayView = findViewById(R.id.friday_item);
        saturdayView = findViewById(R.id.saturday_item);
        sundayView = findViewById(R.id.sunday_item);

        mondayCheckBox = (CheckBox) mondayView.findViewById(R.id.monday_checkbox);
        mondayCheckBox.setOnClickListener(checkboxClickListener);

        tuesdayCheckBox = (CheckBox) tuesdayView.findViewById(R.id.tuesday_checkbox);
        tuesdayCheckBox.setOnClickListener(checkboxClickListener);

        wednesdayCheckBox = (CheckBox) wednesdayView.findViewById(R.id.wednesday_checkbox);
        wednesdayCheckBox.setOnClickListener(checkboxClickListener);

        thursdayCheckBox = (CheckBox) thursdayView.findViewById(R.id.thursday_checkbox);
        thursdayCheckBox.setOnClickListener(checkboxClickListener);

        fridayCheckBox = (CheckBox) fridayView.findViewById(R.id.friday_checkbox);
        fridayCheckBox.setOnClickListener(checkboxClickListener);

        saturdayCheckBox = (CheckBox) saturdayView.findViewById(R.id.saturday_checkbox);
        saturdayCheckBox.setOnClickListener(checkboxClickListener);

        sundayCheckBox = (CheckBox) sundayView.findViewById(R.id.sunday_checkbox);
        sundayCheckBox.setOnClickListener(checkboxClickListener);

        mondayTimeView = (TextView) mondayView.findViewById(R.id.monday_time_view);
        mondayTimeView.setTag(MONDAY);

        tuesdayTimeView = (TextView) tuesdayView.findViewById(R.id.tuesday_time_view);
        tuesdayTimeView.setTag(TUESDAY);

        wednesdayTimeView = (TextView) wednesdayView.findViewById(R.id.wednesday_time_view);
        wednesdayTimeView.setTag(WEDNESDAY);

        thursdayTimeView = (TextView) thursdayView.findViewById(R.id.thursday_time_view);
        thursdayTimeView.setTag(THURSDAY);

        fridayTimeView = (TextView) fridayView.findViewById(R.id.friday_time_view);
        fridayTimeView.setTag(FRIDAY);

        saturdayTimeView = (TextView) saturdayView.findViewById(R.id.saturday_time_view);
        saturdayTimeView.setTag(SATURDAY);

        sundayTimeView = (TextView) sundayView.findViewById(R.id.sunday_time_view);
        sundayTimeView.setTag(SUNDAY);

        // Starts in the loading state: only the progress bar is visible until
        // autostartConfigLoaded chooses between the content and the retry view.
        loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
        loadingBar.setVisibility(View.VISIBLE);

        content = (ViewGroup) findViewById(R.id.content);
        content.setVisibility(View.INVISIBLE);

        retryLayout = (ViewGroup) findViewById(R.id.retry_load_view);
        retryLayout.setVisibility(View.INVISIBLE);

        // First load; its result arrives in autostartConfigLoaded.
        VolleyManager.execute(new GetAutostartConfig(VehicleManager.instance().getCurrentVehicle()));
    }

    @Subscribe
    public void autostartStatusUpdated(SetAutostartStatus cmd) {
        // The error path only closes the dialog and shows a toast, and the checkbox is left as
        // clicked. On success the reload redraws the rows and closes the dialog.
        if (cmd.getError() != null) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            Toast.makeText(this, getString(R.string.error_autostart_status_change), Toast.LENGTH_LONG).show();
        } else {
            VolleyManager.execute(new GetAutostartConfig(VehicleManager.instance().getCurrentVehicle()));
        }
    }


    private View.OnClickListener checkboxClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A CheckBox toggles itself before its click listener runs, so isChecked() is already
            // the state the user asked for and is sent as the new active flag. A box with no
            // config tag toggles on screen, but no request is sent.
            CheckBox cb = (CheckBox) v;
            AutostartConfig config = (AutostartConfig) v.getTag();
            if (config != null) {
                loadingDialog = ProgressDialog.show(VehicleAutostartSettingsActivity.this, null, getString(R.string.please_wait));
                boolean active = cb.isChecked();
                VolleyManager.execute(new SetAutostartStatus(VehicleManager.instance().getCurrentVehicle(), config.getId(), active));
            }
        }
    };

    @Subscribe
    public void autostartConfigLoaded(GetAutostartConfig cmd) {
        // Ends every load, whether from onCreate, retry or a change: it hides the progress bar and
        // any wait dialog before showing either the content or the retry view.
        loadingBar.setVisibility(View.INVISIBLE);

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (cmd.getError() != null) {
            // An error with code 13 still shows the content and leaves the rows and serverConfigs
            // as they were; any other error swaps in the retry view.
            if (cmd.getError().getCode() == 13) {
                retryLayout.setVisibility(View.INVISIBLE);
                content.setVisibility(View.VISIBLE);
            } else {
                retryLayout.setVisibility(View.VISIBLE);
                content.setVisibility(View.INVISIBLE);
            }
        } else {

            // Cleared before refilling so that configs deleted on the server are no longer found
            // for replacement. updateConfig writes only the rows for days the new list covers.
            serverConfigs.clear();
            retryLayout.setVisibility(View.INVISIBLE);
            content.setVisibility(View.VISIBLE);
            for (AutostartConfig config : cmd.getItems()) {
                updateConfig(config);
                serverConfigs.append(config.getWeekDays(), config);
            }
        }
    }

    @Subscribe
    public void autostartConfigDeleted(DeleteAutostartConfig cmd) {
        // On failure the pending time and day are kept; the next picker use overwrites them.
        if (cmd.getError() != null) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            Toast.makeText(this, getString(R.string.error_autostart_set), Toast.LENGTH_LONG).show();
        } else {
            // Second step of replacing a day's config: the old one is gone, so the pending time
            // and day are added now. With nothing pending, the delete stands alone, and the reload
            // drops it from serverConfigs.
            if (lastSelectedTime != -1 && lastSelectedWeekDay > 0) {
                VolleyManager.execute(new AddAutostartConfig(VehicleManager.instance().getCurrentVehicle(), lastSelectedTime, lastSelectedWeekDay));
            } else {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                VolleyManager.execute(new GetAutostartConfig(VehicleManager.instance().getCurrentVehicle()));
            }
        }
    }

    @Subscribe
    public void autostartConfigAdded(AddAutostartConfig cmd) {
        // Reset before anything else, whether or not the add failed, so that no later delete
        // response turns into a second add.
        lastSelectedWeekDay = -1;
        lastSelectedTime = -1;

        if (cmd.getError() != null) {
            loadingDialog.dismiss();
            Toast.makeText(this, getString(R.string.error_autostart_set), Toast.LENGTH_LONG).show();
        } else {
            // On success the reload closes the wait dialog and shows the new time.
            VolleyManager.execute(new GetAutostartConfig(VehicleManager.instance().getCurrentVehicle()));
        }
    }

    /**
     * For every day bit in the mask, the row gets this config as its checkbox tag, its active
     * state and its formatted time. A config covering several days fills all their rows; for
     * example, mask 17 fills Monday and Friday. A later config for the same day overwrites an
     * earlier one.
     */
    private void updateConfig(AutostartConfig config) {
        // Configs with an empty mask, or with a time shift of zero or less, leave every row
        // untouched.
        if (config.getWeekDays() > 0 && config.getTimeShift() > 0) {
            if ((config.getWeekDays() & MONDAY) == MONDAY) {
                mondayCheckBox.setTag(config);
                mondayCheckBox.setChecked(config.isActive());
                // getTimeShift() is today's local midnight plus the time of day that parseJSON
                // brought back to local time, so the default-zone format shows that local time.
                mondayTimeView.setText(sdf.format(new Date(config.getTimeShift())));
            }

            if ((config.getWeekDays() & TUESDAY) == TUESDAY) {
                tuesdayCheckBox.setTag(config);
                tuesdayCheckBox.setChecked(config.isActive());
                tuesdayTimeView.setText(sdf.format(new Date(config.getTimeShift())));
            }

            if ((config.getWeekDays() & WEDNESDAY) == WEDNESDAY) {
                wednesdayCheckBox.setTag(config);
                wednesdayCheckBox.setChecked(config.isActive());
                wednesdayTimeView.setText(sdf.format(new Date(config.getTimeShift())));
            }

            if ((config.getWeekDays() & THURSDAY) == THURSDAY) {
                thursdayCheckBox.setTag(config);
                thursdayCheckBox.setChecked(config.isActive());
                thursdayTimeView.setText(sdf.format(new Date(config.getTimeShift())));
            }

            if ((config.getWeekDays() & FRIDAY) == FRIDAY) {
                fridayCheckBox.setTag(config);
                fridayCheckBox.setChecked(config.isActive());
                fridayTimeView.setText(sdf.format(new Date(config.getTimeShift())));
            }

            if ((config.getWeekDays() & SATURDAY) == SATURDAY) {
                saturdayCheckBox.setTag(config);
                saturdayCheckBox.setChecked(config.isActive());
                saturdayTimeView.setText(sdf.format(new Date(config.getTimeShift())));
            }

            if ((config.getWeekDays() & SUNDAY) == SUNDAY) {
                sundayCheckBox.setTag(config);
                sundayCheckBox.setChecked(config.isActive());
                sundayTimeView.setText(sdf.format(new Date(config.getTimeShift())));
            }

        }

    }

    /**
     * Puts the screen back into the loading state of onCreate and asks again; the View parameter
     * is not read.
     */
    public void retryLoad(View view) {
        loadingBar.setVisibility(View.VISIBLE);
        content.setVisibility(View.INVISIBLE);
        retryLayout.setVisibility(View.INVISIBLE);
        VolleyManager.execute(new GetAutostartConfig(VehicleManager.instance().getCurrentVehicle()));
    }

    public void timeViewClick(View v) {
        // The tag must be an Integer day flag as set in onCreate; a view without one fails this
        // cast.
        int tag = (Integer) v.getTag();
        // The tapped row's day, for OK and cancel alike.
        lastSelectedWeekDay = tag;
        // The same flag is passed to the dialog helper, and timeChangeListener later reads the day
        // back from the picker's own tag.
        UIUtils.showTimePickerDialog(this, getString(R.string.set_time), timeChangeListener, android.R.string.ok, postiveTimeClickListener, android.R.string.cancel, negativeTimeClickListener, tag);
    }

    private TimePicker.OnTimeChangedListener timeChangeListener = new TimePicker.OnTimeChangedListener() {

        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            // Overwrites the day with the picker's tag, so the picker must hold the same Integer
            // flag that timeViewClick stored.
            lastSelectedWeekDay = (Integer) view.getTag();
            // Milliseconds from the start of the day, less the zone's raw offset (except in demo
            // mode) as the server keeps them and AutostartConfig.parseJSON adds back; 1000L keeps
            // the sum in long. Example: 07:30 at UTC+3 gives 7*3,600,000 + 30*60,000 - 10,800,000
            // = 16,200,000. Times earlier than the offset go negative. OK also passes the picker's
            // starting time here, since a picker left as it opened sends no change event.
            lastSelectedTime = hourOfDay * 60 * 60 * 1000L + minute * 60 * 1000 // Время в милисекундах от начала дня
                    - (App.instance.isDemo ? 0 : TimeZone.getDefault().getRawOffset());
        }

    };

    private DialogInterface.OnClickListener postiveTimeClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Finds the picker by id inside the dialog, so the dialog's layout must contain
            // R.id.time_picker.
            TimePicker picker = (TimePicker) ((Dialog) dialog).findViewById(R.id.time_picker);
            timeChangeListener.onTimeChanged(picker, picker.getCurrentHour(), picker.getCurrentMinute());
            // Built up front but sent only when the day has no loaded config. Otherwise the delete
            // goes first, and autostartConfigDeleted sends a fresh add built from the same pending
            // time and day.
            AddAutostartConfig cmd = new AddAutostartConfig(VehicleManager.instance().getCurrentVehicle(), lastSelectedTime, lastSelectedWeekDay);
            // The wait dialog opens before either request and is closed by an error handler or by
            // the following reload.
            loadingDialog = ProgressDialog.show(VehicleAutostartSettingsActivity.this, null, getString(R.string.please_wait));
            if (serverConfigs.get(lastSelectedWeekDay) != null) {
                VolleyManager.execute(new DeleteAutostartConfig(VehicleManager.instance().getCurrentVehicle(), serverConfigs.get(lastSelectedWeekDay).getId()));
            } else {
                VolleyManager.execute(cmd);
            }
        }
    };

    private DialogInterface.OnClickListener negativeTimeClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Cleared before the delete so that its response only closes the dialog instead of
            // adding a config.
            lastSelectedTime = -1;
            // Deletes this day's config: as in OK, only a loaded config of this vehicle whose mask
            // is this day's flag alone.
            if (serverConfigs.get(lastSelectedWeekDay) != null) {
                VolleyManager.execute(new DeleteAutostartConfig(VehicleManager.instance().getCurrentVehicle(), serverConfigs.get(lastSelectedWeekDay).getId()));
            }
        }
    };
}
