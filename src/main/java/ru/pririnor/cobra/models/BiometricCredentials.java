/*
 * Carries an account, a password and a short password for biometric sign-in, and can rebuild them
 * from the values stored in Settings.
 */
package ru.pririnor.cobra.models;

import android.text.TextUtils;

import ru.pririnor.cobra.utils.Settings;

public class BiometricCredentials {

    private final String account;
    private final String password;
    private final String shortPassword;

    public BiometricCredentials(String account, String password, String shortPassword) {
        this.account = account;
        this.password = password;
        this.shortPassword = shortPassword;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getShortPassword() {
        return shortPassword;
    }

    public static BiometricCredentials obtainFromSettings() {
        String login = Settings.instance.getString(Settings.TOUCH_LOGIN);

        // A null or empty stored login means nothing was saved, and the caller gets null instead
        // of an object.
        if (TextUtils.isEmpty(login)) {
            return null;
        }

        String pass, shortPass;

        // The passwords are read without any check, so they may be empty even when a login exists.
        pass = Settings.instance.getString(Settings.TOUCH_PASS);
        shortPass = Settings.instance.getString(Settings.TOUCH_SHORT_PASS);

        return new BiometricCredentials(login, pass, shortPass);
    }

}
