/*
 * Runs two BaseMapFragment actions, starting location updates and checking write access, only once
 * their runtime permission is held. Each check method runs its action at once when the activity
 * has the permission, or else asks for it with its own request code: 1 for fine location, 2 for
 * external storage writes. onRequestPermissionsResult, called by the fragment, maps the code back
 * to its action and reruns it only when all results are grants. Nothing is stored between the ask
 * and the answer, so a denial simply drops the action.
 */
package ru.pririnor.cobra.ui.fragments;

import androidx.annotation.NonNull;

import permissions.dispatcher.PermissionUtils;

final class BaseMapFragmentPermissionsDispatcher {

  private static final String[] PERMISSION_STARTREQUESTLOCATIONUPDATES = new String[] {"android.permission.ACCESS_FINE_LOCATION"};

  private static final int REQUEST_STARTREQUESTLOCATIONUPDATES = 1;

  private static final String[] PERMISSION_VALIDATEWRITEPERMISSION = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final int REQUEST_VALIDATEWRITEPERMISSION = 2;

  private BaseMapFragmentPermissionsDispatcher() {
  }

  static void startRequestLocationUpdatesWithPermissionCheck(@NonNull BaseMapFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_STARTREQUESTLOCATIONUPDATES)) {
      target.startRequestLocationUpdates();
    } else {
      target.requestPermissions(PERMISSION_STARTREQUESTLOCATIONUPDATES, REQUEST_STARTREQUESTLOCATIONUPDATES);
    }
  }

  static void validateWritePermissionWithPermissionCheck(@NonNull BaseMapFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_VALIDATEWRITEPERMISSION)) {
      target.validateWritePermission();
    } else {
      target.requestPermissions(PERMISSION_VALIDATEWRITEPERMISSION, REQUEST_VALIDATEWRITEPERMISSION);
    }
  }

  static void onRequestPermissionsResult(@NonNull BaseMapFragment target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_STARTREQUESTLOCATIONUPDATES:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.startRequestLocationUpdates();
        }
        break;
      case REQUEST_VALIDATEWRITEPERMISSION:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.validateWritePermission();
        }
        break;
      default:
        break;
    }
  }
}
