/*
 * Runs the maintenance activity's calendar-event creation only once both calendar read and write
 * permissions are held. If both are already granted, createEventWithCalendarWithPermissionCheck
 * calls the activity at once. Otherwise it stores a pending request carrying the record and shows
 * the system prompt. onRequestPermissionsResult, which the activity must forward its results to,
 * replays that request when every result is a grant. The pending request sits in a static field
 * that any instance of the activity can reach, and it is cleared after any result for request code
 * 5.
 */
package ru.pririnor.cobra.activities;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

import ru.pririnor.cobra.network.AddMaintenanceRecord;

final class VehicleMaintenanceActivityPermissionsDispatcher {
  private static final int REQUEST_CREATEEVENTWITHCALENDAR = 5;

  private static final String[] PERMISSION_CREATEEVENTWITHCALENDAR = new String[] {"android.permission.WRITE_CALENDAR","android.permission.READ_CALENDAR"};

  /**
   * Assigned only when the prompt is launched, and read and nulled in onRequestPermissionsResult.
   * Because the field is static it outlives the activity, and the request it holds keeps the
   * activity only weakly, so this field does not keep the activity alive.
   */
  private static GrantableRequest PENDING_CREATEEVENTWITHCALENDAR;

  private VehicleMaintenanceActivityPermissionsDispatcher() {
  }

  static void createEventWithCalendarWithPermissionCheck(@NonNull VehicleMaintenanceActivity target, AddMaintenanceRecord addMaintenanceRecord) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CREATEEVENTWITHCALENDAR)) {
      target.createEventWithCalendar(addMaintenanceRecord);
    } else {
      // The record is captured here because the permission result arrives later in a separate
      // callback that has no access to it.
      PENDING_CREATEEVENTWITHCALENDAR = new VehicleMaintenanceActivityCreateEventWithCalendarPermissionRequest(target, addMaintenanceRecord);
      ActivityCompat.requestPermissions(target, PERMISSION_CREATEEVENTWITHCALENDAR, REQUEST_CREATEEVENTWITHCALENDAR);
    }
  }

  static void onRequestPermissionsResult(@NonNull VehicleMaintenanceActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CREATEEVENTWITHCALENDAR:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        if (PENDING_CREATEEVENTWITHCALENDAR != null) {
          PENDING_CREATEEVENTWITHCALENDAR.grant();
        }
      }
      // Cleared whether or not permission was granted. A denial drops the record, and a later
      // result with code 5 finds nothing to replay.
      PENDING_CREATEEVENTWITHCALENDAR = null;
      break;
      default:
      break;
    }
  }

  private static final class VehicleMaintenanceActivityCreateEventWithCalendarPermissionRequest implements GrantableRequest {
    /**
     * The activity can be collected while the prompt is open. In that case grant and proceed
     * return without doing anything.
     */
    private final WeakReference<VehicleMaintenanceActivity> weakTarget;

    private final AddMaintenanceRecord addMaintenanceRecord;

    private VehicleMaintenanceActivityCreateEventWithCalendarPermissionRequest(@NonNull VehicleMaintenanceActivity target, AddMaintenanceRecord addMaintenanceRecord) {
      this.weakTarget = new WeakReference<VehicleMaintenanceActivity>(target);
      this.addMaintenanceRecord = addMaintenanceRecord;
    }

    @Override
    public void proceed() {
      VehicleMaintenanceActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_CREATEEVENTWITHCALENDAR, REQUEST_CREATEEVENTWITHCALENDAR);
    }

    @Override
    public void grant() {
      VehicleMaintenanceActivity target = weakTarget.get();
      if (target == null) return;
      target.createEventWithCalendar(addMaintenanceRecord);
    }

    @Override
    public void cancel() {
    }
  }
}
