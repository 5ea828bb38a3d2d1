package ru.pririnor.cobra.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.activities.base.BaseActivity;

/**
 * The privacy policy text.
 */
public class PrivacyPolicyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help_info);
        setTitle(R.string.privacy_policy_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView) findViewById(R.id.info_text)).setText(R.string.privacy_policy_text);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
