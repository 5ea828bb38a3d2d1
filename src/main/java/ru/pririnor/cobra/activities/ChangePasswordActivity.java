/*
 * Lets a signed-in user set a new short password (PIN). It hosts ShortPasswordCreateFragment in a
 * frame built in code. When the fragment posts a ShortPassword event, savePin shows a progress
 * dialog and sends a SetPIN request through VolleyManager. The SetPIN result comes back on the bus
 * to pinSaved. On success it turns the short password on for the current login and goes back; on
 * failure it shows an error dialog. The dialog field links the two handlers, so they must run in
 * that order.
 */
package ru.pririnor.cobra.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.activities.base.SessionSupportActivity;
import ru.pririnor.cobra.models.ShortPassword;
import ru.pririnor.cobra.models.User;
import ru.pririnor.cobra.network.SetPIN;
import ru.pririnor.cobra.network.utils.VolleyManager;
import ru.pririnor.cobra.ui.fragments.ShortPasswordCreateFragment;
import ru.pririnor.cobra.utils.Settings;
import ru.pririnor.cobra.utils.UIUtils;

public class ChangePasswordActivity
		extends SessionSupportActivity {

	/* *************************** Constants *********************************************** */

	private static final int CONTENT_VIEW_ID = 10101010;

	/* *********************************** Fields ****************************************** */

	private ProgressDialog loadingDialog;

	/* *************************** Lifecycle *********************************************** */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// No layout resource is used; a full-screen FrameLayout is the whole content view.
		FrameLayout frame = new FrameLayout(this);
		frame.setId(CONTENT_VIEW_ID);
		setContentView(frame, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		setTitle(R.string.change_password);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// After recreation the fragment manager restores the fragment itself, so adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			ShortPasswordCreateFragment shortPasswordFragment =
					ShortPasswordCreateFragment.newInstance(false, User.getInstance().getLogin());
			getSupportFragmentManager().beginTransaction().add(CONTENT_VIEW_ID, shortPasswordFragment).commit();
		}
	}

	/* ************************************ Methods **************************************** */

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		switch (itemId) {
			case android.R.id.home: {
				finish();
				// The closing animation is applied right after finish() so it replaces the default
				// transition.
				UIUtils.activityAnimationStop(this);
				break;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	/* ******************************* Listeners ******************************************* */

	@SuppressWarnings("unused")
	@Subscribe
	public void savePin(ShortPassword shortPassword) {
		// The dialog is created here, and both branches of pinSaved dismiss it. A screen recreated
		// while the request runs has none, so pinSaved checks for it.
		loadingDialog = ProgressDialog.show(this, null, getString(R.string.please_wait));

		VolleyManager.execute(
				new SetPIN(shortPassword.getPassword(), shortPassword.getUsername()));
	}

	@SuppressWarnings("unused")
	@Subscribe
	public void pinSaved(SetPIN message) {
		if (message.getError() == null) {
			Toast.makeText(this,
					R.string.short_password_changed, Toast.LENGTH_LONG).show();

			String currentUsername = User.getInstance().getLogin();
			// The setting is stored per username, so enabling it here affects only the current
			// login.
			Settings.instance.setShortPasswordEnabled(true, currentUsername);

			if (loadingDialog != null) loadingDialog.dismiss();
			// Leaves the screen only on success; on error the user stays on the form.
			onBackPressed();
		} else {
			if (loadingDialog != null) loadingDialog.dismiss();
			showErrorDialog(message.getError().getHumanReadableMessage());
		}
	}

	/* *************************** Helpers ************************************************* */

	private void showErrorDialog(String message) {
		UIUtils.showErrorDialog(this,
				getString(R.string.error),
				message);
	}
}
