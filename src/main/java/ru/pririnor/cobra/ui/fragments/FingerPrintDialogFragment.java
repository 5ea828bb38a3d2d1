/*
 * Empty dialog fragment that adds nothing to DialogFragment's default behavior.
 */
package ru.pririnor.cobra.ui.fragments;

import androidx.fragment.app.DialogFragment;

public class FingerPrintDialogFragment extends DialogFragment {
}
