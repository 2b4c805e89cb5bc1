/*
 * Shows the top items sold for a day, week or month, ranked by sales dollars or by units, with
 * optional store, department and class filters. onCreate reads the interval, date, ranking and
 * filters from the intent extras, marks the interval button and starts a load. Interval buttons,
 * the date picker and the dollars toggle each change that state and reload. getTop100 sends it all
 * to the Inventory service's Top100ItemsSoldQuery, and handleTop100 turns the rows into list
 * entries. Filter buttons pass the full state to FilterActivity, and tapping a row opens item
 * detail.
 */
package com.zalrador.mobile.android;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import com.zalrador.mobile.android.Utility.PlatformType;
import com.zalrador.mobile.android.WebServiceResponse.ResponseType;

public class Top100Activity extends Activity {
	
	/**
	 * Shown by getTop100 and dismissed by handleTop100. Each load replaces the reference.
	 */
	ProgressDialog progress;
	/**
	 * Report date. It starts as now and may be replaced by the Date extra or by the picker.
	 */
	Calendar date = Calendar.getInstance();
	
	TextView dateButton;
	ListView listView;
	
	/**
	 * Daily, Weekly or Monthly. setButtons rewrites it from the chosen button, and the value is
	 * sent to the service.
	 */
	String interval;
	boolean bySales;
	/**
	 * The date in yyyy-MM-dd form. It is refreshed by every getTop100 and forwarded to child
	 * screens.
	 */
	String stringDate;
	
	/**
	 * Each filter list stays null when no matching extra was given. Null makes getTop100 send an
	 * empty string and an include flag of false.
	 */
	ArrayList<String> storeValues;
	String storeInclude;
	ArrayList<String> deptValues;
	String deptInclude;
	ArrayList<String> classValues;
	String classInclude;
	
