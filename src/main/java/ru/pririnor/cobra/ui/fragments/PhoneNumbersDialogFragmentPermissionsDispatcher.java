/*
 * Runs callPhoneNumber only once CALL_PHONE is granted. With the permission it calls at once.
 * Without it, it saves the call in PENDING_CALLPHONENUMBER and asks for the permission under
 * request code 4, and onRequestPermissionsResult later runs or drops that saved call.
 */
package ru.pririnor.cobra.ui.fragments;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class PhoneNumbersDialogFragmentPermissionsDispatcher {
    private static final String[] PERMISSION_CALLPHONENUMBER = new String[]{"android.permission.CALL_PHONE"};
    private static final int REQUEST_CALLPHONENUMBER = 4;
    /**
     * Static, so only one call waits at a time; a second tap before the answer replaces the first.
     */
    private static GrantableRequest PENDING_CALLPHONENUMBER;

    private PhoneNumbersDialogFragmentPermissionsDispatcher() {
    }

    static void callPhoneNumberWithPermissionCheck(@NonNull PhoneNumbersDialogFragment target, String number) {
        if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_CALLPHONENUMBER)) {
            target.callPhoneNumber(number);
        } else {
            PENDING_CALLPHONENUMBER = new PhoneNumbersDialogFragmentCallPhoneNumberPermissionRequest(target, number);
            target.requestPermissions(PERMISSION_CALLPHONENUMBER, REQUEST_CALLPHONENUMBER);
        }
    }

    static void onRequestPermissionsResult(@NonNull PhoneNumbersDialogFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CALLPHONENUMBER:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (PENDING_CALLPHONENUMBER != null) {
                        PENDING_CALLPHONENUMBER.grant();
                    }
                }
                // Cleared whether the permission was granted or denied, so a denied call is
                // dropped and never runs later.
                PENDING_CALLPHONENUMBER = null;
                break;
            default:
                break;
        }
    }

    private static final class PhoneNumbersDialogFragmentCallPhoneNumberPermissionRequest implements GrantableRequest {
        /**
         * Held weakly so a waiting request does not keep the fragment alive; if the fragment is
         * gone, grant and proceed do nothing.
         */
        private final WeakReference<PhoneNumbersDialogFragment> weakTarget;
        private final String number;

        private PhoneNumbersDialogFragmentCallPhoneNumberPermissionRequest(@NonNull PhoneNumbersDialogFragment target, String number) {
            this.weakTarget = new WeakReference<>(target);
            this.number = number;
        }

        @Override
        public void proceed() {
            PhoneNumbersDialogFragment target = weakTarget.get();
            if (target == null) {
                return;
            }
            // Asks again with the same request code, so the answer comes back through
            // onRequestPermissionsResult.
            target.requestPermissions(PERMISSION_CALLPHONENUMBER, REQUEST_CALLPHONENUMBER);
        }

        @Override
        public void grant() {
            PhoneNumbersDialogFragment target = weakTarget.get();
            if (target == null) {
                return;
            }
            target.callPhoneNumber(number) ;
        }

        @Override
        public void cancel() {
        }
    }
}
