/*
 * Forwards each received broadcast to NotificationJobService by retargeting the same intent at
 * that class and enqueueing it as background work.
 */
package ru.pririnor.cobra;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class GCMReceiver
		extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationJobService.enqueueWork(context, intent.setComponent(
				new ComponentName(context.getPackageName(),
						NotificationJobService.class.getName())));

		// Reports success to the broadcast sender once the work is queued.
		setResultCode(Activity.RESULT_OK);
	}
}
