// Stand-in for me.aflak.libraries.callback.FingerprintDialogCallback (the me.aflak fingerprint dialog is not served): the outcome of FingerprintDialog.
package me.aflak.libraries.callback;

public interface FingerprintDialogCallback {
    void onAuthenticationSucceeded();

    void onAuthenticationCancel();
}
