/*
 * Adapts a list to a list widget: the list gives count and items, and for each row the subclass
 * hands out a fresh ItemView that builds the view and then shows the item in it.
 */
package com.tortador.mr100.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose rows are ItemViews made by the subclass.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    private List<T> list;

    public BaseListAdapter(List<T> list) {
        // A null list becomes an empty one, so getCount never meets null.
        this.list = list == null ? new ArrayList<T>() : list;
    }

    public abstract ItemView<T> createItemView(int position);

    public void setData(List<T> list) {
        this.list = list == null ? new ArrayList<T>() : list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not follow an item when setData changes the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored: each call builds a new row view.
        ItemView<T> item = createItemView(position);
        View view = item.createView(parent.getContext());
        item.bind(getItem(position));
        return view;
    }
}
