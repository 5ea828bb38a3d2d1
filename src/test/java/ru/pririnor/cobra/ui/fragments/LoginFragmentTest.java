/*
 * Taps the login button with an empty login, then with a login but no password, and checks that
 * each tap shows the app's Russian toast for the missing field and that no login progress dialog
 * ever opens.
 */
package ru.pririnor.cobra.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.AppTestBase;
import ru.pririnor.cobra.activities.LoginActivity;
import ru.pririnor.cobra.utils.Settings;

public class LoginFragmentTest extends AppTestBase {

    @Test
    public void anEmptyFieldShowsTheAppsMessageAndSendsNothing() {
        LoginActivity login = launch().get();
        waitFor("push token", () -> !Settings.instance.getGCMToken().isEmpty());
        click(login.findViewById(R.id.login_button));
        assertEquals("Введите логин", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.login_input)).setText("ivanov");
        // With the login now filled in, this second tap gets past the login check and stops at the
        // empty password.
        click(login.findViewById(R.id.login_button));
        assertEquals("Введите пароль", ShadowToast.getTextOfLatestToast());
        // No login was sent: its progress dialog never showed.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
