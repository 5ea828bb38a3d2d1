/*
 * Three-page wizard for creating a notification, held in a ViewPager. The action bar's previous
 * and next items follow the current page. Each page change rebuilds the menu and points listener
 * at that page's fragment. Next moves forward until the last page, where its icon becomes accept
 * and pressing it no longer changes the page.
 */
package ru.pririnor.cobra.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.activities.base.SessionSupportActivity;
import ru.pririnor.cobra.models.Vehicle;
import ru.pririnor.cobra.ui.fragments.CreateNotificationFragmentA;
import ru.pririnor.cobra.ui.fragments.CreateNotificationFragmentB;
import ru.pririnor.cobra.ui.fragments.CreateNotificationFragmentC;
import ru.pririnor.cobra.ui.fragments.base.CreateNotificationBaseFragment;

public class CreateNotificationActivity
		extends SessionSupportActivity
		implements ViewPager.OnPageChangeListener {

	/* *************************** Fields ************************************************** */

	private ViewPager viewPager;
	private ScreenSlidePagerAdapter adapter;

	/**
	 * Set to the fragment of the current page. This assignment compiles only because
	 * CreateNotificationBaseFragment is a NotificationWizardFragmentListener.
	 */
	private NotificationWizardFragmentListener listener;

	private List<Vehicle> selectedVehicles;

	/* *************************** Lifecycle *********************************************** */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_create_notification);
		setTitle(R.string.notifications);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		viewPager = (ViewPager) findViewById(R.id.pager);
		// The listener is set before the adapter so the activity's page callbacks are in place
		// from the start.
		viewPager.setOnPageChangeListener(this);

		adapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);

		// Page 0 is shown first, so it starts as the listener; onPageSelected keeps it current
		// after that.
		listener = adapter.getItem(0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.create_notification_activity_menu, menu);

		MenuItem previousMenuItem = menu.findItem(R.id.action_previous);
		MenuItem nextMenuItem = menu.findItem(R.id.action_next);

		// Runs again after each invalidateOptionsMenu. Page 0 hides previous. The last page, index
		// 2 with three fragments, shows previous and the accept icon. Middle pages show both items
		// with the forward icon.
		int currentPage = viewPager.getCurrentItem();
		if (currentPage == 0) {
			previousMenuItem.setVisible(false);
			nextMenuItem.setIcon(R.drawable.ic_action_forward);
		} else if (currentPage == adapter.getCount() - 1) {
			previousMenuItem.setVisible(true);
			nextMenuItem.setIcon(R.drawable.ic_action_accept);
		} else {
			previousMenuItem.setVisible(true);
			nextMenuItem.setIcon(R.drawable.ic_action_forward);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int currentPage = viewPager.getCurrentItem();
		switch (item.getItemId()) {
			case android.R.id.home: {
				finish();
				break;
			}

			case R.id.action_previous: {
				// Previous is hidden on page 0, so this never asks for page -1 from the menu.
				viewPager.setCurrentItem(currentPage - 1, true);
				break;
			}

			case R.id.action_next: {
				// On the last page next does not move the pager.
				if (currentPage != adapter.getCount() - 1) {
					viewPager.setCurrentItem(currentPage + 1, true);
				}

				break;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	public interface NotificationWizardFragmentListener {
		boolean onNext();
		boolean isNextEnabled();
	}

	/* *************************** Listeners *********************************************** */

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageSelected(int position) {
		// Forces onCreateOptionsMenu to run again so the items match the new page.
		invalidateOptionsMenu();

		listener = adapter.getItem(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	/* *************************** Adapters ************************************************ */

	private class ScreenSlidePagerAdapter
			extends FragmentPagerAdapter {

		/**
		 * The three page fragments are created once with the adapter, and getItem always hands
		 * back these same instances. The activity also reads them directly through getItem.
		 */
		private CreateNotificationBaseFragment[] fragments = {
				new CreateNotificationFragmentA(),
				new CreateNotificationFragmentB(),
				new CreateNotificationFragmentC()
		};

		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CreateNotificationBaseFragment getItem(int position) {
			return fragments[position];
		}

		@Override
		public int getCount() {
			return fragments.length;
		}
	}
}
