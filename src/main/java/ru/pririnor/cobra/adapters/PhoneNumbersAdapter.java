/*
 * Renders each phone number wrapper of the list as a row. getView inflates the row layout only
 * when no recycled view is passed in, keeps a PhoneNumberHolder in the view's tag, and on every
 * call binds that holder to the item at the given position. The holder always shows the number,
 * and shows the divider and description only when the wrapper asks for its title.
 */
package ru.pririnor.cobra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.adapters.base.BaseListAdapter;
import ru.pririnor.cobra.models.PhoneNumberWrapper;

/**
 * Представление списка номеров телефонов
 *
 */
public class PhoneNumbersAdapter extends BaseListAdapter<PhoneNumberWrapper> {

    public PhoneNumbersAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhoneNumberWrapper item = getItem(position);

        PhoneNumberHolder holder;
        // A null convertView means there is no recycled row to reuse. The new row gets layout
        // params from the parent but is not attached, because the list attaches rows itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_phone_numer_row, parent, false);
            holder = new PhoneNumberHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row carries the holder stored when it was created here, so this cast
            // depends on every row coming from this method.
            holder = (PhoneNumberHolder) convertView.getTag();
        }

        holder.bindView(item);

        return convertView;
    }

    class PhoneNumberHolder extends BaseListAdapter<PhoneNumberWrapper>.ViewHolder<PhoneNumberWrapper> {
        public TextView phoneNumberView;
        public TextView phoneNumberDescView;
        public View divider;

        public PhoneNumberHolder(View root) {
            super(root);
            divider = root.findViewById(R.id.divider);
            phoneNumberView = getTextView(R.id.phone_numer_text_view);
            phoneNumberDescView = getTextView(R.id.phone_numer_description_text_view);
        }

        @Override
        public void bindView(PhoneNumberWrapper data) {
            phoneNumberView.setText(data.getNumber());

            // Both branches set the divider and description visibility because a recycled row may
            // still show the title of its previous item. On the hidden branch the old description
            // text is left in place but is not visible.
            if(data.isDisplayTitle()){
                divider.setVisibility(View.VISIBLE);
                phoneNumberDescView.setVisibility(View.VISIBLE);
                phoneNumberDescView.setText(data.getTitle());
            } else {
                divider.setVisibility(View.GONE);
                phoneNumberDescView.setVisibility(View.GONE);
            }
        }
    }
}
