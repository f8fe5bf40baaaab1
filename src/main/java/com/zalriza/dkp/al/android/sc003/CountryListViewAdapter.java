package com.zalriza.dkp.al.android.sc003;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalriza.dkp.al.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for the country picker. The shown list is filtered in place, while a snapshot taken at
 * construction is used to rebuild it.
 */
public class CountryListViewAdapter extends BaseAdapter
{
	// Instance variables.
	private List<CountryNameNumberCode> countries = null;
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<CountryNameNumberCode> allCountries;
	private Activity activity;
	private String selectedCode = "";
	private int selectedPosition = -1;
	private GetSelectedCountry selectionListener=null;

	public CountryListViewAdapter(Activity activity, Context context,	List<CountryNameNumberCode> countries)
	{
		this.activity = activity;
		this.context = context;
		// The caller's list is kept by reference, so filter() clears and refills that same list
		// object.
		this.countries = countries;
		inflater = LayoutInflater.from(this.context); 

		// In the constructor, a copy of the original countries list which can't be modified is saved.
		allCountries = new ArrayList<CountryNameNumberCode>();
		// The snapshot is taken once. Countries added to the caller's list later are never seen by
		// filter().
		allCountries.addAll(this.countries);
	}

	@Override
	public int getCount() 
	{
		return countries.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return getCountryAt(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// The ID is only the row position, so it changes whenever filtering changes the shown
		// list.
		return position;
	}

	// Returns the country at the given position of the currently shown list.
	public CountryNameNumberCode getCountryAt(int position) 
	{
		return countries.get(position);
	}

	// Class that is used to hold the row item element.
	public class ViewHolder
	{
		TextView nameView;
		TextView numberView;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) 
	{
		ViewHolder holder;
		// List view item doesn't exist so new list view item is created and with 'view holder' pattern
		// item is stored as data object for reuse.
		if (view == null) 
		{
			holder = new ViewHolder();
			// Inflated with no parent, so the row's layout parameters from the XML root are not
			// applied.
			view = inflater.inflate(R.layout.country_listitem, null);

			holder.nameView = (TextView) view.findViewById(R.id.country_name);
			holder.numberView = (TextView) view.findViewById(R.id.country_number);

			view.setTag(holder);
		} 
		else 
		{
			// View already exists, no need to recreate another one for reuse. Instead item can be
			// obtained from already existing convert view object "tag".
			holder = (ViewHolder) view.getTag();
		}

		holder.nameView.setText(countries.get(position).getName());
		holder.numberView.setText("+" + countries.get(position).getNumber());

		// When item is selected, its number is highlighted.
		if(selectedCode.equals(countries.get(position).getCode()))
		{
			// Both branches set a color, because recycled rows keep the color of the row they last
			// showed.
			holder.numberView.setTextColor(ContextCompat.getColor(context, R.color.numpad_num_font_highlighted));
		}
		else
		{
			holder.numberView.setTextColor(ContextCompat.getColor(context, R.color.numpad_num_font));
		}

		// Listener that listens to click on individual list view item.
		// Reference to the current view holder object is required inside the listener, thus a copy of the view
		// holder reference (with same reference to the same object) must exist, marked as final.
		final ViewHolder finalHolder = holder;
		// A new listener is set on every bind, so position always refers to the row now shown.
		view.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Clicked item's number view is highlighted.
				finalHolder.numberView.setTextColor(ContextCompat.getColor(context, R.color.numpad_num_font_highlighted));
				// New selected item code is saved.
				selectedCode = countries.get(position).getCode();
				// Callback is used to tell container activity that item was selected. 
				// The container activity then stores the selected country.
				selectionListener.onCountrySelected(countries.get(position).getName(), countries.get(position).getNumber(), countries.get(position).getCode());					
				notifyDataSetChanged();

				Intent resultIntent = new Intent();
				resultIntent.putExtra("CountryName", countries.get(position).getName());
				resultIntent.putExtra("CountryNumber", countries.get(position).getNumber());
				resultIntent.putExtra("CountryCode", countries.get(position).getCode());
				
				// The row click returns the country straight away. It does not wait for the
				// confirm button.
				activity.setResult(Activity.RESULT_OK,resultIntent);
				activity.finish();
			}
		});

		return view;
	}

	// Filters the list of all available countries based on the given search string.
	public void filter(String charText) 
	{
		// The same default locale is used for both sides, so matching is case-insensitive. For
		// example, "fin" matches "Finland".
		charText = charText.toLowerCase(java.util.Locale.getDefault());
		countries.clear();
		// An empty query restores the full snapshot. Any other query keeps snapshot order.
		if (charText.length() == 0) 
		{
			countries.addAll(allCountries);
		} 
		else 
		{
			for (CountryNameNumberCode obj : allCountries)
			{
				if (obj.getName().toLowerCase(Locale.getDefault()).contains(charText)) 
				{
					countries.add(obj);
				} 
			}
		}
		notifyDataSetChanged();
	}

	// Selected country code is set.
	public void setSelectedCode(String code)
	{
		selectedCode = code;
	}

	// Defines callback interface which is used by the container activity.
	public interface GetSelectedCountry 
	{
		void onCountrySelected(String name, String number, String code);
	}

	// Sets the 'GetSelectedCountry' listener.
	public void setOnCountrySelectedListener(GetSelectedCountry listener) 
	{
		this.selectionListener = listener;
	}
}
