/*
 * Shows the diagnostic screen: on creation it names the current vehicle, sends a VehiclePing and
 * arms a ten-minute timer. Two Otto bus subscribers then update the status views: one runs when
 * the ping request finishes, and one runs when a PingPushMessage arrives and cancels the timer.
 * The shared Handler holds that timer, and onDestroy clears it. The report button runs
 * buildDiagnosticData, which formats app and account details and appends each vehicle with its
 * info and config. It writes the text to a cache file and offers it as an attachment through a
 * send chooser.
 */
package ru.pririnor.cobra.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;

import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.activities.base.SessionSupportActivity;
import ru.pririnor.cobra.models.PingPushMessage;
import ru.pririnor.cobra.models.User;
import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.network.VehicleConfig;
import ru.pririnor.cobra.network.VehicleInfo;
import ru.pririnor.cobra.network.VehiclePing;
import ru.pririnor.cobra.network.utils.VolleyManager;
import ru.pririnor.cobra.utils.UIUtils;
import ru.pririnor.cobra.utils.VehicleManager;

/**
 * Activity показывает состояние подключения к серверу и автомобилю и позволяет
 * отправить в поддержку информацию о:
 * <ul>
 * <li>версии приложения и логине пользователя</li>
 * <li>автомобилях пользователя, их информации и конфигурации</li>
 * </ul>
 */
public class DiagnosticActivity extends SessionSupportActivity {

    /**
     * Name of the file in the external cache directory that saveLogToFile truncates and rewrites
     * on each report, so only the latest report is kept.
     */
    private static final String LOG_FILE_NAME = "app_config_file.txt";
    private Button reportProblem;
    private TextView serverConnection;
    private TextView car;
    /**
     * Created while the activity is constructed on the main thread, so it posts to the main
     * looper; it carries only the timeout posted in onCreate.
     */
    private Handler handler = new Handler();
    private ProgressBar serverConnectionProgress;
    private ProgressBar carConnectionProgress;

