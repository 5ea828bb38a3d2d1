/*
 * Backs an Android list or grid with an in-memory list of items: subclasses supply getView, and
 * this class answers count, item and id queries from that list and offers methods to edit it. None
 * of the editing methods call notifyDataSetChanged, so callers must call it after a change for the
 * view to refresh. The inner ViewHolder wraps one row view and looks up its children by id, and
 * the attached AbsListView is only stored here for subclasses to read.
 */
package ru.pririnor.cobra.adapters.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected List<T> items;
    protected Context context;

    private AbsListView mAbsListView;

    public BaseListAdapter(Context context) {
        items = new ArrayList<>();
        this.context = context;
    }

    public BaseListAdapter(Context context, List<T> list) {
        // Copies the given list, so later changes to the caller's list do not reach the adapter; a
        // null list throws here.
        items = new ArrayList<>(list);
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when items before it are inserted or
        // removed.
        return position;
    }

    public List<T> getItems() {
        return items;
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void addItems(List<T> items) {
        this.items.addAll(items);
    }

    public void setItems(List<T> items) {
        // Unlike the copying constructor, this keeps the caller's list itself, so both sides see
        // each other's later edits.
        this.items = items;
    }

    public void clear() {
        items.clear();
    }

    public void removeItem(T item) {
        items.remove(item);
    }

    public void removeItem(int position) {
        items.remove(position);
    }

    public void setItem(int position, T item) {
        items.set(position, item);
    }

    public void addItem(int position, T item) {
        items.add(position, item);
    }

    protected AbsListView getAbsListView() {
        return mAbsListView;
    }

    public void setAbsListView(AbsListView absListView) {
        mAbsListView = absListView;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    /**
     * Being an inner class, each holder needs an enclosing adapter instance; nothing here sets the
     * position field.
     */
    public abstract class ViewHolder<K> {
        public View view;
        public int position;

        public ViewHolder(View view) {
            this.view = view;
        }

        public abstract void bindView(K item);

        public ImageView getImageView(int id) {
            return (ImageView) view.findViewById(id);
        }

        public TextView getTextView(int id) {
            return (TextView) view.findViewById(id);
        }

        public Button getButton(int id) {
            return (Button) view.findViewById(id);
        }

        public CheckBox getCheckbox(int id) {
            return (CheckBox) view.findViewById(id);
        }
    }

}
