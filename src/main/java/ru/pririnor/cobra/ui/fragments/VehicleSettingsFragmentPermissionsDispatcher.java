/*
 * Runs openCalendar on a VehicleSettingsFragment only when READ_CALENDAR is held, either at once
 * or after the runtime permission prompt returns.
 */
package ru.pririnor.cobra.ui.fragments;

import android.Manifest;

import androidx.annotation.NonNull;

import permissions.dispatcher.PermissionUtils;

final class VehicleSettingsFragmentPermissionsDispatcher {
  /**
   * Request code that ties a permission result to the calendar action; results with any other code
   * are ignored.
   */
  private static final int REQUEST_OPENCALENDAR = 7;

  private static final String[] PERMISSION_OPENCALENDAR = new String[] {Manifest.permission.READ_CALENDAR};

  private VehicleSettingsFragmentPermissionsDispatcher() { }

  static void openCalendarWithPermissionCheck(@NonNull VehicleSettingsFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_OPENCALENDAR)) {
      target.openCalendar();
    } else {
      target.requestPermissions(PERMISSION_OPENCALENDAR, REQUEST_OPENCALENDAR);
    }
  }

  static void onRequestPermissionsResult(@NonNull VehicleSettingsFragment target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_OPENCALENDAR:
      // On denial, the fragment is left unchanged and no message is shown.
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.openCalendar();
      }
      break;
      default:
      break;
    }
  }
}