	public void onCreate(Bundle savedInstanceState) {
	 	super.onCreate(savedInstanceState);
	  	requestWindowFeature(Window.FEATURE_LEFT_ICON);
	  	setContentView(R.layout.top100);
	  	setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
	  	
	  	dateButton = (TextView) findViewById(R.id.optionDate);
	  	listView = (ListView) findViewById(R.id.ListViewTop100);
	  	
	  	listView.setOnItemClickListener(new OnItemClickListener() {
        	public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {
        		// Rows are the HashMaps built in handleTop100, so Number holds the item number and
        		// Name its description.
        		Object item = listView.getItemAtPosition(myItemInt);
        		@SuppressWarnings("unchecked")
				HashMap<String, String> hash = (HashMap<String, String>) item;
        		String id = hash.get("Number");
        		// Multi-store setups open per-store sales for the item with the same interval and
        		// date. Single-store setups open item quantities instead.
        		if(Utility.isMultiStore()) {
        			Intent intent = new Intent(Top100Activity.this, SelectionListViewActivity.class);
	        		Bundle b = new Bundle();
	    			b.putInt("Type", ServiceType.InventoryAllStoresSales.ordinal());
	    			b.putString("Item", id);
	    			// The item number is trimmed for the title; for example, "  123" and "Widget"
	    			// give "123 - Widget".
	    			b.putString("Title", id.trim() + " - " + hash.get("Name"));
	    			b.putString("Interval", interval);
	    			b.putString("Date", stringDate);
	    			intent.putExtras(b);
	    			Top100Activity.this.startActivity(intent);
        		}
        		else {
        			Intent intent = new Intent(Top100Activity.this, GroupedListActivity.class);
        			Bundle b = new Bundle();
        			b.putString("Mode", "ItemQuantity");
        	    	b.putString("Item", id);
        			intent.putExtras(b);
        			Top100Activity.this.startActivity(intent);
        		}

            }
        });
    	
    	// A missing extras bundle is replaced by an empty one, so every containsKey check below
    	// falls to its default.
    	Bundle b = this.getIntent().getExtras();
    	if(b == null) {
    		b = new Bundle();
    	}
    	
    	if(b.containsKey("Interval")) {
    		interval = b.getString("Interval");
    	}
    	else {
    		interval = "Daily";
    	}
    	
    	// Any interval other than Daily or Weekly selects the Monthly button. Since setButtons
    	// sets interval from the button, an unknown value becomes Monthly.
    	if(interval.equals("Daily")) {
    		setButtons(findViewById(R.id.ButtonDaily));
    	}
    	else if(interval.equals("Weekly")) {
    		setButtons(findViewById(R.id.ButtonWeekly));
    	}
    	else {
    		setButtons(findViewById(R.id.ButtonMonthly));
    	}
    	
    	// An unparsable Date is ignored and today is kept. stringDate holds the raw text until
    	// getTop100 reformats it at the end of onCreate.
    	if(b.containsKey("Date")) {
    		stringDate = b.getString("Date");
    		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    		try {
    			Date dt = sdf.parse(stringDate);
    			date.setTime(dt);
    		} catch (Exception ex) {}
    	}
    	
    	setDate();
    	
    	if(b.containsKey("BySales")) {
    		// Only the text true, in any case, ranks by dollars; any other value ranks by units.
    		// Without the extra, dollars is the default.
    		bySales = b.getString("BySales").toLowerCase().equals("true");
    	}
    	else {
    		bySales = true;
    	}
    	
    	if(!Utility.isMultiStore()) {
    		((TextView)findViewById(R.id.storeFilter)).setVisibility(View.GONE);
    	}
    	
    	// A filter that arrived in the extras disables its button on this screen, and its values
    	// and include flag are kept for requests.
    	if(b.containsKey("StoreFilter")) {
    		((TextView)findViewById(R.id.storeFilter)).setEnabled(false);
    		storeValues = b.getStringArrayList("StoreFilter");
    		storeInclude = b.getString("StoreInclude");
    	}
    	
    	if(b.containsKey("DeptFilter")) {
    		((TextView)findViewById(R.id.deptFilter)).setEnabled(false);
    		deptValues = b.getStringArrayList("DeptFilter");
    		deptInclude = b.getString("DeptInclude");
    	}
    	
    	if(b.containsKey("ClassFilter")) {
    		((TextView)findViewById(R.id.classFilter)).setEnabled(false);
    		classValues = b.getStringArrayList("ClassFilter");
    		classInclude = b.getString("ClassInclude");
    	}
    	
    	// ECSPro packages relabel the department and class buttons as Group and Sect. Only the
    	// labels change; the request parameter names stay the same.
    	if(Utility.GetPlatformType(this) == PlatformType.ECSPro) {
    		((TextView)findViewById(R.id.deptFilter)).setText("Group");
    		((TextView)findViewById(R.id.classFilter)).setText("Sect.");
    	}
    	
    	// The order matters. selectSales needs bySales already read, and getTop100 reads interval,
    	// date and all filters, so it runs last.
    	selectSales();
    	
    	getTop100();
	}
	
	/**
	 * Shows on the dollars button which ranking is on: by sales dollars or by units.
	 */
	public void selectSales() {
		Drawable img = getBaseContext().getResources().getDrawable(bySales ? R.drawable.bydollars : R.drawable.byunits);
		((TextView) findViewById(R.id.dollars)).setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
	}
	
