package ru.pririnor.cobra.ui.fragments.base;

import androidx.fragment.app.Fragment;

import ru.pririnor.cobra.activities.CreateNotificationActivity;

/**
 * A step of the notification wizard.
 */
public abstract class CreateNotificationBaseFragment extends Fragment
        implements CreateNotificationActivity.NotificationWizardFragmentListener {
}
