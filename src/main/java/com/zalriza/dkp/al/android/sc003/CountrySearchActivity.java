package com.zalriza.dkp.al.android.sc003;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalriza.dkp.al.android.BasicAppCompatActivity;
import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.common.Utility;

import java.util.ArrayList;
import java.util.Locale;

// Activity for selecting a country from the list of all countries.
public class CountrySearchActivity extends BasicAppCompatActivity
{
	// Instance variables.
	private Activity activity = null;
	private Utility utility = null;
	private ListView countryList = null;
	private CountryListViewAdapter adapter = null;
	private TextView titleView = null;
	private EditText searchInput = null;
	private RelativeLayout searchContainer = null;
	private Button searchToggleButton = null;
	private boolean searchMode = false;
	private RelativeLayout confirmLayout = null;
	private Button confirmButton = null;
	private String[] countryData = null;
	private String[] countryNames = null;
	private String[] countryNumbers = null;
	private String[] countryCodes = null;
	private ArrayList<CountryNameNumberCode> countries = new ArrayList<CountryNameNumberCode>();
	private String selectedName = "";
	private String selectedNumber = "";
	private String selectedCode = "";

	public CountrySearchActivity()
	{
		activity = this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.country_list);

		utility = new Utility(activity);

		// All country info (name-number-code) is read from resources and extracted to separate arrays.
		countryData = activity.getResources().getStringArray(R.array.list_of_countries);
		countryNames = new String[countryData.length];
		countryNumbers = new String[countryData.length];
		countryCodes = new String[countryData.length];

		// Country code passed as intent parameter is extracted.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			selectedCode = bundle.getString("countryCode", "");
		}
		
		for(int i = 0; i < countryData.length; i++)
		{
			// Each resource row must be "name,number,code". A row with fewer than three fields
			// throws here and stops onCreate.
			String[] countryRow = countryData[i].split(",");
			countryNames[i] = countryRow[0];
			countryNumbers[i] = countryRow[1];
			countryCodes[i] = countryRow[2];
			
			// If this row matches the country code passed to this activity, 
			// that info is saved, so it can be returned to the parent activity. 
			if(selectedCode.length() > 0 && countryCodes[i].equals(selectedCode.toUpperCase(Locale.US)))
			{
				selectedName = countryNames[i];
				selectedNumber = countryNumbers[i];
			}
		}
		
		// When activity was started from the parent activity with one country selected,
		// that country should be the first one in the 'countries' array. 
		if(selectedCode.length() > 0 && selectedName.length() > 0 && selectedNumber.length() > 0)
		{
			// Country list created so that selected item is first.
			CountryNameNumberCode selectedCountry = new CountryNameNumberCode(selectedName, selectedNumber, selectedCode);
			countries.add(selectedCountry);

			// All other countries, except the already selected one are added to the list.
			for (int i=0; i < countryNames.length; i++)
			{
				// This skips the row already added first, so the matched country is not listed
				// twice.
				if(!countryCodes[i].equals(selectedCode.toUpperCase(Locale.US)))
				{
					CountryNameNumberCode othercountry = new CountryNameNumberCode(countryNames[i], countryNumbers[i], countryCodes[i]);
					countries.add(othercountry);
				}
			}
		}
		else
		{
			// Country list created with no predefined order.
			for (int i=0; i < countryNames.length; i++)
			{
				CountryNameNumberCode country = new CountryNameNumberCode(countryNames[i], countryNumbers[i], countryCodes[i]);
				countries.add(country);
			}
		}

		// Instantiate list view with countries loaded from string resources.
		countryList = (ListView) findViewById(R.id.countryList);
		// The adapter gets this same countries list, so filtering changes it in place.
		adapter = new CountryListViewAdapter(activity, activity, countries);
		// Selected country is stored in the adapter so it knows which country item will be highlighted.
		adapter.setSelectedCode(selectedCode);
		countryList.setAdapter(adapter);
		adapter.setOnCountrySelectedListener(new CountryListViewAdapter.GetSelectedCountry()
		{
			// This keeps the last choice for finishWithSelection(), which the confirm button and
			// back press use.
			public void onCountrySelected(String selectedName, String selectedNumber, String selectedCode)
			{
				CountrySearchActivity.this.selectedName = selectedName;
				CountrySearchActivity.this.selectedNumber = selectedNumber;
				CountrySearchActivity.this.selectedCode = selectedCode;
			}
		});

		// Initialize title and search controls used to filter the list of countries to search for.
		titleView = (TextView) findViewById(R.id.titleTextView);
		titleView.setText(getResources().getString(R.string.title_activity_country_list));
		searchContainer = (RelativeLayout) findViewById(R.id.searchContainer);
		searchToggleButton = (Button) findViewById(R.id.searchToggleButton);
		searchInput = (EditText) findViewById(R.id.searchInput);

		// Listener for the 'OK' button is defined. 
		// When user clicks the button, the selected number is returned to the parent activity.  
		confirmLayout = (RelativeLayout) findViewById(R.id.confirmLayout);
		confirmLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finishWithSelection();
			}
		});
		confirmButton = (Button) findViewById(R.id.CanfirmButton);
		confirmButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finishWithSelection();
			}
		});

		// Listener that is executed when user clicks on the search button.
		// Button toggles between 'search mode' and 'normal title' mode.
		searchToggleButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Each press flips between the title and the search box. Leaving search clears the
				// text, and that refilter restores the full list.
				if(searchMode == false)
				{
					searchMode = true;

					titleView.setVisibility(View.GONE);
					searchInput.setVisibility(View.VISIBLE);

					// Searchbox which shows the keyboard.
					searchInput.requestFocus();
					// Forcing keyboard to be shown.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
				}
				else
				{
					searchMode = false;

					titleView.setVisibility(View.VISIBLE);
					searchInput.setVisibility(View.GONE);
					searchInput.setText("");

					// Hiding the keyboard.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
				}

			}
		});

		// Listener executed when user enters search text.
		searchInput.addTextChangedListener(new TextWatcher() 
		{
			public void afterTextChanged(Editable s) 
			{
				try
				{
					// This is lower-cased here and again in filter(), which does no harm. Any
					// exception from filtering is silently dropped.
					String text = searchInput.getText().toString().toLowerCase(Locale.getDefault());
					adapter.filter(text);
				}
				catch(Exception ex)
				{ }
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{ }
			public void onTextChanged(CharSequence s, int start,int before, int count) 
			{ }
		});
	}

	/**
	 * This always returns RESULT_OK, even if nothing was picked. The extras are then the passed-in
	 * code and empty name and number if the code was unknown.
	 */
	private void finishWithSelection()
	{
		Intent resultIntent = new Intent();
		resultIntent.putExtra("CountryName",selectedName);
		resultIntent.putExtra("CountryNumber", selectedNumber);
		resultIntent.putExtra("CountryCode", selectedCode);
		
		activity.setResult(Activity.RESULT_OK,resultIntent);
		activity.finish();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{	
		// The result must be set before super.onBackPressed(), which finishes the activity.
		// Otherwise the caller would get RESULT_CANCELED.
		finishWithSelection();
		super.onBackPressed();
	}
}
