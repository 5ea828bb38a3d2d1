/*
 * Lets a returning user sign in with a numeric code or a fingerprint, and offers a switch back to
 * the full login form. A finished entry in the PasswordInputView, the login button and the
 * keyboard Done action all lead to validateLogin. It rejects an empty code and otherwise posts a
 * Credentials object on the app event bus, where another subscriber performs the sign-in. The
 * switch and fingerprint buttons hand control to other parts of the app, and a Login event that
 * carries an error clears the entered code.
 */
package ru.pririnor.cobra.ui.fragments;

import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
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

import androidx.annotation.Nullable;

import com.squareup.otto.Subscribe;

import me.aflak.libraries.dialog.FingerprintDialog;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.App;
import ru.pririnor.cobra.activities.LoginActivity;
import ru.pririnor.cobra.models.BiometricCredentials;
import ru.pririnor.cobra.models.Credentials;
import ru.pririnor.cobra.network.Login;
import ru.pririnor.cobra.network.VehicleList;
import ru.pririnor.cobra.ui.fragments.base.EventSubscribeFragment;
import ru.pririnor.cobra.ui.widgets.PasswordInputView;
import ru.pririnor.cobra.utils.Settings;
import ru.pririnor.cobra.utils.TypefaceManager;

public class ShortPasswordLoginFragment extends EventSubscribeFragment implements PasswordInputView.OnCompleteListener {

    // Оповещения

    /**
     * Оповещение о переходе ко входу со стандартной авторизацией
     */
    public static final String SWITCH_TO_BASE_AUTH = "switch_to_basic_auth";

    // Виджеты

    /**
     * Текст короткого пароля
     */
    private TextView shortPassText;

    /**
     * Поле цифрового кода
     */
    private PasswordInputView passwordField;

    /**
     * Поле ввода короткого пароля
     */
    private EditText passwordInputText;

    /**
     * Кнопка входа по короткому паролю
     */
    private Button loginButton;

    /**
     * Кнопка вход в систему отпечатком пальца.
     */
    private Button loginFingerprintButton;

    /**
     * Кнопка перехода на стандартную авторизацию
     */
    private Button switchAuthButton;

    /**
     * Обработчик нажатия на кнопку авторизации
     */
    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            validateLogin();
        }
    };

    /**
     * Обработчик нажатия на кнопку перехода к стандартной авторизации
     */
    private View.OnClickListener switchAuthClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Переходим к стандартной авторизации
            App.instance.getEventBus().post(SWITCH_TO_BASE_AUTH);
        }
    };

    // Лайфсайкл

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Создание и инициализация отображения

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_short_pass_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering this fragment lets the code widget call onComplete, which runs the same
        // validation as the login button.
        passwordField = (PasswordInputView) view.findViewById(R.id.password_field);
        passwordField.setOnCompleteListener(this);
        // Выводим текст ввода кода
        shortPassText = (TextView) view.findViewById(R.id.short_pass_text_view);
        passwordInputText = (EditText) view.findViewById(R.id.password_input);
        // Применение шрифтов
        shortPassText.setTypeface(TypefaceManager.getRobotoRegular());
        passwordInputText.setTypeface(TypefaceManager.getRobotoRegular());
        // Asks the soft keyboard for digits without changing the field's key listener or other
        // state.
        passwordInputText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        passwordInputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed; returning false for other actions lets the
                // system handle them as usual.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validateLogin();
                    return true;
                }
                return false;
            }
        });
        loginButton = (Button) view.findViewById(R.id.login_button);
        loginButton.setTypeface(TypefaceManager.getRobotoMedium());
        switchAuthButton = (Button) view.findViewById(R.id.switch_auth_button);
        switchAuthButton.setTypeface(TypefaceManager.getRobotoMedium());
        switchAuthButton.setOnClickListener(switchAuthClickListener);

        loginButton.setOnClickListener(loginClickListener);

        // The fingerprint button is visible only when all three conditions hold: API 23 or newer,
        // FingerprintDialog reports the device can use it, and biometric credentials are stored in
        // settings. Otherwise it is GONE, so it takes no layout space.
        loginFingerprintButton = (Button) view.findViewById(R.id.touch_id_auth_button);

        //Проверяем возможность использования отпечатка пальца.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Проверяем на наличие отпечатка пальца и 23>= версия
            if (!FingerprintDialog.isAvailable(getActivity()) || BiometricCredentials.obtainFromSettings() == null) {
                //Скрываем кнопку если нельзя использовать отпечаток пальца.
                loginFingerprintButton.setVisibility(View.GONE);
            } else {
                loginFingerprintButton.setVisibility(View.VISIBLE);
            }
        } else {
            //Скрываем кнопку если нельзя использовать отпечаток пальца.
            loginFingerprintButton.setVisibility(View.GONE);
        }
        // The click goes through loginFinger, which casts the host to LoginActivity, so this
        // fragment must be hosted by that activity or a ClassCastException follows; the dialog
        // itself is shown by the activity.
        loginFingerprintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginFinger();
            }
        });
    }

    //прокидываем вызов в активити.
    public void loginFinger() {
        //Вход в систему отпечатком пальца.
        ((LoginActivity) getActivity()).showFingerprintAuthentificationDialogOnLogin();
    }

    /**
     * Проверка короткого пароля
     */
    private void validateLogin() {
        // The code is read from the PasswordInputView, whichever trigger called this method.
        String password = passwordField.getText();
        // Null or empty text shows a short toast and returns, so no Credentials are posted.
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(getActivity(), R.string.password_required, Toast.LENGTH_SHORT).show();
            return;
        }
        // Авторизуемся
        login(password);
    }

    /**
     * Unlike validateLogin, this does no empty check, so callers must pass a real code.
     */
    public void login(String password) {
        // Формируем учетные данные
        Credentials credentials = new Credentials(null, password, false);
        // Posting hands the credentials to whatever subscriber signs in; this method does not wait
        // for a result, and the preference below is reset whether or not the login later succeeds.
        App.instance.getEventBus().post(credentials);
        // Сбрасываем признак последнего входа в систему под данными по умолчанию
        Settings.instance.set(Settings.PREF_IS_LAST_LOGIN_DEFAULT, false);
    }

    @Override
    public void onComplete() {
        validateLogin();
    }

    @Subscribe
    public void vehicleListLoaded(VehicleList event) {

    }

    @Subscribe
    public void loginComplete(Login event) {
        // Any error in the Login result empties the code field so the user enters it again from
        // the start; a result without an error leaves the field as it is.
        if (event.getError() != null) {
            passwordField.setText("");
        }
    }
}
