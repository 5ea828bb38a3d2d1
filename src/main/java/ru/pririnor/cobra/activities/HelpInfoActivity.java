/*
 * Shows the help text on a screen that does not require a session. showText loads the shared text
 * layout, sets the title, turns on the up arrow and puts the text into info_text.
 * onOptionsItemSelected closes the screen when that arrow is pressed. HelpInfoSessionActivity and
 * PrivacyPolicyActivity call the same showText with their own title and text.
 */
package ru.pririnor.cobra.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.activities.base.BaseActivity;

/**
 * Help text, reachable before login.
 */
public class HelpInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showText(this, R.string.help_info_title, R.string.help_info_text);
    }

    /**
     * Shows a plain text screen with a back arrow; the help and privacy screens share it.
     */
    static void showText(AppCompatActivity activity, int title, int text) {
        // setContentView has to run first, because findViewById below looks up info_text in this
        // layout.
        activity.setContentView(R.layout.activity_help_info);
        activity.setTitle(title);
        // The up arrow arrives in each caller's onOptionsItemSelected as android.R.id.home, and
        // every caller finishes there.
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView) activity.findViewById(R.id.info_text)).setText(text);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // After finish the call still goes on to the superclass, and its result is returned.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
