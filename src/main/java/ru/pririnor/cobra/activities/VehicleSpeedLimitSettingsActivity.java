/*
 * Loads the current vehicle's speed limit and notification setting with GetSpeedLimit, and shows a
 * loading bar until speedLimitLoaded swaps in either the settings or a retry view. retryLoad
 * repeats the request. Exactly one of the three panels is visible at a time, and onStop uses that
 * state to decide whether to save. The seek bar runs from 0 to 200 and its label shows the value
 * with the km/h format. Saving needs no button: leaving the screen sends SetSpeedLimit with the
 * checkbox and the seek bar value.
 */
package ru.pririnor.cobra.activities;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.App;
import ru.pririnor.cobra.activities.base.VehicleSettingsBaseActivity;
import ru.pririnor.cobra.network.GetSpeedLimit;
import ru.pririnor.cobra.network.SetSpeedLimit;
import ru.pririnor.cobra.network.utils.VolleyManager;
import ru.pririnor.cobra.utils.TypefaceManager;
import ru.pririnor.cobra.utils.VehicleManager;

public class VehicleSpeedLimitSettingsActivity extends VehicleSettingsBaseActivity {


    private CheckBox notificationCheckbox;
    private TextView speedLimitText;
    private TextView speedLimitWarnText;
    private SeekBar seekBar;
    private ProgressBar loadingBar;
    private ViewGroup content;
    private ViewGroup retryLayout;


    /**
     * Resolved when the object is built, before onCreate, from the App singleton. It takes one
     * integer argument, as in the seek bar listener.
     */
    private String speedFormat = App.instance.getResources().getString(R.string.km_per_hour_format);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_limit);
        setTitle(R.string.speed_limit);

        loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
        loadingBar.setVisibility(View.VISIBLE);
        content = (ViewGroup) findViewById(R.id.content);
        content.setVisibility(View.INVISIBLE);
        retryLayout = (ViewGroup) findViewById(R.id.retry_load_view);
        retryLayout.setVisibility(View.INVISIBLE);

        notificationCheckbox = (CheckBox) findViewById(R.id.notification_checkbox);
        speedLimitText = (TextView) findViewById(R.id.speed_limit_text_view);
        speedLimitWarnText = (TextView) findViewById(R.id.speed_limit_text);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        speedLimitWarnText.setTypeface(TypefaceManager.getRobotoRegular());

        seekBar.setMax(200);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for every change, including setProgress in onCreate and speedLimitLoaded,
                // not only for user drags.
                speedLimitText.setText(String.format(speedFormat, progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // fixed width wide enough for a three-digit speed
        Paint paint = speedLimitText.getPaint();

        // Measured with this text view's own paint, so the width follows its font and text size.
        int width = (int) paint.measureText(String.format(speedFormat, 999));

        speedLimitText.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));

        // Stays at 100 until a stored value arrives. After error 13 it is not overwritten, so 100
        // is what onStop would send.
        seekBar.setProgress(100);

        VolleyManager.execute(new GetSpeedLimit(VehicleManager.instance().getCurrentVehicle()));

    }


    @Override
    protected void onStop() {
        // Sent only once the stored limit (or error 13) has shown the settings: while loading or
        // on the retry view they hold placeholders.
        if (content.getVisibility() == View.VISIBLE) {
            final boolean notification = notificationCheckbox.isChecked();
            // A checked box maps to NOTIFICATIONS_PUSH and an unchecked one to NOTIFICATIONS_NONE,
            // so no other notification mode can be saved from here.
            VolleyManager.execute(new SetSpeedLimit(VehicleManager.instance().getCurrentVehicle(),
                    notification ? SetSpeedLimit.NOTIFICATIONS_PUSH : SetSpeedLimit.NOTIFICATIONS_NONE, seekBar.getProgress()));
        }

        super.onStop();
    }

    @Subscribe
    public void speedLimitLoaded(GetSpeedLimit limit) {
        loadingBar.setVisibility(View.INVISIBLE);
        if (limit.getError() != null) {
            // error code 13 still shows the settings instead of the retry view
            if (limit.getError().getCode() == 13) {
                retryLayout.setVisibility(View.INVISIBLE);
                content.setVisibility(View.VISIBLE);
            } else {
                retryLayout.setVisibility(View.VISIBLE);
                content.setVisibility(View.INVISIBLE);
            }
        } else {
            retryLayout.setVisibility(View.INVISIBLE);
            content.setVisibility(View.VISIBLE);
            // Only NOTIFICATIONS_PUSH counts as checked. Any other stored mode shows an unchecked
            // box.
            notificationCheckbox.setChecked(limit.getNotification() == GetSpeedLimit.NOTIFICATIONS_PUSH);
            // SeekBar clamps to its range, so a stored speed of 250 would show, and later be
            // saved, as 200.
            seekBar.setProgress(limit.getSpeed());
        }
    }

    /**
     * Puts the panels back in their loading state before asking again, so onStop will not save
     * while the request is running.
     */
    public void retryLoad(View view) {
        loadingBar.setVisibility(View.VISIBLE);
        content.setVisibility(View.INVISIBLE);
        retryLayout.setVisibility(View.INVISIBLE);
        VolleyManager.execute(new GetSpeedLimit(VehicleManager.instance().getCurrentVehicle()));
    }
}
