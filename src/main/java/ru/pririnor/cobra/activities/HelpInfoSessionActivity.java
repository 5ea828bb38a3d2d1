package ru.pririnor.cobra.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.activities.base.SessionSupportActivity;

/**
 * The help text of HelpInfoActivity, opened from inside the session.
 */
public class HelpInfoSessionActivity extends SessionSupportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help_info);
        setTitle(R.string.help_info_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView) findViewById(R.id.info_text)).setText(R.string.help_info_text);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
