/*
 * Shows vehicle notifications in a list backed by VehicleNotificationsAdapter. onCreate starts
 * with the progress bar visible and the list and retry view hidden. Once the adapter is attached,
 * it switches straight to showing the list within the same call, so the loading state is never
 * drawn on create.
 */
package ru.pririnor.cobra.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.activities.base.VehicleSettingsBaseActivity;
import ru.pririnor.cobra.adapters.VehicleNotificationsAdapter;

public class VehicleNotificationsActivity extends VehicleSettingsBaseActivity {
    private ListView listView;
    private VehicleNotificationsAdapter adapter;
    private ProgressBar loadingBar;
    private ViewGroup retryLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
        loadingBar.setVisibility(View.VISIBLE);

        listView = (ListView) findViewById(R.id.list_view);
        listView.setVisibility(View.INVISIBLE);

        retryLayout = (ViewGroup) findViewById(R.id.retry_load_view);
        retryLayout.setVisibility(View.INVISIBLE);

        adapter = new VehicleNotificationsAdapter(this);
        listView.setAdapter(adapter);

        loadingBar.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Only switches the three views into the loading layout set at the top of onCreate: the bar is
     * shown, and the list and retry view are hidden.
     */
    public void retryLoad(View view) {
        loadingBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);
        retryLayout.setVisibility(View.INVISIBLE);
    }
}
