/*
 * Lets the user view, add, enable or disable, and delete autostart schedules for the current
 * vehicle. onCreate sends a GetAutostartConfig request through VolleyManager, and its result
 * arrives in autostartConfigLoaded. That handler groups configs by one weekday each, sorts each
 * group by time shift and gives the adapter a flat list of day headers, each followed by its
 * configs. Adding through the time dialog, toggling a checkbox and deleting each show the shared
 * progress dialog and send a command; on success each handler re-requests the full config, so
 * every change ends back in autostartConfigLoaded, which dismisses the dialog, while on failure a
 * toast is shown.
 */
package ru.pririnor.cobra.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.App;
import ru.pririnor.cobra.activities.base.VehicleSettingsBaseActivity;
import ru.pririnor.cobra.adapters.AutoStartItemsAdapter;
import ru.pririnor.cobra.models.AutoStartDay;
import ru.pririnor.cobra.models.AutostartConfig;
import ru.pririnor.cobra.network.AddAutostartConfig;
import ru.pririnor.cobra.network.DeleteAutostartConfig;
import ru.pririnor.cobra.network.GetAutostartConfig;
import ru.pririnor.cobra.network.SetAutostartStatus;
import ru.pririnor.cobra.network.utils.VolleyManager;
import ru.pririnor.cobra.utils.UIUtils;
import ru.pririnor.cobra.utils.VehicleManager;

public class VehicleAutostartSettings extends VehicleSettingsBaseActivity implements AutoStartItemsAdapter.AutoStartItemsAdapterCallback {
    /**
     * One bit per day, so a weekDays value can combine several days; for example 5 is MONDAY |
     * WEDNESDAY.
     */
    public static final int MONDAY = 1;
    public static final int TUESDAY = 2;
    public static final int WEDNESDAY = 4;
    public static final int THURSDAY = 8;
    public static final int FRIDAY = 16;
    public static final int SATURDAY = 32;
    public static final int SUNDAY = 64;