    /**
     * Milliseconds to wait for a ping push before showing the device as unavailable: 10 * 60 *
     * 1000 = 600000, that is ten minutes.
     */
    public static final int PUSH_TIMEOUT_INTERVAL = 10 * 60 * 1000;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostic);

        car = (TextView) findViewById(R.id.car);
        reportProblem = (Button) findViewById(R.id.report_a_problem_btn);
        reportProblem.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                try {
                    // If the package info cannot be read, the exception is swallowed and the click
                    // has no visible effect.
                    buildDiagnosticData();
                } catch (PackageManager.NameNotFoundException ignored) {

                }
            }
        });

        serverConnection = (TextView) findViewById(R.id.server_connection_state);
        serverConnectionProgress = (ProgressBar) findViewById(R.id.server_connection_progress);
        carConnectionProgress = (ProgressBar) findViewById(R.id.car_connection_progress);

        setTitle(R.string.app_diagnostic);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        Vehicle vehicle = VehicleManager.instance().getCurrentVehicle();
        // Without a current vehicle no ping is sent from here, and the status waits for the
        // timeout below.
        if (vehicle != null) {
            car.setText(vehicle.getName());
            VolleyManager.execute(new VehiclePing(vehicle));
        }

        // Runs after ten minutes unless pingMessageReceived or onDestroy removes it first, then
        // shows the unavailable text in the error color.
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                carConnectionProgress.setVisibility(View.INVISIBLE);
                serverConnection.setTextColor(getResources().getColor(R.color.status_error_text_color));
                serverConnection.setText(R.string.device_not_available);
            }
        }, PUSH_TIMEOUT_INTERVAL);
    }

    /**
     * Receives the finished VehiclePing from the bus; a non-null error selects the error color and
     * connection_incomplete text, otherwise the ok color and connection_complete text are used.
     */
    @Subscribe public void pingRequestSended(VehiclePing vehiclePing) {
        String statusText;
        int textColor;
        if (vehiclePing.getError() != null) {
            textColor = getResources().getColor(R.color.status_error_text_color);
            statusText = getString(R.string.connection_incomplete);
        } else {
            textColor = getResources().getColor(R.color.status_ok_text_color);
            statusText = getString(R.string.connection_complete);
        }

        serverConnectionProgress.setVisibility(View.INVISIBLE);
        serverConnection.setTextColor(textColor);
        serverConnection.setText(statusText);
    }

    @Subscribe public void pingMessageReceived(PingPushMessage pingPushMessage) {
        carConnectionProgress.setVisibility(View.INVISIBLE);
        serverConnection.setTextColor(getResources().getColor(R.color.status_ok_text_color));
        serverConnection.setText(pingPushMessage.getName());
        // Passing null removes every pending callback and message of this handler, which cancels
        // the timeout so the received status is not overwritten later.
        handler.removeCallbacksAndMessages(null);
    }

	@Override protected void onDestroy() {
		// Cancels the timeout so its Runnable never runs against views of a finished activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen with the app's closing animation, and the call still falls through
        // to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            UIUtils.activityAnimationStop(this);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Собирает диагностические данные в единый текст и открывает почтовый клиент,
     * для отправки письма на email поддержки.
     *
     * @throws android.content.pm.PackageManager.NameNotFoundException В случае ошибки получения версии приложения
     */
    public void buildDiagnosticData() throws PackageManager.NameNotFoundException {
        // Flag 0 requests no extra package details; only versionName and versionCode are read.
        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        String message = "";
        String appName = getString(R.string.app_name);
        String appVersionName = pInfo.versionName;
        int appVersionCode = pInfo.versionCode;
        message += "App name: %1$s\n";
        message += "Version name: %2$s\n";
        // %3$s formats the int versionCode as text, so a code of 42 prints as "Version code: 42".
        message += "Version code: %3$s\n";
        message += "Login: %4$s\n";
        message += "Location: %5$s\n\n";
        message += "Vehicles:\n";

        // Only the header is a format string; vehicle data may contain '%'
        message = String.format(message, appName, appVersionName, appVersionCode, User.getInstance().getLogin(), "Stub location");

        // Each vehicle adds its toString, then its info and config or a null marker line, then a
        // dashed separator; an empty list leaves only the header.
        for (Vehicle vehicle : VehicleManager.instance().getVehicles()) {
            message += vehicle.toString();
            VehicleInfo vehicleInfo = VehicleManager.instance().getVehicleInfo(vehicle);
            if (vehicleInfo != null) {
                message += vehicleInfo.toString();
            } else {
                message += "Vehicle info is null\n";
            }
            VehicleConfig vehicleConfig = VehicleManager.instance().getVehicleConfig(vehicle);
            if (vehicleConfig != null) {
                message += vehicleConfig.toString();
            } else {
                message += "Vehicle config is null\n";
            }
            message += "------------------\n";
        }
        // String.valueOf prints "null" when no vehicle is current instead of throwing.
        message += "Current: " + String.valueOf(VehicleManager.instance().getCurrentVehicle()) + "\n";

        // A null path means the file could not be written, and the mail is then offered without an
        // attachment.
        String path = saveLogToFile(message);

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("plain/text");
        i.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@vendor.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.support_email_subject));
        if (path != null) {
            // FileProvider turns the cache file into a content URI under this authority, and the
            // read grant lets the chosen app open it; getUriForFile throws if no provider with
            // this authority covers that directory.
            i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(path)));
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // The chooser lets the user pick any app that handles the send action.
        startActivity(Intent.createChooser(i, getString(R.string.report_a_problem)));
    }

    private String saveLogToFile(String message) {
        // The file is created or truncated in the app's external cache directory on every write.
        File fileOut = new File(getExternalCacheDir(), LOG_FILE_NAME);
        try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(fileOut), "utf-8")) {
            out.write(message);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            // On failure the stack trace is printed, and null tells the caller to skip the
            // attachment.
            return null;
        }

        return fileOut.getAbsolutePath();
    }
}
