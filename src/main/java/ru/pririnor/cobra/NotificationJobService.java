/*
 * Processes push intents queued by GCMReceiver in the background. Each intent's "data" string is
 * passed to NotificationHelper, with this service as the context.
 */
package ru.pririnor.cobra;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.JobIntentService;

import ru.pririnor.cobra.utils.NotificationHelper;

public class NotificationJobService
		extends JobIntentService {

	/* ******************************** Constants ******************************************* */

	static final int JOB_ID = 1000;

	/* *************************** Lifecycle *********************************************** */

	static public void enqueueWork(Context context, Intent work) {
		// Job id 1000 must stay the same for every enqueue of this class and differ from other
		// JobIntentService classes.
		enqueueWork(context, NotificationJobService.class, JOB_ID, work);
	}

	/* ************************************ Overridden ************************************ */

	@Override
	protected void onHandleWork(Intent intent) {
		final Bundle data = intent.getExtras();

		// Work items without a "data" extra are skipped.
		if (data.containsKey("data")) {
			NotificationHelper.sendNotificationData(this, data.getString("data"));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
