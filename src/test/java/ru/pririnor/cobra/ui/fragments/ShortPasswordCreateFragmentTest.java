/*
 * Checks that the short-password screen offers skip only when opened from login. Skipping must
 * post SkipShortPasswordCreate on the event bus and turn on the account's short password and the
 * last-login-default setting.
 */
package ru.pririnor.cobra.ui.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.App;
import ru.pririnor.cobra.AppTestBase;
import ru.pririnor.cobra.models.SkipShortPasswordCreate;
import ru.pririnor.cobra.utils.Settings;

public class ShortPasswordCreateFragmentTest extends AppTestBase {

    /**
     * Collects what the subscribers registered by screen receive; it is cleared before the tap, so
     * only the skip's events are checked.
     */
    private final List<Object> posted = new ArrayList<>();

    /**
     * Each call builds a new bare host activity and registers another subscriber, so after two
     * calls both subscribers add to posted and the test reads only the first entry.
     */
    private View screen(boolean fromLogin) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ShortPasswordCreateFragment.newInstance(fromLogin, "ivanov")).commitNow();
        App.instance.getEventBus().register(new Object() {
            @Subscribe
            public void skip(SkipShortPasswordCreate skip) {
                posted.add(skip);
            }
        });
        return host.findViewById(android.R.id.content);
    }

    @Test
    public void skipIsOfferedOnlyFromLoginAndEnablesTheShortPasswordForTheAccount() {
        // When the screen is not opened from login, the skip button must not be shown.
        assertFalse(screen(false).findViewById(R.id.skip_button).isShown());

        posted.clear();
        click(screen(true).findViewById(R.id.skip_button));
        assertTrue(posted.get(0) instanceof SkipShortPasswordCreate);
        assertTrue(Settings.instance.isShortPasswordEnabled("ivanov"));
        assertTrue(Settings.instance.getBoolean(Settings.PREF_IS_LAST_LOGIN_DEFAULT));
    }
}
