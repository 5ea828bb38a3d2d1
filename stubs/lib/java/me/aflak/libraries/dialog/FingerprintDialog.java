// Stand-in for me.aflak.libraries.dialog.FingerprintDialog (the me.aflak fingerprint dialog is not served): a plain dialog while FingerprintManager authenticates.
package me.aflak.libraries.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import me.aflak.libraries.callback.FingerprintDialogCallback;

/**
 * Shows title and message in an AlertDialog and listens to the fingerprint sensor until it
 * succeeds (dialog closes, onAuthenticationSucceeded) or the user cancels (onAuthenticationCancel).
 * The animations and the scanning colour are accepted and not used.
 */
public class FingerprintDialog {

    private final Context context;
    private String title;
    private String message;
    private FingerprintDialogCallback callback;
    private AlertDialog dialog;
    private CancellationSignal cancellationSignal;

    private FingerprintDialog(Context context) {
        this.context = context;
    }

    public static FingerprintDialog initialize(Context context) {
        return new FingerprintDialog(context);
    }

    public static boolean isAvailable(Context context) {
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    public FingerprintDialog title(String title) {
        this.title = title;
        return this;
    }

    public FingerprintDialog message(String message) {
        this.message = message;
        return this;
    }

    public FingerprintDialog enterAnimation(DialogAnimation.Enter enterAnimation) {
        return this;
    }

    public FingerprintDialog exitAnimation(DialogAnimation.Exit exitAnimation) {
        return this;
    }

    public FingerprintDialog circleScanningColor(int colorRes) {
        return this;
    }

    public FingerprintDialog callback(FingerprintDialogCallback callback) {
        this.callback = callback;
        return this;
    }

    public void show() {
        cancellationSignal = new CancellationSignal();
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        cancel();
                    }
                })
                .show();

        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        if (manager == null)
            return;
        // Only success is handled here: a failed read or a sensor error leaves the dialog open
        // with no message, while the library's dialog reports a failed read on screen.
        manager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                dialog.dismiss();
                if (callback != null)
                    callback.onAuthenticationSucceeded();
            }
        }, null);
    }

    private void cancel() {
        cancellationSignal.cancel();
        dialog.dismiss();
        if (callback != null)
            callback.onAuthenticationCancel();
    }
}
