/*
 * Base for screens that work on one VehicleService. It reads the service from the SERVICE extra,
 * uses its title, and enables Up navigation. Every startActivity and startActivityForResult
 * overload puts the same service into the outgoing intent, so the screens it opens receive it too.
 */
package ru.pririnor.cobra.activities.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.Nullable;

import ru.pririnor.cobra.models.VehicleService;
import ru.pririnor.cobra.utils.UIUtils;

public class VehicleSettingsBaseActivity extends SessionSupportActivity {
    public static final String SERVICE = "service";
    private VehicleService service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = getIntent().getParcelableExtra(SERVICE);
        // The extra is optional here; without it the default title stays.
        if (service != null) setTitle(service.getTitle());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            UIUtils.activityAnimationStop(this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void startActivity(Intent intent) {
        // Overwrites any SERVICE extra the caller already put, so the child always gets this
        // screen's service.
        intent.putExtra(SERVICE, service);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        intent.putExtra(SERVICE, service);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        intent.putExtra(SERVICE, service);
        super.startActivityForResult(intent, requestCode, options);
    }

}
