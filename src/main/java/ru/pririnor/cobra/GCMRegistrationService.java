/*
 * Background job service that accepts work through enqueueWork under its own job id. onHandleWork
 * takes no action on the intent it is given.
 */
package ru.pririnor.cobra;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

public class GCMRegistrationService
		extends JobIntentService {

	/* *************************** Constants *********************************************** */

	static final int JOB_ID = 1001;

	/* ************************************ Lifecycle ************************************* */

	static public void enqueueWork(Context context, Intent work) {
		// JobIntentService ties a job id to one service class. 1001 keeps it apart from
		// NotificationJobService's 1000.
		enqueueWork(context, GCMRegistrationService.class, JOB_ID, work);
	}

	/* *************************** Overrides *********************************************** */

	@Override
	protected void onHandleWork(@NonNull Intent intent) {
	}
}
