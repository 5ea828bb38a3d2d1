/*
 * Gates saveEvent behind WRITE_CALENDAR. If the permission is held the save runs immediately;
 * otherwise a system prompt with request code 6 is shown. The activity forwards the prompt's
 * result, and saveEvent is called only if every result is a grant. Nothing is stored between
 * request and result, because saveEvent reads the activity's own fields when it runs.
 */
package ru.pririnor.cobra.activities;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class VehicleNewCalendarEventActivityPermissionsDispatcher {
  private static final int REQUEST_SAVEEVENT = 6;

  private static final String[] PERMISSION_SAVEEVENT = new String[] {"android.permission.WRITE_CALENDAR"};

  private VehicleNewCalendarEventActivityPermissionsDispatcher() {
  }

  static void saveEventWithPermissionCheck(@NonNull VehicleNewCalendarEventActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SAVEEVENT)) {
      target.saveEvent();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_SAVEEVENT, REQUEST_SAVEEVENT);
    }
  }

  static void onRequestPermissionsResult(@NonNull VehicleNewCalendarEventActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SAVEEVENT:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.saveEvent();
      }
      break;
      default:
      break;
    }
  }
}