	/**
	 * Resets all three interval buttons to normal text and their bw icons. It then bolds the given
	 * button, gives it the other icon and sets interval from its id. A view that is none of the
	 * three just leaves all buttons cleared.
	 */
	private void setButtons(View v) {
		TextView tv;
		Drawable dimg;
		
		tv = (TextView) findViewById(R.id.ButtonDaily);
		tv.setTypeface(null, Typeface.NORMAL);
		dimg = getBaseContext().getResources().getDrawable( R.drawable.mmdailybw );
		tv.setCompoundDrawablesWithIntrinsicBounds(null, dimg, null, null);

		tv = (TextView) findViewById(R.id.ButtonWeekly);
		tv.setTypeface(null, Typeface.NORMAL);
		dimg = getBaseContext().getResources().getDrawable( R.drawable.mmweeklybw );
		tv.setCompoundDrawablesWithIntrinsicBounds(null, dimg, null, null);
		
		tv = (TextView) findViewById(R.id.ButtonMonthly);
		tv.setTypeface(null, Typeface.NORMAL);
		dimg = getBaseContext().getResources().getDrawable( R.drawable.mmmonthlybw );
		tv.setCompoundDrawablesWithIntrinsicBounds(null, dimg, null, null);

		tv = (TextView) v;
		if(tv.getId() == R.id.ButtonDaily) {
			interval = "Daily";
			tv.setTypeface(null, Typeface.BOLD);
			Drawable simg = getBaseContext().getResources().getDrawable( R.drawable.mmdaily );
			tv.setCompoundDrawablesWithIntrinsicBounds(null, simg, null, null);
		}
		else if(tv.getId() == R.id.ButtonWeekly) {
			interval = "Weekly";
			tv.setTypeface(null, Typeface.BOLD);
			Drawable simg = getBaseContext().getResources().getDrawable( R.drawable.mmweekly );
			tv.setCompoundDrawablesWithIntrinsicBounds(null, simg, null, null);
		}
		else if(tv.getId() == R.id.ButtonMonthly) {
			interval = "Monthly";
			tv.setTypeface(null, Typeface.BOLD);
			Drawable simg = getBaseContext().getResources().getDrawable( R.drawable.mmmonthly );
			tv.setCompoundDrawablesWithIntrinsicBounds(null, simg, null, null);
		}

	}
	
	public void onClick(View v) {

		if(v.getId() == R.id.optionDate) {
			// Calendar and DatePickerDialog both count months from zero, so the fields pass
			// straight through.
			DatePickerDialog d = new DatePickerDialog(this, dateListener, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
			d.show();
		}
		else if(v.getId() == R.id.ButtonDaily) {
			setButtons(v);
			getTop100();
		}
		else if(v.getId() == R.id.ButtonWeekly) {
			setButtons(v);
			getTop100();
		}
		else if(v.getId() == R.id.ButtonMonthly) {
			setButtons(v);
			getTop100();
		}
		else if(v.getId() == R.id.storeFilter || v.getId() == R.id.deptFilter || v.getId() == R.id.classFilter) {
			Intent intent = new Intent(this, FilterActivity.class);
			Bundle b = new Bundle();
			if(v.getId() == R.id.storeFilter)
				b.putString("Mode", "Store");
			else if(v.getId() == R.id.deptFilter)
				b.putString("Mode", "Department");
			else
				b.putString("Mode", "Class");
			b.putString("Interval", interval);
			b.putString("Date", stringDate);
			b.putString("BySales", Boolean.toString(bySales));
			
			if(storeValues != null) {
				b.putStringArrayList("StoreFilter", storeValues);
				b.putString("StoreInclude", storeInclude);
			}
			
			if(deptValues != null) {
				b.putStringArrayList("DeptFilter", deptValues);
				b.putString("DeptInclude", deptInclude);
			}
			
			if(classValues != null) {
				b.putStringArrayList("ClassFilter", classValues);
				b.putString("ClassInclude", classInclude);
			}
			
			intent.putExtras(b);
			startActivity(intent);
		}
		else if(v.getId() == R.id.dollars) {
			// Flips the ranking, updates the icon and reloads, so the list order and the Amount
			// column follow the new measure.
			bySales = !bySales;
			selectSales();
			getTop100();
		}
	}
	
	private void getTop100() {
		// Indeterminate progress stays up until handleTop100 dismisses it.
		progress = ProgressDialog.show(Top100Activity.this, null, "Loading data.", true);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Recomputed on every load, so row taps and filter screens get the date of the last
		// request.
		stringDate = sdf.format(date.getTime());

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("AuthenticationID", Utility.getToken());
		params.put("interval", interval);
		params.put("Date", stringDate);
		
		// Each filter is sent as a StringList when present, or as an empty string otherwise. Its
		// include flag defaults to the text false.
		if(storeValues != null) {
			StringList v = new StringList();
			for(String s : storeValues)
				v.add(s);
			params.put("Stores", v);
		}
		else
			params.put("Stores", "");
		params.put("StoreIncludeOrExclude", storeInclude == null ? "false" : storeInclude);
		
		if(deptValues != null) {
			StringList v = new StringList();
			for(String s : deptValues)
				v.add(s);
			params.put("Departments", v);
		}
		else
			params.put("Departments", "");
		params.put("DepartmentIncludeOrExclude", deptInclude == null ? "false" : deptInclude);
		
		if(classValues != null) {
			StringList v = new StringList();
			for(String s : classValues)
				v.add(s);
			params.put("Classes", v);
		}
		else
			params.put("Classes", "");
		params.put("ClassIncludeOrExclude", classInclude == null ? "false" : classInclude);
		
		// Sends the ranking as the text true or false.
		params.put("BySales", bySales + "");
		
		// The object-parameter constructor is needed because StringList values are not strings.
		// The call runs off the UI thread and reports to handleTop100.
		new SoapTask("Inventory",  new handleTop100(), params, true).execute( "Top100ItemsSoldQuery");
	}
	
	private void setDate() {
		// The label uses MM/dd/yyyy, while requests use yyyy-MM-dd.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		String dt = sdf.format(date.getTime()); 
		dateButton.setText(dt);
	}
	
	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		
		public void onDateSet(DatePicker view, int year, int monthOfYear, 
				int dayOfMonth) {
			
				// Setting the fields one by one keeps the time of day. setDate refreshes the label
				// before the reload.
				date.set(Calendar.YEAR, year);
				date.set(Calendar.MONTH, monthOfYear);
				date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				
				setDate();
				getTop100();
		}
	};
	
