/*
 * Shows the same help title and text as HelpInfoActivity, through that class's static showText.
 * Because it is a SessionSupportActivity, its onStart closes the screen when no token is stored.
 * The up arrow finishes it.
 */
package ru.pririnor.cobra.activities;

import android.os.Bundle;
import android.view.MenuItem;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.activities.base.SessionSupportActivity;

/**
 * The help text of HelpInfoActivity, opened from inside the session.
 */
public class HelpInfoSessionActivity extends SessionSupportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HelpInfoActivity.showText(this, R.string.help_info_title, R.string.help_info_text);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
