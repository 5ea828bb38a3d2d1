/*
 * Renders a list of MenuItem entries as single-line rows, each showing the item's name with its
 * icon drawn to the left of the text. getView reuses a recycled row when one is passed in, reading
 * the Holder kept in the view's tag, and only inflates and tags a new row otherwise.
 */
package ru.pririnor.cobra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.adapters.base.BaseListAdapter;
import ru.pririnor.cobra.menu.MenuItem;

public class MainSettingsAdapter extends BaseListAdapter<MenuItem> {

    public MainSettingsAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MenuItem item = getItem(position);
        Holder holder;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_main_settings_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.bindView(item);

        return convertView;
    }

    /**
     * The title view is looked up once per inflated row, so binding a recycled row only swaps its
     * icon and text.
     */
    class Holder extends ViewHolder<MenuItem>{

        private TextView title;

        public Holder(View view) {
            super(view);
            title =  getTextView(R.id.title);
        }


        @Override
        public void bindView(MenuItem item) {
            // Passing 0 for the other three sides leaves only a left drawable on the title.
            title.setCompoundDrawablesWithIntrinsicBounds(item.getIconResId(), 0, 0, 0);
            title.setText(item.getName());
        }
    }
}
