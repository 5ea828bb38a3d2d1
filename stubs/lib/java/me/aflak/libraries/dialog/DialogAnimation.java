// Stand-in for me.aflak.libraries.dialog.DialogAnimation (the me.aflak fingerprint dialog is not served): the animation constants callers pass.
package me.aflak.libraries.dialog;

public class DialogAnimation {
    public enum Enter {
        BOTTOM
    }

    public enum Exit {
        BOTTOM
    }
}