	/**
	 * Turns a successful reply into list rows, one per child element, or shows the error type and
	 * message in an alert.
	 */
	private class handleTop100 implements SoapTaskCompleteListener {
	    public void onTaskComplete(WebServiceResponse response) {
	    	
	    	progress.dismiss();
	    	
	    	if(response.getResponseType() == ResponseType.Success) {
	    		WebServiceResponseData data = response.getData();
	    		
		    	ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
				for(WebServiceResponseData echild : data.getChildren())
				{				
					HashMap<String, String> temp = new HashMap<String, String>();
					temp.put("Number", echild.getField("ItemNumber"));
					temp.put("Name", echild.getField("Description"));
					temp.put("Label", "SKU:");
					temp.put("AmountLabel", "");
					// Units and Sales arrive as decimal text and are truncated by intValue; for
					// example, 12.9 units shows 12 and 1999.75 sales shows $1999. A non-numeric
					// field throws NumberFormatException.
					Double units = Double.parseDouble(echild.getField("Units"));
					int unit = units.intValue();
					Double dollars = Double.parseDouble(echild.getField("Sales"));
					String dollar = "$" + dollars.intValue();
					// Amount shows the ranking measure and OtherAmount the other one, so toggling
					// dollars swaps the two columns.
					temp.put("Amount", bySales ? dollar : Integer.toString(unit));
					temp.put("OtherAmount", bySales ? Integer.toString(unit) : dollar);
					items.add(temp);
				}
				
				// Keys map in order to the row views: Name to text1, Amount to text2, Number to
				// text3, and so on.
				DisclosureAdapter ada = new DisclosureAdapter(Top100Activity.this, 
						items, 
						R.layout.top100_row, 
						new String[] {"Name", "Amount", "Number", "Label", "AmountLabel", "OtherAmount"}, 
						new int[] { R.id.text1, R.id.text2, R.id.text3, R.id.text3lbl, R.id.text4lbl, R.id.text4 });

				listView.setAdapter(ada);
				
				// An empty result still replaces the adapter, which clears the old rows before the
				// alert appears.
				if(items.size() == 0)
					Utility.showAlert(Top100Activity.this, "No data for the requested time period");
				
			}
	    	else {
	    		Utility.showAlert(Top100Activity.this, "Error: " + response.getResponseType().toString() + " " + response.getResponseMessage());
	    	}
	    	
	    }
	}
	
}
