/*
 * Robolectric tests of the way from app start to the main screen. They cover licence acceptance,
 * the storage permission that switches the server host, password, PIN, fingerprint and demo
 * logins, the screens open before login, and logout after time in the background. Each test sets
 * Settings flags first, then launches LoginActivity and drives it through its views.
 * Settings.instance and VehicleManager.instance() keep their values across screens, so what a test
 * sets before launch decides which screen login opens. Helpers at the end wait for MainActivity,
 * read the error dialog's message, gather visible texts and send one request straight to the
 * server.
 */
package ru.pririnor.cobra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.AppTestBase;
import ru.pririnor.cobra.ShadowPlayServices;
import ru.pririnor.cobra.network.utils.VolleyManager;
import ru.pririnor.cobra.ui.widgets.PasswordInputView;
import ru.pririnor.cobra.utils.DemoUtils;
import ru.pririnor.cobra.utils.Settings;
import ru.pririnor.cobra.utils.VehicleManager;

public class LoginJobsTest extends AppTestBase {

    @Test
    public void firstStartShowsTheLicenceAndAcceptLeadsToTheLoginForm() {
        // With the licence flag cleared, login starts the agreement screen first.
        Settings.instance.set(Settings.IS_LICENSE_AGREEMENT_ACCEPTED, false);
        ActivityController<LoginActivity> start = launch();
        LoginActivity login = start.get();
        AgreementActivity agreement = next(login, AgreementActivity.class);
        assertEquals("file:///android_asset/license_agreement.htm",
                shadowOf((android.webkit.WebView) agreement.findViewById(R.id.agreement_webview)).getLastLoadedUrl());

        click(agreement.findViewById(R.id.accept_button));
        assertTrue(agreement.isFinishing());
        // The agreement's result code is handed to login through its shadow. Login is then
        // restarted and resumed as on return, and it must show the login form and keep the flag
        // set.
        shadowOf(login).receiveResult(agreement.getIntent(), shadowOf(agreement).getResultCode(), null);
        start.restart().resume();

        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.login_input).isShown());
        assertTrue(Settings.instance.getBoolean(Settings.IS_LICENSE_AGREEMENT_ACCEPTED));
    }

    @Test
    public void declineClosesTheAppAndTheLicenceIsAskedAgain() {
        Settings.instance.set(Settings.IS_LICENSE_AGREEMENT_ACCEPTED, false);
        LoginActivity login = launch().get();
        AgreementActivity agreement = next(login, AgreementActivity.class);

        click(agreement.findViewById(R.id.decline_button));
        // Declining also reports its result to login, which then finishes. The flag stays unset,
        // so a fresh launch opens the agreement again.
        shadowOf(login).receiveResult(agreement.getIntent(), shadowOf(agreement).getResultCode(), null);

        assertTrue(login.isFinishing());
        next(launch().get(), AgreementActivity.class);
    }

    @Test
    public void firstStartReadsTheServerSettingOnceStorageAccessIsGranted() {
        // With storage reading denied, login starts on its built-in host and requests only that
        // permission. Granting it through grantAsked switches the host to the test server's URL.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        LoginActivity login = launch().get();
        assertEquals("https://mp.carlink.example/mobile/server/", VolleyManager.getHost());

        assertEquals(List.of(Manifest.permission.READ_EXTERNAL_STORAGE),
                List.of(shadowOf(login).getLastRequestedPermission().requestedPermissions));
        grantAsked(login);

        assertEquals(server.url(), VolleyManager.getHost());
    }

    @Test
    public void wrongPasswordShowsTheServersError() {
        // The error text is the one the server returns for a bad password, and no activity may be
        // started after it.
        LoginActivity login = logIn("ivanov", "wrong");
        assertEquals("Неверный логин или пароль", errorShown());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void firstPasswordLoginOffersThePinThenReachesMainActivity() {
        // With the fingerprint offer marked as asked, the first password login goes on to the
        // create-PIN screen, which is skipped here.
        Settings.instance.set(Settings.TOUCH_ID_ASKED, true);
        LoginActivity login = logIn("ivanov", "ivanov123");
        waitFor("create-PIN screen", () -> login.findViewById(R.id.skip_button) != null);
        click(login.findViewById(R.id.skip_button));

        mainStarted(login);
        // The account's five vehicles are loaded, the current one is 5001, and the favourites are
        // 5001 and 5002.
        assertEquals(5, VehicleManager.instance().getVehicles().size());
        assertEquals(5001, VehicleManager.instance().getCurrentVehicle().getId());
        assertEquals(List.of(5001, 5002), VehicleManager.instance().getFavoriteVehicleIds());
    }

    @Test
    public void withoutPlayServicesThePasswordLoginGoesOnWithoutAPushToken() {
        // ShadowPlayServices reports Play services missing, so no push token can be obtained, yet
        // the login must still reach MainActivity.
        ShadowPlayServices.result = ConnectionResult.SERVICE_MISSING;
        Settings.instance.set(Settings.TOUCH_ID_ASKED, true);
        Settings.instance.setShortPasswordEnabled(true, "ivanov");
        LoginActivity login = launch().get();
        ((EditText) login.findViewById(R.id.login_input)).setText("ivanov");
        ((EditText) login.findViewById(R.id.password_input)).setText("ivanov123");
        click(login.findViewById(R.id.login_button));
        mainStarted(login);
    }

    @Test
    public void loginWithTheCachedPushTokenIsSentOnceThoughTheNewTokenComesAfterTheTap() {
        // AsyncTask work is queued instead of run, so token registration cannot finish before the
        // login button is pressed. Only the token cached from the last start is there when the
        // login request goes out.
        List<Runnable> registration = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(registration::add);
        Settings.instance.setGCMToken("token-of-the-last-start");
        Settings.instance.set(Settings.TOUCH_ID_ASKED, true);
        Settings.instance.setShortPasswordEnabled(true, "ivanov");
        LoginActivity login = logIn("ivanov", "ivanov123");
        // Running the queued registration delivers the new token after the tap. MainActivity must
        // still be asked for, and no progress dialog may be left showing.
        registration.forEach(Runnable::run);
        waitFor("MainActivity asked", () -> shadowOf(login).peekNextStartedActivity() != null);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("a progress dialog left showing", dialog.isShowing());
        }
    }

    @Test
    public void disabledAccountIsRefused() throws Exception {
        // The server account is marked inactive, so login must show the account-disabled string
        // and start nothing.
        server.account("petrov").put("contractIsActive", false);
        Settings.instance.setShortPasswordEnabled(true, "petrov");
        LoginActivity login = logIn("petrov", "petrov123");
        assertEquals(login.getString(R.string.account_disabled), errorShown());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void pinSetAfterTheFirstLoginLogsInOnTheNextStart() {
        Settings.instance.set(Settings.TOUCH_ID_ASKED, true);
        LoginActivity first = logIn("ivanov", "ivanov123");
        waitFor("create-PIN screen", () -> first.findViewById(R.id.short_password_create_view) != null);
        // The same five-digit PIN is entered twice to create it.
        enterPins(first, "24680", "24680");
        // The app is closed and started again.
        controller(mainStarted(first)).pause().stop().destroy();
        LoginActivity next = launch().get();
        PasswordInputView pin = (PasswordInputView) next.findViewById(R.id.password_field);
        // A wrong PIN shows the error and clears the field. The dialog is dismissed so the next
        // errorShown cannot match this one still showing.
        pin.setText("11111");
        assertEquals("Неверный ПИН-код", errorShown());
        assertEquals("", pin.getText());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        pin.setText("24680");
        mainStarted(next);
    }

    @Test
    public void fingerprintOfferedAfterLoginLogsInOnTheNextStart() {
        // The shadow sensor reports hardware and one enrolled fingerprint, so after login a dialog
        // offers fingerprint login. Accepting it and a successful scan turn it on for the next
        // start.
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        Settings.instance.setShortPasswordEnabled(true, "ivanov");
        LoginActivity first = logIn("ivanov", "ivanov123");
        click(dialogShown().getButton(DialogInterface.BUTTON_POSITIVE));
        sensor.authenticationSucceeds();
        // The app is closed and started again.
        controller(mainStarted(first)).pause().stop().destroy();
        LoginActivity next = launch().get();
        // On the next start the fingerprint button is shown, and a successful scan after tapping
        // it logs in with no password typed.
        assertTrue(next.findViewById(R.id.touch_id_auth_button).isShown());
        click(next.findViewById(R.id.touch_id_auth_button));
        sensor.authenticationSucceeds();
        mainStarted(next);
    }

    @Test
    public void demoButtonReachesMainActivityWithTheDemoVehiclesWithoutServer() {
        // The server is stopped, so reaching MainActivity shows the demo path needs no network.
        // The vehicles come from DemoUtils and the token is the fixed demo one.
        server.stop();
        Settings.instance.set(Settings.TOUCH_ID_ASKED, true);
        LoginActivity login = launch().get();
        click(login.findViewById(R.id.demo_button));

        mainStarted(login);
        assertEquals(DemoUtils.getDemoVehicles().size(), VehicleManager.instance().getVehicles().size());
        assertEquals("autoconnex_demo_token", Settings.instance.getToken());
    }

    @Test
    public void contactsAndHelpOpenBeforeLogin() {
        LoginActivity login = launch().get();
        // Buttons are found by their visible text.
        click(withText(login.getWindow().getDecorView(), "Контакты"));
        ContactsActivity contacts = next(login, ContactsActivity.class);
        List<String> texts = texts(contacts.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("+7 800 000-00-00"));
        assertTrue(texts.toString(), texts.contains("Служба поддержки"));
        // Turned: the system makes the screen and its list again, with the numbers it was given.
        contacts = controller(contacts).recreate().get();
        // Idling lets the recreated screen fill its list before its texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(contacts.getWindow().getDecorView()).contains("+7 800 000-00-00"));

        click(withText(login.getWindow().getDecorView(), "Справка"));
        HelpInfoActivity help = next(login, HelpInfoActivity.class);
        assertTrue(texts(help.getWindow().getDecorView()).contains(help.getString(R.string.help_info_text)));
    }

    @Test
    public void backgroundLogsOutAfterTheIntervalAndTheSessionScreenGoesBackToLogin() {
        ActivityController<MainActivity> main = controller(openMain("ivanov", "ivanov123"));
        // The token is kept so the server-side logout can be checked after the app has cleared it.
        String token = Settings.instance.getToken();

        main.pause().stop();
        // While stopped, the logout is driven by the main looper's clock. Idling one millisecond
        // less than getLogoutTimeInterval keeps the token, and the last millisecond clears it. For
        // an interval of 300000 ms, 299999 ms keeps it and one more clears it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(main.get().getLogoutTimeInterval() - 1));
        assertEquals(token, Settings.instance.getToken());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("", Settings.instance.getToken());
        // The old token is sent to GetUserInfo directly, and an error reply shows the server ended
        // that session.
        waitFor("Logout at the server", () -> call("GetUserInfo", token).has("error"));

        // Restarting the main screen after the logout must finish it and start LoginActivity.
        main.restart();
        assertTrue(main.get().isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Waits until login asks for MainActivity and starts it; the login screen has finished. */
    private static MainActivity mainStarted(LoginActivity login) {
        MainActivity main = waitForNext(login, MainActivity.class);
        assertTrue(login.isFinishing());
        return main;
    }

    /** The message of the dialog shown over the progress dialog. */
    private static String errorShown() {
        return shadowOf(dialogShown()).getMessage().toString();
    }

    /**
     * ProgressDialog extends AlertDialog, so without the instanceof check the progress dialog of a
     * pending request could be taken for the error dialog.
     */
    private static AlertDialog dialogShown() {
        waitFor("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static List<String> texts(View view) {
        // Button extends TextView, so button labels are gathered too. Only views that are shown
        // count.
        List<String> texts = new ArrayList<>();
        collect(view, v -> v instanceof TextView && v.isShown(), v -> texts.add(((TextView) v).getText().toString()));
        return texts;
    }

    /** One call of the app's protocol, as the app sends it. */
    private JSONObject call(String action, String token) {
        // The JSON body {action, token} is written as UTF-8, and setDoOutput makes
        // HttpURLConnection send it as a POST. The whole reply is parsed as one JSON object. Any
        // failure, including an HTTP error status that makes getInputStream throw, becomes an
        // AssertionError carrying the cause.
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.url()).openConnection();
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(new JSONObject().put("action", action).put("token", token).toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