    /**
     * Maps a single weekday bit to the configs grouped under it; cleared and rebuilt on every
     * successful load.
     */
    private SparseArray<List<AutostartConfig>> items;
    private ListView listView;
    private ProgressBar loadingBar;
    private ViewGroup retryLayout;
    private AutoStartItemsAdapter adapter;
    private Spinner weekDaySpinner;
    private TimePicker timePicker;
    /**
     * One dialog field shared by the add, toggle and delete flows; whichever was shown last is the
     * one the result handlers dismiss.
     */
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autostart);
        setTitle(R.string.autostart_modes);

        items = new SparseArray<>();

        listView = (ListView) findViewById(R.id.list_view);
        // The header row is added before setAdapter, which ListView requires on platform versions
        // before 4.4.
        listView.addHeaderView(getLayoutInflater().inflate(R.layout.listview_autostart_header, listView, false));
        adapter = new AutoStartItemsAdapter(this, this);
        listView.setAdapter(adapter);

        loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
        loadingBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);

        retryLayout = (ViewGroup) findViewById(R.id.retry_load_view);
        retryLayout.setVisibility(View.INVISIBLE);

        VolleyManager.execute(new GetAutostartConfig(VehicleManager.instance().getCurrentVehicle()));
    }

    /**
     * Returns the name of the lowest set day bit, checked from MONDAY upward; for example 40
     * (THURSDAY | SATURDAY) gives Thursday, and 0 or bits above SUNDAY fall back to Monday.
     */
    private String getWeekDay(int weekdays) {
        int res;
        if ((weekdays & MONDAY) == MONDAY)
            res = R.string.monday;
        else if ((weekdays & TUESDAY) == TUESDAY)
            res = R.string.tuesday;
        else if ((weekdays & WEDNESDAY) == WEDNESDAY)
            res = R.string.wednesday;
        else if ((weekdays & THURSDAY) == THURSDAY)
            res = R.string.thursday;
        else if ((weekdays & FRIDAY) == FRIDAY)
            res = R.string.friday;
        else if ((weekdays & SATURDAY) == SATURDAY)
            res = R.string.saturday;
        else if ((weekdays & SUNDAY) == SUNDAY)
            res = R.string.sunday;
        else
            res = R.string.monday;

        return App.instance.getString(res);
    }

    @Subscribe
    public void autostartConfigLoaded(GetAutostartConfig cmd) {
        loadingBar.setVisibility(View.INVISIBLE);
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();

        if (cmd.getError() != null) {
            // An error with code 13 still shows the list instead of the retry view, leaving the
            // adapter's previous rows unchanged.
            if(cmd.getError().getCode() == 13){
                retryLayout.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.VISIBLE);
            } else {
                retryLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.INVISIBLE);
            }
        } else {
            retryLayout.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);

            items.clear();

            //Group by weekdays
            for (AutostartConfig item : cmd.getItems()) {
                int key;
                // Each config is filed only under its lowest set day bit, so a config with
                // weekDays 5 appears once, under Monday, not under Wednesday as well.
                if ((item.getWeekDays() & VehicleAutostartSettings.MONDAY) == VehicleAutostartSettings.MONDAY)
                    key = VehicleAutostartSettings.MONDAY;
                else if ((item.getWeekDays() & VehicleAutostartSettings.TUESDAY) == VehicleAutostartSettings.TUESDAY)
                    key = VehicleAutostartSettings.TUESDAY;
                else if ((item.getWeekDays() & VehicleAutostartSettings.WEDNESDAY) == VehicleAutostartSettings.WEDNESDAY)
                    key = VehicleAutostartSettings.WEDNESDAY;
                else if ((item.getWeekDays() & VehicleAutostartSettings.THURSDAY) == VehicleAutostartSettings.THURSDAY)
                    key = VehicleAutostartSettings.THURSDAY;
                else if ((item.getWeekDays() & VehicleAutostartSettings.FRIDAY) == VehicleAutostartSettings.FRIDAY)
                    key = VehicleAutostartSettings.FRIDAY;
                else if ((item.getWeekDays() & VehicleAutostartSettings.SATURDAY) == VehicleAutostartSettings.SATURDAY)
                    key = VehicleAutostartSettings.SATURDAY;
                else if ((item.getWeekDays() & VehicleAutostartSettings.SUNDAY) == VehicleAutostartSettings.SUNDAY)
                    key = VehicleAutostartSettings.SUNDAY;
                else
                    key = VehicleAutostartSettings.MONDAY;

                if (items.get(key) == null) {
                    items.put(key, new ArrayList<AutostartConfig>());
                }

                items.get(key).add(item);
            }

            // Clearing first keeps repeated reloads after add, toggle or delete from duplicating
            // rows.
            adapter.clear();

            // SparseArray keeps its keys in ascending order, and the day bits grow from MONDAY to
            // SUNDAY, so the groups come out in weekday order.
            for (int i = 0; i < items.size(); i++) {
                int key = items.keyAt(i);
                adapter.addItem(new AutoStartDay(getWeekDay(key)));
                // Sorts ascending by time shift; Collections.sort is stable, so configs with equal
                // shifts keep the order the server returned.
                Collections.sort(items.valueAt(i), new Comparator<AutostartConfig>() {
                    @Override
                    public int compare(AutostartConfig lhs, AutostartConfig rhs) {
                        if (lhs.getTimeShift() > rhs.getTimeShift())
                            return 1;
                        else if (lhs.getTimeShift() < rhs.getTimeShift())
                            return -1;
                        else
                            return 0;

                    }
                });

                for (AutostartConfig config : items.valueAt(i)) {
                    adapter.addItem(config);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.autostart_screen, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add_new:
                addNewAutostartConfig();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void addNewAutostartConfig() {
        showTimePickDialog();
    }

    private void showTimePickDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout parent = new LinearLayout(this);
        View rootView = inflater.inflate(R.layout.layout_time_picker, parent, false);

        TextView dialogTitle = (TextView) rootView.findViewById(R.id.dialog_title);
        dialogTitle.setText(R.string.set_time);

        // The spinner and picker are kept in fields because the OK listener reads them after the
        // dialog closes; each new dialog replaces them.
        weekDaySpinner = (Spinner) rootView.findViewById(R.id.week_days_spinner);
        ArrayAdapter<CharSequence> arrayAdapter = new ArrayAdapter<CharSequence>(this,
                R.layout.listiview_weekdays_item, App.instance.getResources().getStringArray(R.array.week_days_array)) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                if (convertView == null)
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_weekdays_dropdown_item, parent, false);

                TextView dropdownItem = (TextView) convertView.findViewById(android.R.id.text1);
                dropdownItem.setText(getItem(position));
                return convertView;
            }
        };
        arrayAdapter.setDropDownViewResource(R.layout.listitem_weekdays_dropdown_item);

        weekDaySpinner.setAdapter(arrayAdapter);

        timePicker = (TimePicker) rootView.findViewById(R.id.time_picker);

        timePicker.setIs24HourView(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(rootView);
        builder.setPositiveButton(android.R.string.ok, postiveTimeClickListener);
        builder.setNegativeButton(android.R.string.cancel, null);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    private DialogInterface.OnClickListener postiveTimeClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The spinner position indexes the weekDays array, so week_days_array must list the
            // seven days Monday first, in this same order.
            int dayIdx = weekDaySpinner.getSelectedItemPosition();
            int[] weekDays = new int[]{VehicleAutostartSettings.MONDAY, VehicleAutostartSettings.TUESDAY, VehicleAutostartSettings.WEDNESDAY,
                    VehicleAutostartSettings.THURSDAY, VehicleAutostartSettings.FRIDAY, VehicleAutostartSettings.SATURDAY,
                    VehicleAutostartSettings.SUNDAY};

            long dayMillis = 0;
            // The 60L forces long arithmetic for the hour part; for 07:30 this gives 25,200,000
            // ms, and the minutes add 1,800,000, for 27,000,000.
            dayMillis += timePicker.getCurrentHour() * 60L * 60 * 1000;
            dayMillis += timePicker.getCurrentMinute() * 60 * 1000;

            //Shift local time by the raw time zone offset, except in demo mode
            int timeZoneToCorrect = App.instance.isDemo ? 0 : TimeZone.getDefault().getRawOffset();
            // With a UTC+3 device (raw offset 10,800,000), 07:30 becomes 16,200,000 ms, which is
            // 04:30 UTC; in demo mode the local value is sent unchanged.
            dayMillis = dayMillis - timeZoneToCorrect;

            AddAutostartConfig cmd = new AddAutostartConfig(VehicleManager.instance().getCurrentVehicle(),
                    dayMillis, weekDays[dayIdx]);

            // The progress dialog stays up through the add and the reload that follows;
            // autostartConfigLoaded or the error branch closes it.
            loadingDialog = ProgressDialog.show(VehicleAutostartSettings.this, null, getString(R.string.please_wait));

            VolleyManager.execute(cmd);
        }
    };

    @Override
    public void checkboxPressed(CheckBox cb) {
        // The adapter tags each checkbox with its AutostartConfig; a checkbox without a tag sends
        // nothing and shows no dialog.
        AutostartConfig item = (AutostartConfig) cb.getTag();
        if (item != null) {
            loadingDialog = ProgressDialog.show(this, null, getString(R.string.please_wait));

            // isChecked already reflects the press, so the new state is what gets sent to the
            // server.
            boolean enabled = cb.isChecked();
            SetAutostartStatus cmd = new SetAutostartStatus(VehicleManager.instance().getCurrentVehicle(),
                    item.getId(), enabled);
            VolleyManager.execute(cmd);
        }
    }

    @Subscribe
    public void autostartStatusUpdated(SetAutostartStatus cmd) {
        // On success the progress dialog is left open until the reload triggered below reaches
        // autostartConfigLoaded.
        if (cmd.getError() != null) {
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();

            Toast.makeText(this, getString(R.string.error_autostart_status_change), Toast.LENGTH_LONG).show();
        } else {
            VolleyManager.execute(new GetAutostartConfig(VehicleManager.instance().getCurrentVehicle()));
        }
    }

    @Subscribe
    public void autostartConfigAdded(AddAutostartConfig cmd) {
        if (cmd.getError() != null) {
            // Failure closes the dialog opened by the OK listener; on success it stays up until
            // the reload completes.
            loadingDialog.dismiss();

            Toast.makeText(this, getString(R.string.error_autostart_set), Toast.LENGTH_LONG).show();
        } else {
            VolleyManager.execute(new GetAutostartConfig(VehicleManager.instance().getCurrentVehicle()));
        }
    }

    @Override
    public void configDeletePressed(final AutostartConfig config) {
        // Only the Yes button sends the delete; No passes a null listener, so nothing is requested
        // and no progress dialog appears.
        UIUtils.showDialog(this, getString(R.string.warning), getString(R.string.autostart_config_delete_prompt),
                R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadingDialog = ProgressDialog.show(VehicleAutostartSettings.this, null, getString(R.string.please_wait));
                        VolleyManager.execute(new DeleteAutostartConfig(VehicleManager.instance().getCurrentVehicle(), config.getId()));
                    }
                }, R.string.no, null);
    }

    @Subscribe
    public void autostartConfigDeleted(DeleteAutostartConfig cmd) {
        // Like the other change handlers, success triggers a full reload instead of removing the
        // row locally.
        if (cmd.getError() != null) {
            loadingDialog.dismiss();
            Toast.makeText(this, getString(R.string.error_autostart_set), Toast.LENGTH_LONG).show();
        } else {
            VolleyManager.execute(new GetAutostartConfig(VehicleManager.instance().getCurrentVehicle()));
        }
    }
}
