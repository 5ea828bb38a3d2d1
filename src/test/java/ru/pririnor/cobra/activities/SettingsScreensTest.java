package ru.pririnor.cobra.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pririnor.cobra.activities.MaintenanceCalendarTest.mainScreen;
import static ru.pririnor.cobra.activities.MaintenanceCalendarTest.openSection;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.AppTestBase;
import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.utils.NotificationHelper;
import ru.pririnor.cobra.utils.VehicleManager;
import stubserver.StubServer;

/**
 * Jobs 8-10 of the Settings section: diagnostics, notification settings and the PIN change.
 */
public class SettingsScreensTest extends AppTestBase {

    @Test
    public void diagnosticsPingsTheServerHearsTheDeviceAndBuildsTheReport() throws Exception {
        MainActivity main = settingsScreen();
        DiagnosticActivity screen = open(main, R.id.app_diagnostic_item, DiagnosticActivity.class);
        TextView status = screen.findViewById(R.id.server_connection_state);
        waitFor("server ok", () -> screen.getString(R.string.connection_complete).equals(status.getText().toString()));

        // The device answers the ping with a push.
        Vehicle vehicle = VehicleManager.instance().getCurrentVehicle();
        NotificationHelper.sendNotificationData(RuntimeEnvironment.getApplication(), server.push(vehicle.getId(), 1844));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(vehicle.getName(), status.getText().toString());

        // The report: the app, the login and each vehicle with its own data, as a mail attachment.
        click(screen.findViewById(R.id.report_a_problem_btn));
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@vendor.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        File file = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(new File(screen.getExternalCacheDir(), "app_config_file.txt"), file);
        String report = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(report.contains("Login: ivanov\n"));
        assertTrue(report.contains("id: 5001\nname: Toyota Camry\n"));
        // Vehicle 5002's data was never loaded: the current vehicle's is not reported in its place.
        assertTrue(report.contains("name: Lada Vesta\nnumber: В456ЕК77\nmanaged: 2\nisTheft: false\n"
                + "Vehicle info is null\nVehicle config is null\n"));

        // With the server down, the ping fails; with no answer from the device, the timeout says so.
        server.stop();
        DiagnosticActivity again = open(main, R.id.app_diagnostic_item, DiagnosticActivity.class);
        TextView statusAgain = again.findViewById(R.id.server_connection_state);
        waitFor("server failed", () -> again.getString(R.string.connection_incomplete).equals(statusAgain.getText().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DiagnosticActivity.PUSH_TIMEOUT_INTERVAL));
        assertEquals(again.getString(R.string.device_not_available), statusAgain.getText().toString());
        server = StubServer.start(new URL(server.url()).getPort());
    }

    /** Logs in and opens Settings from the side menu. */
    private static MainActivity settingsScreen() {
        MainActivity main = mainScreen();
        openSection(main, R.string.settings);
        return main;
    }

    /** Taps the Settings row and starts the screen it asks for. */
    private static <T extends Activity> T open(MainActivity main, int row, Class<T> screen) {
        click(main.findViewById(row));
        return waitForNext(main, screen);
    }
}
