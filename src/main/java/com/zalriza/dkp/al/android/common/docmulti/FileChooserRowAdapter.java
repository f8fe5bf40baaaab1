/*
 * Feeds the chooser's display names to the list, one FileChooserRowView per position.
 */
package com.zalriza.dkp.al.android.common.docmulti;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class FileChooserRowAdapter extends BaseAdapter {

    Context context;
    ArrayList<String> items = new ArrayList<String>();

    public FileChooserRowAdapter() {
    }

    public FileChooserRowAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        // Copies the names, so later changes to the caller's list do not reach this adapter; the
        // activity builds a new adapter for each listing.
        this.items.addAll(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        FileChooserRowView rowView;
        // A recycled view is reused through a cast, which relies on every row here being a
        // FileChooserRowView; setData runs on each bind to reset visibility, icon and text.
        if (convertView == null) {
            rowView = new FileChooserRowView(context);
        } else {
            rowView = (FileChooserRowView) convertView;
        }
        rowView.setData(items.get(pos));
        return rowView;
    }
}
