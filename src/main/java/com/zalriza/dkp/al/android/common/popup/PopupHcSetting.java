/*
 * Shows a dialog with an item's image and title above a list of categories, where at most one
 * category can be checked. The dialog owns the category list and shares it by reference with its
 * inner adapter. The adapter draws the rows and reports each choice through saveSelection into the
 * dialog's selectedKey and selectedValue. Confirm passes that pair to the yes listener 50 ms after
 * dismissing, and cancel calls the no listener the same way. A preselected first key is applied
 * once, when its row is first drawn, and then consumed.
 */
package com.zalriza.dkp.al.android.common.popup;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.common.obj.Obj;
import com.zalriza.dkp.al.android.util.TransBoxUtil;
import com.zalriza.dkp.al.android.work.HcEncryptCatagory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PopupHcSetting extends Dialog implements android.view.View.OnClickListener{
    private OnClickListenerButtonYes yesListener;
    private OnClickListenerButtonNo noListener;

    /**
     * Bound to the constructing thread's Looper, so the dialog must be created on a thread that
     * has one.
     */
    private Handler handler = new Handler();

    Context context;
    ImageView imageView;
    String imageUrl = "";
    TextView titleView;
    String title = "";
    String subtitle = "";
    Button cancelButton;
    Button confirmButton;

    private ArrayList<HcEncryptCatagory> catagories;
    private ListAdapterCatagoryList adapter;
    private ListView listView;
    private HashMap<Integer,String> labelMap = new HashMap<Integer,String>();
    /**
     * This is the firstKey of the row to check first. getView overwrites it with "-1" once that
     * row is drawn, so the preselection happens only once.
     */
    private String preselectedKey = "";
    /**
     * selectedKey and selectedValue stay empty until a row is chosen or preselected. Confirming
     * without a selection passes two empty strings.
     */
    private String selectedKey = "";
    private String selectedValue = "";

    public PopupHcSetting(Context context, String message, Obj selectedOne, List<HcEncryptCatagory> catagories, String firstKeyPre) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_hc_setting);

        preselectedKey = firstKeyPre;

        imageView = (ImageView)findViewById(R.id.overview_image);
        // selectedOne is read directly, so it must be non-null.
        imageUrl = selectedOne.getImageUrl();
        title = selectedOne.getTitle();
        subtitle = selectedOne.getSubtitle();
        // If the image fails to load, the error is ignored and the ImageView is left as the layout
        // defines it.
        try {
            TransBoxUtil.loadBoxImageFromApp(TransBoxApplication.instance, imageUrl, imageView);
        } catch (Exception e){}

        titleView = (TextView) findViewById(R.id.titleTextView);
        titleView.setText(title);

        cancelButton = (Button) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The try only covers posting. The runnable runs later, outside it, so
                    // noListener must be set before Cancel is pressed.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            noListener.onCancel();
                        }
                    }, 50);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismiss();
            }
        });

        confirmButton = (Button) findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The selection fields are read when the runnable runs, 50 ms after
                            // the click, not when the button is pressed.
                            yesListener.onConfirm(selectedKey, selectedValue);
                        }
                    }, 50);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismiss();
            }
        });

        // The list starts empty and is handed to the adapter. The adapter keeps the same object,
        // so filling it below and calling notifyDataSetChanged updates the ListView.
        this.catagories = new ArrayList<HcEncryptCatagory>();
        this.adapter = new ListAdapterCatagoryList(context, this.catagories, labelMap);
        listView = (ListView) findViewById(R.id.catagorylistView);
        listView.setAdapter(adapter);

        // The caller's elements are added to the dialog's own list. Later changes to the caller's
        // list are not shown.
        this.catagories.addAll(catagories);
        adapter.notifyDataSetChanged();
    }

    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {

        }
    }

    /**
     * The buttons use their own anonymous listeners, so this interface method has no work to do.
     */
    @Override
    public void onClick(View view) {
    }

    public void setNoListener(OnClickListenerButtonNo listener) {
        noListener = listener;
    }

    public void setYesListener(OnClickListenerButtonYes listener) {
        yesListener = listener;
    }

    /**
     * Writes the dialog's fields from inside the adapter. The confirm runnable reads these fields.
     */
    private void saveSelection(String key, String value) {
        selectedKey = key;
        selectedValue = value;
    }

    // ListAdapter
    public class ListAdapterCatagoryList extends BaseAdapter {
        private boolean selectable = true;
        private Context context;

        public List<HcEncryptCatagory> catagories;
        public HashMap<Integer, String> labelMap;

        private ArrayList<HcEncryptCatagory> catagoriesCopy;
        private LayoutInflater inflater;

        /**
         * Index of the checked row, or -1 when no row is checked.
         */
        public int selectedPosition = -1;

        public ListAdapterCatagoryList(Context context, ArrayList<HcEncryptCatagory> catagories, HashMap<Integer, String> labelMap) {
            this.context = context;
            this.catagories = catagories;
            this.inflater = LayoutInflater.from(this.context);

            catagoriesCopy = new ArrayList<HcEncryptCatagory>();
            catagoriesCopy.addAll(this.catagories);

            this.labelMap = labelMap;
        }

        @Override
        public int getCount() {
            return catagories.size();
        }

        @Override
        public Object getItem(int i) {
            return catagories.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Rows are recycled through a ViewHolder stored in the view's tag. Because of that, the
         * text, the checked state and the click listener are all set again on every bind.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            final ViewHolder holder;
            final View view;
            if (convertView == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.list_item_hc_catagory, viewGroup, false);

                holder.textView = (TextView) view.findViewById(R.id.contentTextView);
                holder.checkBox = (CheckBox) view.findViewById(R.id.contentCheckBox);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            HcEncryptCatagory catagory = catagories.get(position);
            final String firstKey = catagory.getFirstKey();
            final String secondKey = catagory.getSecondKey();

            // A first key of "0" shows a localized string instead of the second key.
            if (firstKey!=null && firstKey.equals("0")) {
                holder.textView.setText(context.getResources().getString(R.string.hc_encrypt_catagory_null));
            } else {
                holder.textView.setText(secondKey);
            }

            // NOTE: when preselected
            if (preselectedKey!=null && !preselectedKey.equals("") && firstKey.equals(preselectedKey)) {
                this.selectedPosition = position;
                holder.checkBox.setChecked(true);
                saveSelection(firstKey, secondKey);
                preselectedKey = "-1"; 
            } 

            // The checked state must be reset here, or a recycled view would keep a stale check.
            if (this.selectedPosition==position) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The platform toggles the box before onClick, so isChecked is the new state.
                    // notifyDataSetChanged then redraws the rows. Example: row 1 is checked and
                    // the user taps row 4, so selectedPosition becomes 4 and row 1 redraws
                    // unchecked.
                    CheckBox cb = (CheckBox)view;
                    if (cb.isChecked()) {
                        selectedPosition = position;
                        saveSelection(firstKey, secondKey);
                    } else {
                        selectedPosition = -1;
                        saveSelection("", "");
                    }
                    notifyDataSetChanged();
                }
            });

            return view;
        }

        public class ViewHolder {
            TextView textView;
            CheckBox checkBox;
        }
    }

    // Interface
    public interface OnClickListenerButtonYes {
        /**
         * Receives the chosen row's first and second keys, or two empty strings.
         */
        public void onConfirm(String firstKey, String secondKey);
    }

    // Interface
    public interface OnClickListenerButtonNo {
        public void onCancel();
    }

}
