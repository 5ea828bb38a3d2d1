/*
 * Drives sign-in: it picks the starting login form, waits for a push registration token when Play
 * Services are present, then reacts to bus events posted by its fragments and by network
 * responses. A credentials event sends a login request, and a successful reply stores the session
 * token and then either asks the user to create a short password or loads the user profile. After
 * the profile passes its contract check, system info and the vehicle list load together. Only when
 * both have arrived does the activity offer a one-time fingerprint setup and open the main screen.
 * Shared flags and the loadingDialog field link these asynchronous steps.
 */
package ru.pririnor.cobra.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import co.infinum.goldfinger.Goldfinger;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;

import me.aflak.libraries.callback.FingerprintDialogCallback;
import me.aflak.libraries.dialog.DialogAnimation;
import me.aflak.libraries.dialog.FingerprintDialog;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.App;
import ru.pririnor.cobra.activities.base.BaseActivity;
import ru.pririnor.cobra.models.BiometricCredentials;
import ru.pririnor.cobra.models.Credentials;
import ru.pririnor.cobra.models.ShortPassword;
import ru.pririnor.cobra.models.SkipShortPasswordCreate;
import ru.pririnor.cobra.models.User;
import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.network.Constants;
import ru.pririnor.cobra.network.Login;
import ru.pririnor.cobra.network.SetPIN;
import ru.pririnor.cobra.network.SysInfo;
import ru.pririnor.cobra.network.VehicleList;
import ru.pririnor.cobra.network.demo.DemoLogin;
import ru.pririnor.cobra.network.utils.VolleyManager;
import ru.pririnor.cobra.ui.fragments.LoginFragment;
import ru.pririnor.cobra.ui.fragments.ShortPasswordCreateFragment;
import ru.pririnor.cobra.ui.fragments.ShortPasswordLoginFragment;
import ru.pririnor.cobra.utils.IOUtils;
import ru.pririnor.cobra.utils.Settings;
import ru.pririnor.cobra.utils.UIUtils;
import ru.pririnor.cobra.utils.UIVisibilityManager;
import ru.pririnor.cobra.utils.Utils;
import ru.pririnor.cobra.utils.VehicleManager;

@RuntimePermissions
public class LoginActivity extends BaseActivity implements FingerprintDialogCallback {

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String SETTINGS_FILE_PATH = "CarLink/";
    private static final String SETTINGS_FILE_NAME = "config.txt";
    public static final String EXTRA_MESSAGE = "message";

    private ProgressBar loader;
    private FrameLayout container;

    private GoogleCloudMessaging gcm;
    private AsyncTask<Void, Void, String> registerGCMAsyncTask;
    private String registrationId;

    private ProgressDialog loadingDialog;

    private Credentials creds;

    private Goldfinger goldfinger;

    /**
     * Set by the User, SysInfo and VehicleList handlers; startMainActivity goes on only once
     * sysInfoLoaded and vehicleListLoaded are both true. Nothing here resets them, so they hold
     * for the life of this activity instance.
     */
    private boolean sysInfoLoaded = false, vehicleListLoaded = false, userLoaded = false;
    /**
     * True once push registration has finished or is known to be unavailable; login() will not
     * send real credentials before that unless a token is already stored.
     */
    private boolean tokenReceived = false;

    private static final int EULA_REQUEST = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Default server, set before any config file is read, so requests have a host even if
        // readConfig fails or never runs.
        VolleyManager.setHost("https://mp.carlink.example/mobile/server/");
        VolleyManager.setDebug(false);

