/*
 * Shows a list of package entries, each as an icon and a title in the shared share row layout. Its
 * holder extends the abstract ViewHolder declared below, which is typed on PackageInfoWrapper,
 * rather than the base adapter's nested holder, so it looks up its views with findViewById
 * directly. Each row keeps its holder in its tag, and the holder is rebound on every getView call.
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
import ru.pririnor.cobra.models.PackageInfoWrapper;

public class SharePackageInfoesAdapter extends BaseListAdapter<PackageInfoWrapper> {

    public SharePackageInfoesAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PackageInfoWrapper item = getItem(position);

        PackageInfoHolder holder;
        if (convertView == null) {
            // Inflated only when no recycled row is given. The row uses the parent's layout params
            // but is not attached here.
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_share_item_row, parent, false);
            holder = new PackageInfoHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PackageInfoHolder) convertView.getTag();
        }

        holder.bindView(item);

        return convertView;
    }

    /**
     * The ViewHolder declared in this class hides the inherited member class of the same name, so
     * this extends the local abstract holder.
     */
    class PackageInfoHolder extends SharePackageInfoesAdapter.ViewHolder {
        private ImageView icon;
        private TextView title;

        public PackageInfoHolder(View root) {
            super(root);

            icon = root.findViewById(R.id.app_icon);
            title = root.findViewById(R.id.app_title);
        }

        @Override
        public void bindView(PackageInfoWrapper data) {
            // Both the icon and the title are set on every bind, so a recycled row replaces both
            // values from the item it showed before.
            icon.setImageDrawable(data.icon);

            title.setText(data.title);
        }
    }

    /**
     * Keeps the row's root view. Subclasses bind one PackageInfoWrapper at a time.
     */
    abstract class ViewHolder {

        public View root;
        public int position;

        public ViewHolder(View root) {
            this.root = root;
        }

        public abstract void bindView(PackageInfoWrapper data);
    }
}
