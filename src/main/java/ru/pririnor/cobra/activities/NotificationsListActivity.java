/*
 * Shows the user's notification subscriptions in a list, filled at creation from the subscriptions
 * already held by SysInfo. When a GetUserSubscriptions result arrives through its Otto @Subscribe
 * handler, the screen switches between the list and a retry view. The action bar's up arrow closes
 * the screen, and the add item opens CreateNotificationActivity.
 */
package ru.pririnor.cobra.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.squareup.otto.Subscribe;

import java.util.Arrays;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.activities.base.SessionSupportActivity;
import ru.pririnor.cobra.adapters.NotificationsListAdapter;
import ru.pririnor.cobra.network.GetUserSubscriptions;
import ru.pririnor.cobra.network.SysInfo;
import ru.pririnor.cobra.utils.UIUtils;

public class NotificationsListActivity extends SessionSupportActivity {
    private ListView listView;
    private ProgressBar loadingBar;
    private ViewGroup retryLayout;
    private NotificationsListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        setTitle(R.string.notifications);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.list_view);
        adapter = new NotificationsListAdapter(this);
        listView.setAdapter(adapter);

        loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
        loadingBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);

        retryLayout = (ViewGroup) findViewById(R.id.retry_load_view);
        retryLayout.setVisibility(View.INVISIBLE);

        // Arrays.asList wraps the array from SysInfo as a fixed-size list; the adapter receives it
        // only here, and the event handler below just asks it to redraw without setting new items.
        adapter.setItems(Arrays.asList(SysInfo.getInstance().getSubscriptions()));
        adapter.notifyDataSetChanged();

        loadingBar.setVisibility(View.INVISIBLE);
        retryLayout.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.VISIBLE);

    }

    /**
     * Receives the finished GetUserSubscriptions command: a non-null error hides the list behind
     * the retry view, otherwise the list is shown and redrawn from the adapter's current items.
     */
    @Subscribe
    public void subscriptionsLoaded(GetUserSubscriptions cmd) {
        loadingBar.setVisibility(View.INVISIBLE);

        if (cmd.getError() != null) {
            retryLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
        } else {
            retryLayout.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up arrow: the activity is finished first, then UIUtils applies the exit
                // transition to it.
                finish();
                UIUtils.activityAnimationStop(this);
                break;
            case R.id.add_new:
                startActivity(new Intent(this, CreateNotificationActivity.class));
                break;
        }

        // Both handled menu items still fall through to the superclass result.
        return super.onOptionsItemSelected(item);
    }
}
