/*
 * Feeds an ExpandableListView with two fixed groups, phone contacts then email contacts, each
 * listing NotificationContact rows. The groups array maps a group position to a group constant,
 * and childs maps that constant to its contact list, so every child lookup passes through both.
 * Contacts are appended with addContacts or addContact, and a row whose id equals CONTACT_FILL_ID
 * shows its input area instead of its data area.
 */
package ru.pririnor.cobra.adapters;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.models.NotificationContact;

public class NotificationContactsListAdapter extends BaseExpandableListAdapter {

    /**
     * These values serve as group ids, as keys into childs and as the cases ContactTypeViewHolder
     * switches on for header text.
     */
    public static final int GROUP_PHONE_CONTACTS = 1;
    public static final int GROUP_EMAIL_CONTACTS = 2;

    private LayoutInflater inflater;
    private SparseArray<List<NotificationContact>> childs = new SparseArray<>();
    /**
     * The order sets group positions: phone contacts at 0, email contacts at 1.
     */
    private int[] groups = {GROUP_PHONE_CONTACTS, GROUP_EMAIL_CONTACTS};

    public NotificationContactsListAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
        // Both lists exist from construction, so lookups for the two groups never get a null list.
        childs.put(GROUP_PHONE_CONTACTS, new ArrayList<NotificationContact>());
        childs.put(GROUP_EMAIL_CONTACTS, new ArrayList<NotificationContact>());
    }

    @Override
    public NotificationContact getChild(int groupPosition, int childPosition) {
        // The group position is mapped through groups to the list key; the child position is the
        // index in that group's list.
        return childs.get(groups[groupPosition]).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are the contact ids; hasStableIds returns false, so the list does not rely on
        // them staying fixed.
        return getChild(groupPosition, childPosition).getId();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ContactViewHolder holder;

        NotificationContact contact = getChild(groupPosition, childPosition);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_notification_contact_item, parent, false);
            holder = new ContactViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        holder.bind(contact);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childs.get(groups[groupPosition]).size();
    }

    @Override
    public Integer getGroup(int groupPosition) {
        return groups[groupPosition];
    }

    @Override
    public int getGroupCount() {
        return groups.length;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group id is the constant itself, 1 or 2, not the position.
        return groups[groupPosition];
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ContactTypeViewHolder holder;

        Integer groupMapType = getGroup(groupPosition);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_notification_contact_type_item, parent, false);
            holder = new ContactTypeViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ContactTypeViewHolder) convertView.getTag();
        }

        holder.bind(groupMapType);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // No child row is selectable, so taps on children do not act as item selections.
        return false;
    }

    /**
     * groupType must be one of the two group constants; any other key gets null from the
     * SparseArray and addAll throws NullPointerException. This method does not notify the list, so
     * new rows appear only after a notify call.
     */
    public void addContacts(int groupType, List<NotificationContact> contacts) {
        List<NotificationContact> childContacts = childs.get(groupType);
        childContacts.addAll(contacts);
    }

    /**
     * Same key rule as addContacts; addContact(GROUP_EMAIL_CONTACTS, c) appends c to the end of
     * the group at position 1.
     */
    public void addContact(int groupType, NotificationContact contact) {
        List<NotificationContact> childContacts = childs.get(groupType);
        childContacts.add(contact);
    }

    static class ContactTypeViewHolder {
        public TextView contactTypeView;

        public ContactTypeViewHolder(View v) {
            contactTypeView = (TextView) v.findViewById(R.id.contact_type_view);
        }

        public void bind(Integer groupMapType) {
            // A value other than the two constants leaves whatever header text the recycled view
            // already had.
            switch (groupMapType) {
                case GROUP_PHONE_CONTACTS:
                    contactTypeView.setText(R.string.contact_phone);
                    break;
                case GROUP_EMAIL_CONTACTS:
                    contactTypeView.setText(R.string.contact_email);
                    break;
            }
        }
    }

    static class ContactViewHolder {
        public TextView contactView;
        public ViewGroup inputLayout, dataLayout;
        public EditText inputData;
        public ImageButton confirmBtn;

        public ContactViewHolder(View v) {
            contactView = (TextView) v.findViewById(R.id.contact_view);
            dataLayout = (ViewGroup) v.findViewById(R.id.data_layout);
            inputLayout = (ViewGroup) v.findViewById(R.id.input_layout);
            inputData = (EditText) v.findViewById(R.id.input_data_view);
            confirmBtn = (ImageButton) v.findViewById(R.id.confirm_btn);

        }

        public void bind(NotificationContact contact) {
            // The value is set for every contact, including one still being filled in.
            contactView.setText(contact.getValue());

            // A contact without an id is still being entered
            if (contact.getId() == NotificationContact.CONTACT_FILL_ID) {
                inputLayout.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the hidden layout's space in the row.
                dataLayout.setVisibility(View.INVISIBLE);
            } else {
                inputLayout.setVisibility(View.INVISIBLE);
                dataLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
