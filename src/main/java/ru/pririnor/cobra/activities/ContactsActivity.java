/*
 * Builds the list of contact phone numbers from two resource arrays, pairing titles and numbers by
 * index. The result is shown in PhoneNumbersFragment, with up navigation to close the screen.
 */
package ru.pririnor.cobra.activities;

import android.os.Bundle;
import android.view.MenuItem;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.activities.base.BaseActivity;
import ru.pririnor.cobra.models.PhoneNumber;
import ru.pririnor.cobra.ui.fragments.PhoneNumbersFragment;
import ru.pririnor.cobra.utils.UIUtils;

public class ContactsActivity
		extends BaseActivity {

	/* *************************** Lifecycle *********************************************** */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_contacts);

		setTitle(R.string.contacts_data);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		String phoneNamesCollection[] = getResources().getStringArray(R.array.phone_titles);
		String phoneNumbersCollection[] = getResources().getStringArray(R.array.phones);

		// The arrays are paired by index and cut to the shorter length. For example, 3 titles and
		// 2 numbers give 2 entries, and the extra title is dropped.
		int numbersSize = Math.min(phoneNumbersCollection.length, phoneNamesCollection.length);
		PhoneNumber[] phoneNumbers = new PhoneNumber[numbersSize];

		for (int i = 0; (i < phoneNumbersCollection.length) && (i < phoneNamesCollection.length); i++) {
			PhoneNumber phoneNumber = new PhoneNumber();
			phoneNumber.setName(phoneNamesCollection[i]);
			phoneNumber.setNumber(phoneNumbersCollection[i]);

			phoneNumbers[i] = phoneNumber;
		}

		PhoneNumbersFragment fragment = PhoneNumbersFragment.newInstance(phoneNumbers);

		// Replacing the container keeps a single list fragment in it.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		switch (itemId) {
			case android.R.id.home: {
				finish();
				UIUtils.activityAnimationStop(this);
				break;
			}
		}

		return super.onOptionsItemSelected(item);
	}
}
