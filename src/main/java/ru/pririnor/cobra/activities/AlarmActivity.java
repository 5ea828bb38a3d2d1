/*
 * Activity that only runs BaseActivity's setup and sets no layout of its own.
 */
package ru.pririnor.cobra.activities;

import android.os.Bundle;

import ru.pririnor.cobra.activities.base.BaseActivity;

public class AlarmActivity
		extends BaseActivity {

	/* ************************************* Lifecycle ************************************ */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
