/*
 * Dials a phone number from an AutoFragment only once the CALL_PHONE runtime permission is held.
 * If the activity already has it, the call runs at once. Otherwise the number is wrapped in a
 * pending request kept in a static field, and the fragment asks for the permission with request
 * code 0. The fragment must pass its permission result to onRequestPermissionsResult. That method
 * dials through the pending request only when every result is a grant, and clears it either way.
 */
package ru.pririnor.cobra.ui.fragments;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class AutoFragmentPermissionsDispatcher {

  private static final String[] PERMISSION_CALLPHONENUMBER = new String[] {"android.permission.CALL_PHONE"};

  private static final int REQUEST_CALLPHONENUMBER = 0;

  /**
   * Holds at most one waiting call, so a second request made before the answer replaces the first
   * one's number.
   */
  private static GrantableRequest PENDING_CALLPHONENUMBER;

  private AutoFragmentPermissionsDispatcher() {
  }

  static void callPhoneNumberWithPermissionCheck(@NonNull AutoFragment target,
      String number) {
    if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_CALLPHONENUMBER)) {
      target.callPhoneNumber(number);
    } else {
      PENDING_CALLPHONENUMBER = new AutoFragmentCallPhoneNumberPermissionRequest(target, number);
      target.requestPermissions(PERMISSION_CALLPHONENUMBER, REQUEST_CALLPHONENUMBER);
    }
  }

  static void onRequestPermissionsResult(@NonNull AutoFragment target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CALLPHONENUMBER:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          if (PENDING_CALLPHONENUMBER != null) {
            PENDING_CALLPHONENUMBER.grant();
          }
        }
        PENDING_CALLPHONENUMBER = null;
        break;
      default:
        break;
    }
  }

  private static final class AutoFragmentCallPhoneNumberPermissionRequest implements GrantableRequest {

    private final WeakReference<AutoFragment> weakTarget;

    private final String number;

    private AutoFragmentCallPhoneNumberPermissionRequest(@NonNull AutoFragment target,
        String number) {
      this.weakTarget = new WeakReference<AutoFragment>(target);
      this.number = number;
    }

    @Override
    public void proceed() {
      AutoFragment target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(PERMISSION_CALLPHONENUMBER, REQUEST_CALLPHONENUMBER);
    }

    @Override
    public void cancel() {
    }

    @Override
    public void grant() {
      // The request holds the fragment only weakly, so a fragment that was garbage-collected
      // before the answer came is skipped rather than kept alive.
      AutoFragment target = weakTarget.get();
      if (target == null) return;
      target.callPhoneNumber(number);
    }
  }
}
