package ru.pririnor.cobra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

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
import ru.pririnor.cobra.network.utils.VolleyManager;
import ru.pririnor.cobra.ui.widgets.PasswordInputView;
import ru.pririnor.cobra.utils.DemoUtils;
import ru.pririnor.cobra.utils.Settings;
import ru.pririnor.cobra.utils.VehicleManager;

public class LoginJobsTest extends AppTestBase {

    /** The login screen of the current start. */
    private ActivityController<LoginActivity> start;

    @Test
    public void firstStartShowsTheLicenceAndAcceptLeadsToTheLoginForm() {
        Settings.instance.set(Settings.IS_LICENSE_AGREEMENT_ACCEPTED, false);
        start = launch();
        LoginActivity login = start.get();
        AgreementActivity agreement = next(login, AgreementActivity.class);
        assertEquals("file:///android_asset/license_agreement.htm",
                shadowOf((android.webkit.WebView) agreement.findViewById(R.id.agreement_webview)).getLastLoadedUrl());

        click(agreement.findViewById(R.id.accept_button));
        assertTrue(agreement.isFinishing());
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
        shadowOf(login).receiveResult(agreement.getIntent(), shadowOf(agreement).getResultCode(), null);

        assertTrue(login.isFinishing());
        next(launch().get(), AgreementActivity.class);
    }

    @Test
    public void firstStartReadsTheServerSettingOnceStorageAccessIsGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        LoginActivity login = launch().get();
        assertEquals("https://mp.carlink.example/mobile/server/", VolleyManager.getHost());

        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.READ_EXTERNAL_STORAGE), List.of(asked.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        assertEquals(server.url(), VolleyManager.getHost());
    }

    @Test
    public void wrongPasswordShowsTheServersError() {
        LoginActivity login = enter("ivanov", "wrong");
        assertEquals("Неверный логин или пароль", errorShown());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void firstPasswordLoginOffersThePinThenReachesMainActivity() {
        Settings.instance.set(Settings.TOUCH_ID_ASKED, true);
        LoginActivity login = enter("ivanov", "ivanov123");
        waitFor("create-PIN screen", () -> login.findViewById(R.id.skip_button) != null);
        click(login.findViewById(R.id.skip_button));

        Intent main = mainStarted(login);
        assertEquals(5, VehicleManager.instance().getVehicles().size());
        assertEquals(5001, VehicleManager.instance().getCurrentVehicle().getId());
        assertEquals(List.of(5001, 5002), VehicleManager.instance().getFavoriteVehicleIds());
        Robolectric.buildActivity(MainActivity.class, main).setup();
    }

    @Test
    public void disabledAccountIsRefused() throws Exception {
        server.account("petrov").put("contractIsActive", false);
        Settings.instance.setShortPasswordEnabled(true, "petrov");
        LoginActivity login = enter("petrov", "petrov123");
        assertEquals(login.getString(R.string.account_disabled), errorShown());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void pinSetAfterTheFirstLoginLogsInOnTheNextStart() {
        Settings.instance.set(Settings.TOUCH_ID_ASKED, true);
        LoginActivity first = enter("ivanov", "ivanov123");
        waitFor("create-PIN screen", () -> first.findViewById(R.id.short_password_create_view) != null);
        ((PasswordInputView) first.findViewById(R.id.short_password_create_view)).setText("24680");
        ((PasswordInputView) first.findViewById(R.id.short_password_confirm_view)).setText("24680");
        click(first.findViewById(R.id.save_button));
        mainStarted(first);

        LoginActivity next = nextStart();
        PasswordInputView pin = (PasswordInputView) next.findViewById(R.id.password_field);
        pin.setText("11111");
        assertEquals("Неверный ПИН-код", errorShown());
        assertEquals("", pin.getText());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        pin.setText("24680");
        mainStarted(next);
    }

    @Test
    public void fingerprintOfferedAfterLoginLogsInOnTheNextStart() {
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        Settings.instance.setShortPasswordEnabled(true, "ivanov");
        LoginActivity first = enter("ivanov", "ivanov123");
        click(dialogShown().getButton(DialogInterface.BUTTON_POSITIVE));
        sensor.authenticationSucceeds();
        mainStarted(first);

        LoginActivity next = nextStart();
        assertTrue(next.findViewById(R.id.touch_id_auth_button).isShown());
        click(next.findViewById(R.id.touch_id_auth_button));
        sensor.authenticationSucceeds();
        mainStarted(next);
    }

    @Test
    public void demoButtonReachesMainActivityWithTheDemoVehiclesWithoutServer() {
        server.stop();
        Settings.instance.set(Settings.TOUCH_ID_ASKED, true);
        start = launch();
        click(start.get().findViewById(R.id.demo_button));

        Intent main = mainStarted(start.get());
        assertEquals(DemoUtils.getDemoVehicles().size(), VehicleManager.instance().getVehicles().size());
        assertEquals("autoconnex_demo_token", Settings.instance.getToken());
        Robolectric.buildActivity(MainActivity.class, main).setup();
    }

    @Test
    public void contactsAndHelpOpenBeforeLogin() {
        LoginActivity login = launch().get();
        click(withText(login.getWindow().getDecorView(), "Контакты"));
        ContactsActivity contacts = next(login, ContactsActivity.class);
        List<String> texts = texts(contacts.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("+7 800 000-00-00"));
        assertTrue(texts.toString(), texts.contains("Служба поддержки"));

        click(withText(login.getWindow().getDecorView(), "Справка"));
        HelpInfoActivity help = next(login, HelpInfoActivity.class);
        assertTrue(texts(help.getWindow().getDecorView()).contains(help.getString(R.string.help_info_text)));
    }

    @Test
    public void backgroundLogsOutAfterTheIntervalAndTheSessionScreenGoesBackToLogin() {
        Settings.instance.set(Settings.TOUCH_ID_ASKED, true);
        Settings.instance.setShortPasswordEnabled(true, "ivanov");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                mainStarted(enter("ivanov", "ivanov123"))).setup();
        String token = Settings.instance.getToken();

        main.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(main.get().getLogoutTimeInterval() - 1));
        assertEquals(token, Settings.instance.getToken());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("", Settings.instance.getToken());
        waitFor("Logout at the server", () -> call("GetUserInfo", token).has("error"));

        main.restart();
        assertTrue(main.get().isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Starts the app and logs in through the login form. */
    private LoginActivity enter(String login, String password) {
        start = launch();
        LoginActivity activity = start.get();
        waitFor("push token", () -> !Settings.instance.getGCMToken().isEmpty());
        ((EditText) activity.findViewById(R.id.login_input)).setText(login);
        ((EditText) activity.findViewById(R.id.password_input)).setText(password);
        click(activity.findViewById(R.id.login_button));
        return activity;
    }

    /** The app is started again later (the GCM token is stored by then). */
    private LoginActivity nextStart() {
        start = launch();
        return start.get();
    }

    /** Waits until login asks for MainActivity, then closes the login screen as the system would. */
    private Intent mainStarted(LoginActivity login) {
        waitFor("MainActivity", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(login.isFinishing());
        start.pause().stop().destroy();
        return intent;
    }

    /** The message of the dialog shown over the progress dialog. */
    private static String errorShown() {
        return shadowOf(dialogShown()).getMessage().toString();
    }

    private static AlertDialog dialogShown() {
        waitFor("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** One call of the app's protocol, as the app sends it. */
    private JSONObject call(String action, String token) {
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
