/*
 * Login screen that turns user actions into events on the app's event bus instead of performing
 * requests itself. Login and password entry, the demo button and the switch-to-PIN button each
 * post an event for whatever subscribes. The fingerprint button hands off to the hosting
 * LoginActivity, and it is shown only on API 23 or later when fingerprint hardware is available
 * and biometric credentials are stored in settings.
 */
package ru.pririnor.cobra.ui.fragments;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.infinum.goldfinger.Goldfinger;

import me.aflak.libraries.dialog.FingerprintDialog;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.App;
import ru.pririnor.cobra.activities.LoginActivity;
import ru.pririnor.cobra.models.BiometricCredentials;
import ru.pririnor.cobra.models.Credentials;
import ru.pririnor.cobra.network.utils.VolleyManager;
import ru.pririnor.cobra.ui.fragments.base.EventSubscribeFragment;
import ru.pririnor.cobra.utils.Settings;
import ru.pririnor.cobra.utils.TypefaceManager;

public class LoginFragment extends EventSubscribeFragment {

    /**
     * Posted on the bus as a plain String to ask for the PIN login screen.
     */
    public final static String SWITCH_TO_PIN_AUTH = "switch_to_pin_auth";
    @Deprecated
    public final static String DEMO_LOGIN = "demo_login";
    private EditText loginInputText;
    private EditText passwordInputText;
    private Button loginButton;
    private Button demoButton;
    private Button touchIdButton;
    private Button switchAuthButton;

    private Goldfinger goldfinger;

    public LoginFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        goldfinger = new Goldfinger.Builder(getActivity()).build();
        loginInputText = (EditText) rootView.findViewById(R.id.login_input);
        passwordInputText = (EditText) rootView.findViewById(R.id.password_input);

        loginInputText.setTypeface(TypefaceManager.getRobotoRegular());
        passwordInputText.setTypeface(TypefaceManager.getRobotoRegular());

        // The keyboard's Done action runs the same validation as the login button. Returning true
        // consumes Done, and other actions return false so their default handling still runs.
        passwordInputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validateLogin();
                    return true;
                }
                return false;
            }
        });

        touchIdButton = (Button)rootView.findViewById(R.id.touch_id_auth_button);

        loginButton = (Button) rootView.findViewById(R.id.login_button);
        loginButton.setTypeface(TypefaceManager.getRobotoMedium());
        switchAuthButton = (Button)rootView.findViewById(R.id.switch_auth_button);
        switchAuthButton.setTypeface(TypefaceManager.getRobotoMedium());
        demoButton = (Button) rootView.findViewById(R.id.demo_button);
        demoButton.setTypeface(TypefaceManager.getRobotoMedium());
        demoButton.setOnClickListener(demoClickListener);
        loginButton.setOnClickListener(loginClickListener);
        switchAuthButton.setOnClickListener(switchAuthClickListener);

        // Defaults set before the fingerprint check: the switch button is visible and the
        // fingerprint button is hidden.
        switchAuthButton.setVisibility(View.VISIBLE);
        touchIdButton.setVisibility(View.GONE);

        // The SDK check comes first, so `FingerprintDialog.isAvailable` is only called on API 23
        // or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && FingerprintDialog.isAvailable(getActivity())) {
            BiometricCredentials credentials = BiometricCredentials.obtainFromSettings();
            if (credentials != null){
                touchIdButton.setVisibility(View.VISIBLE);
            }
        }

        touchIdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginFinger();
            }
        });
    }

    public void loginFinger(){
        // The host must be a LoginActivity; any other activity makes this cast throw
        // ClassCastException.
        LoginActivity loginActivity = (LoginActivity)getActivity();
        loginActivity.showFingerprintAuthentificationDialogOnLogin();
    }

    /**
     * Checks the login first and then the password, shows a toast for the first empty one and
     * stops there. Text made only of spaces passes, because `TextUtils.isEmpty` only checks for
     * null or zero length.
     */
    private void validateLogin() {
        String login = loginInputText.getText().toString();
        if (TextUtils.isEmpty(login)) {
            Toast.makeText(getActivity(), R.string.login_required, Toast.LENGTH_SHORT).show();
            return;
        }
        String password = passwordInputText.getText().toString();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(getActivity(), R.string.password_required, Toast.LENGTH_SHORT).show();
            return;
        }

        login(login, password);
    }

    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            validateLogin();
        }
    };

    public void login(String login, String password) {
        // The third Credentials argument is false here, whereas the demo button posts null login
        // and password with true.
        App.instance.getEventBus().post(new Credentials(login, password, false));
        Settings.instance.set(Settings.PREF_IS_LAST_LOGIN_DEFAULT, true);
    }

    private View.OnClickListener demoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Clears VolleyManager before posting the demo credentials. Unlike `login`, this path
            // does not set `PREF_IS_LAST_LOGIN_DEFAULT`.
            VolleyManager.clear();
            App.instance.getEventBus().post(new Credentials(null, null, true));
        }
    };

    private View.OnClickListener switchAuthClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            App.instance.getEventBus().post(SWITCH_TO_PIN_AUTH);
        }
    };
}
