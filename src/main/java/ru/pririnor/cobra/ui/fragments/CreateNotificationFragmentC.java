/*
 * Third step of the notification-creation wizard, showing contacts in an expandable list split
 * into a phone group and an e-mail group. onViewCreated builds a new
 * NotificationContactsListAdapter for each new view, seeds it, then attaches it to the list. Like
 * the second step, it returns false from both isNextEnabled and onNext.
 */
package ru.pririnor.cobra.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.adapters.NotificationContactsListAdapter;
import ru.pririnor.cobra.models.NotificationContact;
import ru.pririnor.cobra.ui.fragments.base.CreateNotificationBaseFragment;

public class CreateNotificationFragmentC extends CreateNotificationBaseFragment {

  private ExpandableListView listView;
  private NotificationContactsListAdapter adapter;

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_notification_create_wizard_2, container, false);
  }

  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);


    listView = (ExpandableListView) view.findViewById(R.id.list_view);
    // A new adapter for each view means contacts added before the view was remade are not carried
    // over.
    adapter = new NotificationContactsListAdapter(LayoutInflater.from(getActivity()));
    // Each group gets one contact still to be filled in, with empty text, so both appear when the
    // list opens.
    adapter.addContact(NotificationContactsListAdapter.GROUP_PHONE_CONTACTS, new NotificationContact(NotificationContact.CONTACT_FILL_ID, ""));
    adapter.addContact(NotificationContactsListAdapter.GROUP_EMAIL_CONTACTS, new NotificationContact(NotificationContact.CONTACT_FILL_ID, ""));

    // The adapter is set only after seeding, so the list's first layout already holds both blank
    // entries.
    listView.setAdapter(adapter);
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
