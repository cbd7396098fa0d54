/*
 * Backs a ListView with one ordered list of rows, each either an item or a header, and passes
 * drawing to the subclass's matching view method. Rows are only ever appended: each add stamps the
 * row with a running count for its kind and notifies the list. Headers have their own view type,
 * so recycled views never cross kinds, and they are reported as disabled.
 */
package com.zenrirex.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView adapter of items and headers; headers are not clickable. realPosition is an item's index
 * among the items (a header's among the headers).
 */
public abstract class SectionedAdapter extends BaseAdapter {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;

    private final List<Row> rows = new ArrayList<>();
    private int itemCount;
    private int headerCount;

    private static class Row {
        final Object value;
        final boolean header;
        final int realPosition;

        Row(Object value, boolean header, int realPosition) {
            this.value = value;
            this.header = header;
            this.realPosition = realPosition;
        }
    }

    public abstract View getItemView(int position, View convertView, ViewGroup parent, int realPosition, Object item);

    public abstract View getHeaderView(int position, View convertView, ViewGroup parent, int realPosition, Object item);

    public void addItem(Object item) {
        // For example, adding header, item, item, header, item gives the items realPositions 0, 1
        // and 2 and the headers 0 and 1.
        rows.add(new Row(item, false, itemCount++));
        notifyDataSetChanged();
    }

    public void addHeader(Object header) {
        rows.add(new Row(header, true, headerCount++));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position).value;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, matching the values 0 and 1 that getItemViewType returns.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).header ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !rows.get(position).header;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Row row = rows.get(position);
        if (row.header) {
            return getHeaderView(position, convertView, parent, row.realPosition, row.value);
        }
        return getItemView(position, convertView, parent, row.realPosition, row.value);
    }
}
