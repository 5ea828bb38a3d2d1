/*
 * Shows the privacy policy title and text through HelpInfoActivity.showText. As a BaseActivity it
 * is not a SessionSupportActivity, so it skips the token check. The up arrow finishes it.
 */
package ru.pririnor.cobra.activities;

import android.os.Bundle;
import android.view.MenuItem;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.activities.base.BaseActivity;

/**
 * The privacy policy text.
 */
public class PrivacyPolicyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HelpInfoActivity.showText(this, R.string.privacy_policy_title, R.string.privacy_policy_text);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
