package ru.pririnor.cobra.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.AppTestBase;
import ru.pririnor.cobra.ui.widgets.PasswordInputView;
import ru.pririnor.cobra.utils.Settings;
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

        // Only the current vehicle's unit answers the ping, with a push that the push service brings.
        List<String> pings = server.takePushes();
        assertEquals(1, pings.size());
        deliver(pings.get(0));
        assertEquals(VehicleManager.instance().getCurrentVehicle().getName(), status.getText().toString());

        // The report: the app, the login and each vehicle with its own data, as a mail attachment.
        click(screen.findViewById(R.id.report_a_problem_btn));
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@vendor.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        File file = new File(screen.getExternalCacheDir(), "app_config_file.txt");
        assertEquals(FileProvider.getUriForFile(screen, "ru.autoconnex.app.fileprovider", file), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        String report = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(report.contains("Login: ivanov\n"));
        assertTrue(report.contains("id: 5001\nname: Toyota Camry\n"));
        // Vehicle 5002's part holds its own config or none, not the current vehicle's (odometer 45210.5).
        String lada = report.substring(report.indexOf("id: 5002\n"), report.indexOf("------------------", report.indexOf("id: 5002\n")));
        assertTrue(lada.startsWith("id: 5002\nname: Lada Vesta\n"));
        assertFalse(lada, lada.contains("odometer: 45210.5"));

        // With the server down, the ping fails; with no answer from the device, the timeout says so.
        server.stop();
        DiagnosticActivity again = open(main, R.id.app_diagnostic_item, DiagnosticActivity.class);
        TextView statusAgain = again.findViewById(R.id.server_connection_state);
        waitFor("server failed", () -> again.getString(R.string.connection_incomplete).equals(statusAgain.getText().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DiagnosticActivity.PUSH_TIMEOUT_INTERVAL));
        assertEquals(again.getString(R.string.device_not_available), statusAgain.getText().toString());
        server = StubServer.start(new URL(server.url()).getPort());
    }

    @Test
    public void notificationSwitchesComeFromTheServerAndAreKeptAcrossStarts() {
        NotificationsListActivity screen = open(settingsScreen(), R.id.notifications_item, NotificationsListActivity.class);
        assertEquals(3, ((ListView) screen.findViewById(R.id.list_view)).getCount());
        CheckBox engineStart = switchOf(screen, "Запуск двигателя");
        assertTrue(engineStart.isChecked());
        click(engineStart);
        // The key the push path reads for pushes of this type (event_code 1797).
        assertFalse(Settings.instance.getBoolean(String.format(Settings.SUBSCRIPTION_ENABLED, 1797), true));

        // The next start (with the password) loads the subscriptions again; the choice stays.
        NotificationsListActivity again = open(settingsScreen(), R.id.notifications_item, NotificationsListActivity.class);
        assertFalse(switchOf(again, "Запуск двигателя").isChecked());
        assertTrue(switchOf(again, "Постановка на охрану").isChecked());
    }

    @Test
    public void changedPinIsTheOneTheNextPinLoginTakes() {
        MainActivity main = mainScreenWithPin("11111");
        openSection(main, R.string.settings);
        ChangePasswordActivity first = open(main, R.id.change_password_item, ChangePasswordActivity.class);
        ChangePasswordActivity screen;
        // The screen is recreated (a configuration change) while the server is still saving the PIN.
        synchronized (server) {
            enterPins(first, "13579", "13579");
            screen = track(controller(first).recreate());
        }
        waitFor("PIN saved", screen::isFinishing);
        assertEquals(screen.getString(R.string.short_password_changed), ShadowToast.getTextOfLatestToast());

        // The next start asks for the PIN: the old one is refused, the new one logs in.
        LoginActivity login = launch().get();
        ((PasswordInputView) login.findViewById(R.id.password_field)).setText("11111");
        waitFor("old PIN refused", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Неверный ПИН-код".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertFalse(login.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ((PasswordInputView) login.findViewById(R.id.password_field)).setText("13579");
        // The login screen closes only when it opens MainActivity.
        waitFor("logged in", login::isFinishing);
    }

    @Test
    public void pinRulesShowTheAppsMessageAndSendNothing() {
        ChangePasswordActivity screen = open(settingsScreen(), R.id.change_password_item, ChangePasswordActivity.class);
        int dialogs = ShadowDialog.getShownDialogs().size();
        String[][] cases = {
                {"", "", screen.getString(R.string.password_required)},
                {"13579", "", screen.getString(R.string.pin_confirm_required)},
                {"13579", "13570", screen.getString(R.string.pin_confirm_unequal)},
                {"135", "135", String.format(screen.getString(R.string.short_pass_length), 5)},
        };
        for (String[] c : cases) {
            enterPins(screen, c[0], c[1]);
            assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
            assertFalse(screen.isFinishing());
        }
        assertEquals("no request in progress", dialogs, ShadowDialog.getShownDialogs().size());
    }

    /** Logs ivanov in with his password, creates this PIN at the offer and starts MainActivity. */
    private static MainActivity mainScreenWithPin(String pin) {
        Settings.instance.set(Settings.TOUCH_ID_ASKED, true);
        LoginActivity login = logIn("ivanov", "ivanov123");
        waitFor("PIN form", () -> login.findViewById(R.id.short_password_create_view) != null);
        enterPins(login, pin, pin);
        return waitForNext(login, MainActivity.class);
    }

    /** The switch in the notification list's row with this title. */
    private static CheckBox switchOf(NotificationsListActivity screen, String title) {
        View row = withText(screen.findViewById(R.id.list_view), title);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.enable_checkbox);
    }

    /** Logs in and opens Settings from the side menu. */
    private static MainActivity settingsScreen() {
        MainActivity main = openMain("ivanov", "ivanov123");
        openSection(main, R.string.settings);
        return main;
    }

    /** Taps the Settings row and starts the screen it asks for. */
    private static <T extends Activity> T open(MainActivity main, int row, Class<T> screen) {
        click(main.findViewById(row));
        return waitForNext(main, screen);
    }
}
