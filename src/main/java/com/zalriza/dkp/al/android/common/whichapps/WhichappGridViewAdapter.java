package com.zalriza.dkp.al.android.common.whichapps;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.zalriza.dkp.al.android.common.share.ShareGridViewAdapter;

import java.util.ArrayList;

/**
 * Cells of SC028's app grid: the share grid's cell (icon and label) with a check box that selects the
 * app (items[i].selected). colorRes (0 = default) colours the label.
 */
public class WhichappGridViewAdapter extends BaseAdapter {

    private final Context context;
    public ArrayList<WhichappObj> items;
    private final int colorRes;

    public WhichappGridViewAdapter(Context context, ArrayList<WhichappObj> items, int colorRes) {
        this.context = context;
        this.items = items;
        this.colorRes = colorRes;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public WhichappObj getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout cell = (LinearLayout) convertView;
        if (cell == null) {
            cell = ShareGridViewAdapter.newCell(context, colorRes);
            cell.addView(new CheckBox(context));
        }
        final WhichappObj item = items.get(position);
        ShareGridViewAdapter.setIconAndLabel(cell, item.getIcon(), item.getLabel());
        final CheckBox check = (CheckBox) cell.getChildAt(2);
        check.setOnCheckedChangeListener(null);
        check.setChecked(item.isSelected());
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.setSelected(isChecked);
            }
        });
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check.setChecked(!check.isChecked());
            }
        });
        return cell;
    }
}
