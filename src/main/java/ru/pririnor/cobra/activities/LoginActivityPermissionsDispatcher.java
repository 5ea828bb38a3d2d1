/*
 * Runs readConfig on a LoginActivity only when read permission for external storage is held. If it
 * is already granted, the call happens at once; otherwise it happens after the system prompt
 * returns a grant. One static pending request carries the file from the request to the result
 * callback.
 */
package ru.pririnor.cobra.activities;

import android.Manifest;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class LoginActivityPermissionsDispatcher {
    private static final int REQUEST_READCONFIG = 3;

    private static final String[] PERMISSION_READCONFIG = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Shared by all instances: a new request replaces any earlier one, and the result handler
     * clears it.
     */
    private static GrantableRequest PENDING_READCONFIG;

    private LoginActivityPermissionsDispatcher() {
    }

    static void readConfigWithPermissionCheck(@NonNull LoginActivity target, File file) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_READCONFIG)) {
            target.readConfig(file);
        } else {
            // Stored before asking, so onRequestPermissionsResult can still reach the file.
            PENDING_READCONFIG = new LoginActivityReadConfigPermissionRequest(target, file);
            ActivityCompat.requestPermissions(target, PERMISSION_READCONFIG, REQUEST_READCONFIG);
        }
    }

    static void onRequestPermissionsResult(@NonNull LoginActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_READCONFIG:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (PENDING_READCONFIG != null) {
                        PENDING_READCONFIG.grant();
                    }
                }
                // Cleared whether or not permission was granted, so a denied request never runs
                // later.
                PENDING_READCONFIG = null;
                break;
            default:
                break;
        }
    }

    private static final class LoginActivityReadConfigPermissionRequest implements GrantableRequest {

        /**
         * Held weakly so a pending request does not keep a destroyed activity alive; grant and
         * proceed do nothing once it is gone.
         */
        private final WeakReference<LoginActivity> weakTarget;

        private final File file;

        private LoginActivityReadConfigPermissionRequest(@NonNull LoginActivity target, File file) {
            this.weakTarget = new WeakReference<>(target);
            this.file = file;
        }

        @Override
        public void proceed() {
            LoginActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_READCONFIG, REQUEST_READCONFIG);
        }

        @Override
        public void grant() {
            LoginActivity target = weakTarget.get();
            if (target == null) return;
            target.readConfig(file);
        }

        @Override
        public void cancel() {
        }
    }
}
