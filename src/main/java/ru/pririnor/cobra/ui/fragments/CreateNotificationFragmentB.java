/*
 * Second step of the notification-creation wizard, which only inflates its layout. It adds no
 * views or listeners, and both isNextEnabled and onNext return false, so this step never enables
 * Next.
 */
package ru.pririnor.cobra.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.ui.fragments.base.CreateNotificationBaseFragment;

public class CreateNotificationFragmentB extends CreateNotificationBaseFragment {

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_notification_create_wizard_1, container, false);
  }

  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public boolean isNextEnabled() {
    return false;
  }

  @Override
  public boolean onNext() {
    return false;
  }
}
