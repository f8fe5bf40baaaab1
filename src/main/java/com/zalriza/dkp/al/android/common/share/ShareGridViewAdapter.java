package com.zalriza.dkp.al.android.common.share;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Cells of the share grid: the app's icon over its label. colorRes (0 = default) colours the label.
 */
public class ShareGridViewAdapter extends BaseAdapter {

    private final Context context;
    public ArrayList<ShareObj> items;
    private final int colorRes;

    public ShareGridViewAdapter(Context context, ArrayList<ShareObj> items, int colorRes) {
        this.context = context;
        this.items = items;
        this.colorRes = colorRes;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public ShareObj getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout cell = (LinearLayout) convertView;
        if (cell == null) cell = newCell(context, colorRes);
        ShareObj item = items.get(position);
        setIconAndLabel(cell, item.getIcon(), item.getLabel());
        return cell;
    }

    /** A new cell: a 48 dp icon (child 0) over a label of up to two lines (child 1). */
    public static LinearLayout newCell(Context context, int colorRes) {
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());
        cell.addView(new ImageView(context), new LinearLayout.LayoutParams(size, size));
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setMaxLines(2);
        if (colorRes != 0) label.setTextColor(context.getResources().getColor(colorRes));
        cell.addView(label);
        return cell;
    }

    public static void setIconAndLabel(LinearLayout cell, Drawable icon, CharSequence label) {
        ((ImageView) cell.getChildAt(0)).setImageDrawable(icon);
        ((TextView) cell.getChildAt(1)).setText(label);
    }
}
