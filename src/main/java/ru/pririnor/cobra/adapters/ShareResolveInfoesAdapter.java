/*
 * Shows resolved share targets as rows with an app icon and title, reusing the same share row
 * layout as the package list. The holder is built on the abstract ViewHolder declared in this
 * class, which is typed on ResolveInfoWrapper, and finds its views by id itself. getView creates
 * the holder once per inflated row, keeps it in the tag, and rebinds it for each position.
 */
package ru.pririnor.cobra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ru.autoconnex.app.R;
import ru.pririnor.cobra.adapters.base.BaseListAdapter;
import ru.pririnor.cobra.models.ResolveInfoWrapper;

public class ShareResolveInfoesAdapter extends BaseListAdapter<ResolveInfoWrapper> {

    public ShareResolveInfoesAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResolveInfoWrapper item = getItem(position);

        ResolveInfoHolder holder;
        if (convertView == null) {
            // A row is inflated only when the list passes no recycled view, with the parent's
            // layout params and without attaching it.
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_share_item_row, parent, false);
            holder = new ResolveInfoHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ResolveInfoHolder) convertView.getTag();
        }

        holder.bindView(item);

        return convertView;
    }

    /**
     * Refers to the nested ViewHolder below, which hides the base adapter's inherited holder class
     * of the same name.
     */
    class ResolveInfoHolder extends ShareResolveInfoesAdapter.ViewHolder {
        private ImageView icon;
        private TextView title;

        public ResolveInfoHolder(View root) {
            super(root);

            icon = root.findViewById(R.id.app_icon);
            title = root.findViewById(R.id.app_title);
        }

        @Override
        public void bindView(ResolveInfoWrapper data) {
            // The icon and the title are replaced on every bind, so values from a recycled row's
            // earlier item do not remain.
            icon.setImageDrawable(data.icon);

            title.setText(data.title);
        }
    }

    /**
     * Holds the row root. Each subclass fills its views from one ResolveInfoWrapper.
     */
    abstract class ViewHolder {

        public View root;
        public int position;

        public ViewHolder(View root) {
            this.root = root;
        }

        public abstract void bindView(ResolveInfoWrapper data);
    }
}
