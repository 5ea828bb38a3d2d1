package ru.pririnor.cobra.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.App;
import ru.pririnor.cobra.AppTestBase;
import ru.pririnor.cobra.models.ShortPassword;
import ru.pririnor.cobra.models.SkipShortPasswordCreate;
import ru.pririnor.cobra.ui.widgets.PasswordInputView;
import ru.pririnor.cobra.utils.Settings;

public class ShortPasswordCreateFragmentTest extends AppTestBase {

    private final List<Object> posted = new ArrayList<>();

    private View screen(boolean fromLogin) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ShortPasswordCreateFragment.newInstance(fromLogin, "ivanov")).commitNow();
        App.instance.getEventBus().register(new Object() {
            @Subscribe
            public void pin(ShortPassword pin) {
                posted.add(pin);
            }

            @Subscribe
            public void skip(SkipShortPasswordCreate skip) {
                posted.add(skip);
            }
        });
        return host.findViewById(android.R.id.content);
    }

    private String save(View screen, String pin, String confirm) {
        ((PasswordInputView) screen.findViewById(R.id.short_password_create_view)).setText(pin);
        ((PasswordInputView) screen.findViewById(R.id.short_password_confirm_view)).setText(confirm);
        ShadowToast.reset();
        click(screen.findViewById(R.id.save_button));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void pinIsCheckedForEmptinessThenMismatchThenLength() {
        View screen = screen(true);
        assertEquals("Введите пароль", save(screen, "", ""));
        assertEquals("Повторите ПИН-код", save(screen, "12345", ""));
        assertEquals("ПИН-коды не совпадают", save(screen, "12345", "12346"));
        assertEquals("ПИН-коды не совпадают", save(screen, "123", "12345"));
        assertEquals("ПИН-код должен содержать не менее 5 цифр", save(screen, "1234", "1234"));
        assertTrue(posted.isEmpty());

        assertEquals(null, save(screen, "24680", "24680"));
        ShortPassword pin = (ShortPassword) posted.get(0);
        assertEquals("ivanov", pin.getUsername());
        assertEquals("24680", pin.getPassword());
    }

    @Test
    public void skipIsOfferedOnlyFromLoginAndEnablesTheShortPasswordForTheAccount() {
        assertFalse(screen(false).findViewById(R.id.skip_button).isShown());

        posted.clear();
        click(screen(true).findViewById(R.id.skip_button));
        assertTrue(posted.get(0) instanceof SkipShortPasswordCreate);
        assertTrue(Settings.instance.isShortPasswordEnabled("ivanov"));
        assertTrue(Settings.instance.getBoolean(Settings.PREF_IS_LAST_LOGIN_DEFAULT));
    }
}
