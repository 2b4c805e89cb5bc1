/*
 * Lets the user pick which stores, departments or classes (chosen by the "Mode" extra) feed a
 * Top100Activity filter, and whether those picks are included or excluded. onCreate keeps any
 * filters already carried in the intent, loads the saved selection for this mode from a private
 * file, and requests the full list of choices through SoapTask. handleLookup fills the
 * multiple-choice list and pre-checks the saved ids. onClick toggles include/exclude, clears the
 * checks, or saves the selection and restarts Top100Activity with every filter set it holds.
 */
package com.zalrador.mobile.android;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class FilterActivity extends ListActivity implements View.OnClickListener {

	/**
	 * Holds "Store", "Department" or "Class"; it names both the filter file and the lookup call.
	 */
	String mode;
	String stringDate;
	String interval;
	String bySales;
	
	/**
	 * Include flags are kept as "true"/"false" strings so they round-trip through intent extras
	 * next to their value lists.
	 */
	String storeInclude;
	String deptInclude;
	String classInclude;
	
	/**
	 * A list stays null when the intent did not carry that filter, and null lists are left out of
	 * the bundle sent back.
	 */
	ArrayList<String> storeValues;
    ArrayList<String> deptValues;
    ArrayList<String> classValues;
		
	/**
	 * Saved ids for this mode, trimmed when written; set by getFilters and compared with each
	 * row's trimmed Id.
	 */
	String[] filterValues;
	boolean include_or_exclude;
	/**
	 * Rows in adapter order, each with "Id" and "Text"; onClick indexes it by list position, so it
	 * must match the adapter one to one.
	 */
	ArrayList<HashMap<String,String>> items;
	
	ProgressDialog progress;
	
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.filterlistview);
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
        
        Bundle b = this.getIntent().getExtras();
		mode = b.getString("Mode");
		
		// Each filter set is read only when its key is present, so passing through this screen
		// keeps filters made in other modes.
		if (b.containsKey("StoreFilter")) {
        	storeValues = b.getStringArrayList("StoreFilter");
        	storeInclude = b.getString("StoreInclude");
        }
        if (b.containsKey("DeptFilter")) {
        	deptValues = b.getStringArrayList("DeptFilter");
        	deptInclude = b.getString("DeptInclude");
        }
        if (b.containsKey("ClassFilter")) {
        	classValues = b.getStringArrayList("ClassFilter");
        	classInclude = b.getString("ClassInclude");
        }
        
		// Must run first: setFilterButtons and the lookup callback both read the flag and ids it
		// sets.
		getFilters();
		setFilterButtons();
		
        stringDate=b.getString("Date");
		interval=b.getString("Interval");
		bySales=b.getString("BySales");
		
		//set header text
		TextView tv = (TextView) this.findViewById(R.id.HeaderText);
		String txt = this.mode;
		// On the ECSPro platform departments are labelled "Group" and classes "Section"; only the
		// header changes, mode itself is untouched.
		if (Utility.GetPlatformType(this) == Utility.PlatformType.ECSPro) {
			if (mode.equals("Department"))
				txt = "Group";
			else if (mode.equals("Class"))
				txt = "Section";
		}
		tv.setText("Filter by " + txt);
		
		// set up event handler for each item in list view
		ListView lv = getListView();
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
		  @Override
		  public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng)
		  {
		  }
		});
		
		//make request
		progress = ProgressDialog.show(FilterActivity.this, null, "Loading data.", true);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("AuthenticationID", Utility.getToken());
        params.put("NameMatch", "");
        
        String method;
        // "Store" becomes "LookupStores" and "Department" becomes "LookupDepartments", but "Class"
        // needs "Classes" rather than an added "s".
        if (mode.equals("Class"))
        	method = "Classes";
        else
        	method = mode + "s";
        SoapTask soapTask = new SoapTask(mode, new handleLookup(), params);
        soapTask.execute("Lookup" + method);
    }

	private class handleLookup implements SoapTaskCompleteListener {
    	public void onTaskComplete(WebServiceResponse response) {
    		progress.dismiss();
    		if (response.getResponseType() == WebServiceResponse.ResponseType.Success) {
        		WebServiceResponseData data = response.getData();
        		
        		// Each response child becomes a row whose Id comes from its Number field and whose
        		// shown text comes from its Name field.
        		items = new ArrayList<HashMap<String,String>>();
        		for (WebServiceResponseData echild : data.getChildren()) {
                	HashMap<String,String> temp = new HashMap<String,String>();
                    temp.put("Id", echild.getField("Number"));
                    temp.put("Text", echild.getField("Name"));
        			items.add(temp);
                }

                DisclosureAdapter adapter = new DisclosureAdapter(
                										FilterActivity.this, 
                										items, 
                										android.R.layout.simple_list_item_multiple_choice,
                										new String[]{ "Text" },
                										new int[]{ android.R.id.text1 }
                									);
                
                setListAdapter(adapter);
	            
                //check the items saved in the filter, uncheck the rest
		        int len = getListView().getCount();
	            for (int i=0; i < len; i++) {
	            	String id = ((HashMap<String,String>)getListView().getItemAtPosition(i)).get("Id");
	            	boolean checked = false;
	            	for (int ii = 0; ii<filterValues.length; ii++) {
	            		if (id.trim().equals(filterValues[ii])) {
	            			checked = true;
	            			break;
	            		}
	            	}
	            	getListView().setItemChecked(i, checked);
	            }
            }
            else {
            	Utility.showAlert(FilterActivity.this, "Error: " +  response.getResponseType().toString() + " " + response.getResponseMessage());
            }
    	}
    }
	
	private void getFilters() {
		try {
            // The file has two lines, "include" or "exclude", then ids joined by "^"; for example,
            // file "Store_filter" might hold "include\n12^7".
            FileInputStream stream = openFileInput(mode + "_filter");
	        byte[] bytes = new byte[1024];

	        StringBuffer sb = new StringBuffer();
	        int count;
	        while ((count = stream.read(bytes)) != -1) {
	            sb.append(new String(bytes, 0, count, "UTF8"));
	        }
	        
	        String[] vals = sb.toString().trim().split("\n");
	        
	        if (vals.length > 0)
	        	include_or_exclude = vals[0].toLowerCase().equals("include");
	        else 
	        	include_or_exclude = false;
	        
	        if (vals.length > 1)
	        	filterValues = vals[1].split("\\^");
	        else
	        	filterValues = new String[0];
	        
	        stream.close();
	    } catch (Exception e) {
	        filterValues = new String[0];
	    	include_or_exclude = false;
	    }
	}
	
	private void setFilterButtons() {
		TextView bInclude = (TextView)findViewById(R.id.ButtonInclude);
        TextView bExclude = (TextView)findViewById(R.id.ButtonExclude);
        
        // The asterisk marks the active choice: with include set, the buttons read "Include*" and
        // "Exclude".
        bInclude.setText(include_or_exclude ? "Include*" : "Include");
        bExclude.setText(!include_or_exclude ? "Exclude*" : "Exclude");
	}
	
	public void onClick(View v) {
		// Either button flips the flag rather than setting it, so tapping the already active one
		// switches to the other.
		if (v.getId() == R.id.ButtonInclude || v.getId() == R.id.ButtonExclude) {
			include_or_exclude = !include_or_exclude;
			setFilterButtons();
		}
		else if (v.getId() == R.id.ButtonClear) {
			int len = getListView().getCount();
            for (int i=0; i < len; i++) {
            	getListView().setItemChecked(i, false);
            }
		}
		else if (v.getId() == R.id.ButtonFilter) {
			int len = getListView().getCount();
            final SparseBooleanArray checked = getListView().getCheckedItemPositions();
            
            StringBuilder sb = new StringBuilder();
            ArrayList<String> values = new ArrayList<String>();
            // Checked rows are taken in list order; the saved string gets trimmed ids joined by
            // "^", while values keeps the ids as received.
            for (int i=0; i < len; i++) {
            	if (checked.get(i)) {
            		HashMap<String,String> item = items.get(i);
            		if (sb.length() > 0)
            			sb.append("^");
            		values.add(item.get("Id"));
            		sb.append(item.get("Id").trim());
            	}
            }
            
            // Uses the same two-line layout that getFilters parses, so the next visit to this mode
            // restores this selection.
            String content = (include_or_exclude ? "include" : "exclude") + "\n" + sb.toString();
            
            byte[] bytes = content.getBytes();

    	    // A write failure is swallowed, and the new selection is still passed on in the
    	    // intent.
    	    try {
                FileOutputStream out = openFileOutput(mode + "_filter", Context.MODE_PRIVATE);
                out.write(bytes);
                out.close();
            } catch (Exception e)
	        {
	        }
    	    
            // Any mode other than Store or Department is stored as the class filter.
            if (this.mode.equals("Store")) {
            	storeValues = values;
            	storeInclude = include_or_exclude ? "true" : "false";
            }
            else if (this.mode.equals("Department")) {
            	deptValues = values;
            	deptInclude = include_or_exclude ? "true" : "false";
            }
            else {
            	classValues = values;
            	classInclude = include_or_exclude ? "true" : "false";
            }
                
            // run back
            Intent intent = new Intent(this, Top100Activity.class);
	        // Interval, date and sales choice go back as received, plus each non-null filter set,
	        // including those carried in from other modes.
	        Bundle b = new Bundle();
	            
	        b.putString("Interval", this.interval);
	        b.putString("Date", this.stringDate);
	        b.putString("BySales", this.bySales);
	        if (storeValues != null) { 
	        	b.putStringArrayList("StoreFilter", storeValues);
	        	b.putString("StoreInclude", storeInclude);
	        }
	        if (deptValues != null) {
	        	b.putStringArrayList("DeptFilter", deptValues);
	        	b.putString("DeptInclude", deptInclude);
	        }
	        if (classValues != null) {
	        	b.putStringArrayList("ClassFilter", classValues);
	        	b.putString("ClassInclude", classInclude);
	        }
	        
	        intent.putExtras(b);
	        startActivity(intent);
		}
	}
}