        // When the app is already running and is launched again from the launcher, this extra copy
        // closes at once and leaves the existing task as it was.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
                    intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {

                finish();
                // Returning here skips layout, push registration and fragment setup on an activity
                // that is already finishing.
                return;
            }
        }

        final String state = Environment.getExternalStorageState();
        // The config file is only looked for when external storage can at least be read.
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            final File file = new File(getExternalFilesDir(null), SETTINGS_FILE_PATH + SETTINGS_FILE_NAME);
            if (file.exists()) {
                // Reading may wait for a runtime permission prompt, so the host override can
                // arrive after onCreate has returned.
                LoginActivityPermissionsDispatcher.readConfigWithPermissionCheck(this, file);
            }
        }

        // Demo mode starts off on each launch; only a Credentials event that reports demo turns it
        // on.
        App.instance.isDemo = false;

        UIVisibilityManager.instance.resetVisibility();

        setContentView(R.layout.activity_login);

        loader = (ProgressBar) findViewById(R.id.loader);
        container = (FrameLayout) findViewById(R.id.container);

        if (checkPlayServices()) {
            // Device has Google Play Services installed. Start downloading GCM token
            registrationId = Settings.instance.getGCMToken();
            // Any stored token stays in registrationId until the background registration replaces
            // it.
            registerGCMToken();
        } else {
            // No token will come: login goes on without waiting for one.
            tokenReceived = true;
        }

        // A first-ever login, or a last login made with full credentials, shows the username and
        // password form; otherwise the short password form is shown. When savedInstanceState is
        // present, the fragment manager has already restored the fragment, so adding one again
        // would stack a second copy.
        if (Settings.instance.isFirstLogin() || Settings.instance.getBoolean(Settings.PREF_IS_LAST_LOGIN_DEFAULT)) {
            if (savedInstanceState == null)
                getSupportFragmentManager().beginTransaction().add(R.id.container, new LoginFragment()).commit();
        } else {
            if (savedInstanceState == null)
                showShortPasswordLoginFragment();
        }

        // The agreement is checked after the login screen is set up; onActivityResult closes this
        // activity if it is still not accepted.
        if (!Settings.instance.getBoolean("is_license_agreement_accepted")) {
            final Intent intent = new Intent(this, AgreementActivity.class);
            startActivityForResult(intent, EULA_REQUEST);
        }
    }

    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    public void readConfig(File file) {
        try {
            final String host = IOUtils.readFileToString(file);
            if (!TextUtils.isEmpty(host) && !host.equals("https://mp.carlink.example/mobile/server/")) {
                VolleyManager.setHost(host);
                VolleyManager.setDebug(true);
            } else {
                VolleyManager.setHost("https://mp.carlink.example/mobile/server/");
                VolleyManager.setDebug(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void startLogin(Credentials creds) {
        App.instance.isDemo = creds.isDemo();
        this.creds = creds;

        login();
    }

    @Subscribe
    public void savePin(ShortPassword pin) {
        // This dialog stays up through pinSaved and the user load that follows it.
        loadingDialog = ProgressDialog.show(this, null, getString(R.string.please_wait));
        VolleyManager.execute(new SetPIN(pin.getPassword(), pin.getUsername()));
    }

    /**
     * Demo logins go out at once. Real credentials are sent only if creds exist and either
     * registration has finished or a token was stored earlier; otherwise nothing is sent now, and
     * registration's onPostExecute calls this again. Example: on first launch with no stored
     * token, the user submits before registration ends; tokenReceived is false and the token is
     * empty, so the call waits.
     */
    private void login() {
        final String token = Settings.instance.getGCMToken();

        if (App.instance.isDemo) {
            loadingDialog = ProgressDialog.show(this, null, getString(R.string.please_wait));
            VolleyManager.execute(new DemoLogin());
        } else if (creds != null && (tokenReceived || !TextUtils.isEmpty(token))) {
            loginAccount();
        }
    }

    public void loginAccount() {
        loadingDialog = ProgressDialog.show(this, null, getString(R.string.please_wait));
        final String gcmToken = Settings.instance.getGCMToken();
        // The device id and the current push token go with the credentials; the token may be empty
        // when Play Services are missing.
        VolleyManager.execute(new Login(creds.getUsername(), creds.getPassword(), Utils.getDeviceId(), gcmToken));
    }

    @Subscribe
    public void loginComplete(Login response) {
        // The server's required build is checked before any error. Example: reqVersion 120 with
        // current build 115 shows the update dialog and stops; reqVersion 0 skips the check.
        if (response.getReqVersion() > 0 && response.getReqVersion() > Utils.getCurrentBuild()) {
            loadingDialog.dismiss();
            Utils.showNeedUpdateDialog(this);
        } else {
            if (response.getError() == null) {
                proceedLogin(response);
            } else {
                loadingDialog.dismiss();
                showErrorDialog(response.getError().getHumanReadableMessage());
            }
        }
    }


    private void proceedLogin(Login response) {
        String token = response.getToken();
        // The session token is saved first, so the requests that follow can use it.
        Settings.instance.setToken(token);
        String username = response.getUsername();

        // Short password setup is skipped in demo mode, when the reply has no username, or when
        // this username already has one. Only when all three fail is the create screen shown, with
        // the dialog closed; loading then resumes from pinSaved or from a SkipShortPasswordCreate
        // event.
        final boolean shortPasswordEnabled = App.instance.isDemo ||
                TextUtils.isEmpty(username) || Settings.instance.isShortPasswordEnabled(username);
        if (!shortPasswordEnabled) {
            loadingDialog.dismiss();
            showShortPasswordCreateFragment(username);
        } else {
            loadUser();
        }
    }

    @Subscribe
    public void userLoaded(User user) {
        if (user.getError() == null) {
            // An inactive contract is handled like an error: the dialog closes, requests under
            // this response's request code are cancelled and the account-disabled message is
            // shown.
            if (!user.isContractIsActive()) {
                loadingDialog.dismiss();
                VolleyManager.cancelAll(user.getRequestCode());
                showErrorDialog(getString(R.string.account_disabled));
            } else {
                VehicleManager.instance().setFavoriteVehicleIds(user.getFavoriteVehicles());

                userLoaded = true;
                loadInitialData();
            }

        } else {
            loadingDialog.dismiss();
            VolleyManager.cancelAll(user.getRequestCode());
            showErrorDialog(user.getError().getHumanReadableMessage());
        }
    }

    private void showShortPasswordLoginFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new ShortPasswordLoginFragment())
                .commit();
    }

    private void showShortPasswordCreateFragment(String username) {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        transaction.replace(R.id.container, ShortPasswordCreateFragment.newInstance(true, username)).commit();
    }

    @Subscribe
    public void pinSaved(SetPIN response) {
        if (response.getError() == null) {
            Settings.instance.setFirstLogin(false);
            Settings.instance.setShortPasswordEnabled(true, response.getUsername());
            Settings.instance.set(Settings.PREF_IS_LAST_LOGIN_DEFAULT, false);

            loadUser();

        } else {
            loadingDialog.dismiss();
            showErrorDialog(response.getError().getHumanReadableMessage());
        }
    }

    @Subscribe
    public void sysInfoLoaded(SysInfo response) {
        if (response.getError() == null) {
            sysInfoLoaded = true;
            startMainActivity();

        } else {
            VolleyManager.cancelAll(response.getRequestCode());
            loadingDialog.dismiss();
            showErrorDialog(response.getError().getHumanReadableMessage());
        }
    }

    @Subscribe
    public void vehicleListLoaded(VehicleList response) {
        // The current vehicle is the last-used one if its id is positive and still in the list,
        // otherwise the first one. Example: last id 7 with a list holding ids 3 and 5 picks
        // vehicle 3. An empty list sets no current vehicle but still counts as loaded.
        if (response.getError() == null) {
            vehicleListLoaded = true;
            VehicleManager.instance().setVehicles(response.getItems());
            if (response.size() > 0) {
                final int vehicleId = Settings.instance.getLastVehicleId();
                if (vehicleId > 0) {
                    final Vehicle vehicle = VehicleManager.instance().getVehicleById(vehicleId);
                    if (vehicle != null)
                        VehicleManager.instance().setCurrentVehicle(vehicle);
                    else
                        VehicleManager.instance().setCurrentVehicle(VehicleManager.instance().getVehicles().get(0));
                } else {
                    VehicleManager.instance().setCurrentVehicle(VehicleManager.instance().getVehicles().get(0));
                }
            }
            startMainActivity();
        } else {
            VolleyManager.cancelAll(response.getRequestCode());
            loadingDialog.dismiss();
            showErrorDialog(response.getError().getHumanReadableMessage());
        }
    }

    @Subscribe
    public void startLoadData(SkipShortPasswordCreate event) {
        loadingDialog = ProgressDialog.show(this, null, getString(R.string.please_wait));
        loadUser();
    }

    private void loadUser() {
        VolleyManager.execute(User.getInstance());
    }

    private void loadInitialData() {
        Settings.instance.setFirstLogin(false);

        // SysInfo and VehicleList go out together under one request code, so an error in either
        // handler can cancel the rest of the batch through cancelAll.
        VolleyManager.execute(Constants.REQUEST_LOAD_INITIAL_DATA,
                SysInfo.getInstance(),
                new VehicleList());
    }

    private void startMainActivity() {
        // Both data handlers call this, in either order, and the first call finds one flag false
        // and returns. Example: SysInfo arrives while vehicleListLoaded is false, so nothing
        // happens; then VehicleList arrives and the flow goes on. TOUCH_ID_ASKED is saved before
        // the dialog shows, so later logins skip the fingerprint offer.
        if (sysInfoLoaded && vehicleListLoaded) {
            final boolean sdkSupportTouchID = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
            final boolean touchChecked = Settings.instance.getBoolean(Settings.TOUCH_ID_ASKED, false);
            if (!touchChecked && sdkSupportTouchID) {
                loadingDialog.dismiss();
                Settings.instance.set(Settings.TOUCH_ID_ASKED, true);

                new AlertDialog.Builder(this)
                        .setMessage("Хотите использовать отпечаток пальца для последующих входов в аккаунт?")
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The main screen then opens from this activity's fingerprint
                                // callbacks, whether the scan succeeds or is cancelled.
                                showFingerprintAuthentificationDialog();
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loadingDialog.dismiss();
                                openMain();
                            }
                        })
                        .create()
                        .show();
            } else {
                openMain();
            }
        }
    }

    private void openMain() {
        // The form is disabled and dimmed, and the spinner is shown, while MainActivity starts;
        // finish removes the login screen from the back stack.
        container.setEnabled(false);
        container.setAlpha(0.5f);
        loader.setVisibility(View.VISIBLE);

        loadingDialog.dismiss();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Logs in with credentials saved by onAuthenticationSucceeded. A stored short password takes
     * priority and is sent with no username; otherwise the saved account and password are used.
     * The Login response goes to loginComplete like a typed login.
     */
    public void showFingerprintAuthentificationDialogOnLogin() {
        FingerprintDialog.initialize(this)
                .title("Вход в CarLink")
                .message("Приложите палец к сканеру отпечатков пальцев для подтверждения аккаунта")
                .enterAnimation(DialogAnimation.Enter.BOTTOM)
                .exitAnimation(DialogAnimation.Exit.BOTTOM)
                .circleScanningColor(android.R.color.holo_red_dark)
                .callback(new FingerprintDialogCallback() {
                    @Override
                    public void onAuthenticationSucceeded() {
                        BiometricCredentials credentials = BiometricCredentials.obtainFromSettings();

                        Login login;
                        if (!TextUtils.isEmpty(credentials.getShortPassword()))
                            login = new Login(null, credentials.getShortPassword(), Utils.getDeviceId(), Settings.instance.getGCMToken());
                        else
                            login = new Login(credentials.getAccount(), credentials.getPassword(), Utils.getDeviceId(), Settings.instance.getGCMToken());
                        loadingDialog = ProgressDialog.show(LoginActivity.this, null, getString(R.string.please_wait));
                        VolleyManager.execute(login);
                    }

                    @Override
                    public void onAuthenticationCancel() {
                        Toast.makeText(LoginActivity.this, "Не удалось подтвердить отпечаток пальца", Toast.LENGTH_LONG).show();
                    }
                })
                .show();
    }

    /**
     * Used after a successful login to enrol the current credentials; the result comes to this
     * activity's onAuthenticationSucceeded or onAuthenticationCancel.
     */
    private void showFingerprintAuthentificationDialog() {
        FingerprintDialog.initialize(this)
                .title("Вход в CarLink")
                .message("Приложите палец к сканеру отпечатков пальцев для подтверждения аккаунта")
                .enterAnimation(DialogAnimation.Enter.BOTTOM)
                .exitAnimation(DialogAnimation.Exit.BOTTOM)
                .circleScanningColor(android.R.color.holo_red_dark)
                .callback(this)
                .show();
    }


    /**
     * Any result other than success returns false; a resolution dialog is shown only when the user
     * can fix the problem.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }


    @Override
    protected void onDestroy() {
        // Cancelling makes onPostExecute skip login, so a finished registration cannot start a
        // request for a destroyed activity.
        if (registerGCMAsyncTask != null)
            registerGCMAsyncTask.cancel(true);

        super.onDestroy();
    }

    /**
     * Registers the application with GCM service.
     */
    private void registerGCMToken() {
        // Registration runs off the main thread and saves the new token to Settings. On
        // IOException no token is saved, but tokenReceived still becomes true, so login goes on
        // with whatever token Settings holds.
        registerGCMAsyncTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg;
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(LoginActivity.this);
                    }
                    registrationId = gcm.register("GCM_SENDER_ID_PLACEHOLDER");
                    msg = "Device registered, registration ID=" + registrationId;

                    Settings.instance.setGCMToken(registrationId);

                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                if (!isCancelled()) {
                    tokenReceived = true;
                    // Only a login held back for the token goes on here; one already sent has shown the dialog.
                    if (loadingDialog == null)
                        login();
                }
            }
        };
        registerGCMAsyncTask.execute(null, null, null);
    }

    @Subscribe
    public void handleMessage(String message) {
        // Plain string events switch between the full and short password forms; the slide
        // direction is reversed between the two. Any other string is ignored.
        if (message.equals("switch_to_basic_auth")) {
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
            transaction.replace(R.id.container, new LoginFragment()).commit();
        } else if (message.equals("switch_to_pin_auth")) {
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            transaction.replace(R.id.container, new ShortPasswordLoginFragment()).commit();

        }
    }

    private void showErrorDialog(String message) {
        UIUtils.showErrorDialog(this, getString(R.string.error), message);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed, so it has no effect on the login screen.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the agreement request is handled here; the result code is ignored and the saved
        // setting decides whether the activity stays.
        if (requestCode == EULA_REQUEST) {
            if (!Settings.instance.getBoolean("is_license_agreement_accepted")) {
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets the dispatcher run a pending readConfig once storage permission is
        // granted.
        LoginActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    public void openContactsData(View view) {
        startActivity(new Intent(this, ContactsActivity.class));
    }

    public void openInfoData(View view) {
        startActivity(new Intent(this, HelpInfoActivity.class));
    }

    @Override
    public void onAuthenticationSucceeded() {
        Settings.instance.set(Settings.TOUCH_LOGIN, creds.getUsername());

        if (TextUtils.isEmpty(creds.getUsername())) {
            Settings.instance.set(Settings.TOUCH_SHORT_PASS, creds.getPassword());
        } else {
            Settings.instance.set(Settings.TOUCH_PASS, creds.getPassword());
        }
        openMain();
    }

    @Override
    public void onAuthenticationCancel() {
        Toast.makeText(this, "Не удалось подтвердить отпечаток пальца", Toast.LENGTH_LONG).show();
        openMain();
    }
}
