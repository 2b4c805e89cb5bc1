/*
 * Shows one list screen, reused at several drill-down levels. Its content, header and toolbar
 * depend on a service type and a toolbar type passed as enum ordinals in the launching intent.
 * onCreate decodes those ordinals and sets up the toolbar. It then either fills a fixed menu or
 * shows a progress dialog and starts a SoapTask, whose completion handler turns the response
 * children into row maps and installs an adapter. Fields such as item, store, controlNumber,
 * salesDimension, date and data carry state between onCreate, the handlers, the click listeners
 * and the activities launched from here. Row clicks and toolbar clicks start further activities,
 * often this same class with new extras.
 */
package com.zalrador.mobile.android;

import android.app.DatePickerDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Implements OnClickListener so that the toolbar date button and the alert dismiss button both
 * route to onClick, which tells them apart by view id.
 */
public class SelectionListViewActivity extends ListActivity implements View.OnClickListener
{	
	/**
	 * Decoded from the Type extra in onCreate. It picks the load done there, the branch taken by
	 * the row click listener, and the field mapping in handleSalesByStore.
	 */
	ServiceType serviceType;
	/**
	 * The toolbar's ButtonDate view. Depending on toolbarType it shows the chosen date or the
	 * label Item Info, or it is hidden along with the whole toolbar; handleAlertDetail also hides
	 * it when the alert has no item number.
	 */
	TextView dateButton;
	/**
	 * Starts at the moment of creation. getSales reads it directly while startSalesChart reads the
	 * stringDate copy, so setDate must run after every change to keep the two in step.
	 */
	Calendar date = Calendar.getInstance();
	/**
	 * The date as yyyy-MM-dd, written only in the DateLookup branch and by setDate.
	 * startSalesChart sends it as the Date parameter, so it stays null on screens without that
	 * toolbar.
	 */
	String stringDate;
	/**
	 * Each load or dismiss request replaces this with a new dialog, and each handler dismisses
	 * whatever it references when its response arrives.
	 */
	ProgressDialog progress;
	/**
	 * Names the SOAP service, the method suffix and the chart's number key for sales screens. For
	 * example, Store gives method SalesByStore, chart method SalesByStoreChart and parameter key
	 * StoreNumber.
	 */
	String salesDimension;
	/**
	 * True from the start of getOverrides or getAlerts until their handler runs. onCreate and
	 * onResume check it so that the first resume after creation does not start a second request.
	 */
	boolean loading = false;
	/**
	 * Holds the identifier the current mode loaded by. That is an item number for the inventory
	 * modes and a customer number for the customer modes. For AlertDetail it first holds the alert
	 * id, which handleAlertDetail later replaces with the alert's item number.
	 */
	String item;
	/**
	 * Store number taken from an alert detail. onClick adds it to the Item Info extras only when
	 * it is non-null and non-empty.
	 */
	String store;
	/**
	 * Alert id saved by handleAlertDetail before item is reused; the dismiss request sends it.
	 */
	String controlNumber;
	/**
	 * Decoded from the ToolbarType extra, or None when that key is absent. onClick uses it to
	 * decide what the date button does.
	 */
	ToolbarType toolbarType;
	/**
	 * Raw response children for Approval mode, in the same order as the adapter rows, so a clicked
	 * position indexes straight into it.
	 */
	ArrayList<WebServiceResponseData> data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // Window features must be requested before setContentView, and the icon can be set only
	    // after its feature is requested, so these three calls keep this order.
	    requestWindowFeature(Window.FEATURE_LEFT_ICON);
	    setContentView(R.layout.selectionlistview);
	    this.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
	    
	    Bundle b = getIntent().getExtras();
		// The launcher must supply extras holding a Type ordinal. An absent Type reads as 0 and so
		// maps to the first ServiceType constant, while an ordinal outside the enum throws
		// ArrayIndexOutOfBoundsException. Senders in this class write the value with ordinal(),
		// which this indexing reverses.
		int typeInt = b.getInt("Type");
		serviceType = ServiceType.class.getEnumConstants()[typeInt];
		
		// containsKey is checked because getInt returns 0 for an absent key, which would select
		// the first ToolbarType constant instead of None.
		if (b.containsKey("ToolbarType"))
		{
			typeInt = b.getInt("ToolbarType");
			toolbarType = ToolbarType.class.getEnumConstants()[typeInt];
		}
		else
		{
			toolbarType = ToolbarType.None;
		}
		
		// Looked up before the switch because the DateLookup branch calls setDate, which writes
		// into this view.
		dateButton = (TextView) findViewById(R.id.ButtonDate);

		// None hides the whole toolbar. DateLookup shows the current date on the button and opens
		// a picker on tap. ItemInfo turns the button into a link to item quantities.
		switch (toolbarType)
		{
			case None:
				LinearLayout toolbar = (LinearLayout)findViewById(R.id.Toolbar);
				toolbar.setVisibility(View.GONE);
				break;
			case DateLookup:
				final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				stringDate = sdf.format(date.getTime());
				dateButton.setOnClickListener(this);
				setDate();
				break;
			case ItemInfo:
				dateButton.setText("Item Info");
				dateButton.setOnClickListener(this);
				break;
		}
		
		TextView tv = (TextView)findViewById(R.id.HeaderText);
		
		// Each case sets the header text. Sales builds its rows at once; the other cases show a
		// progress dialog and start an asynchronous SoapTask, and the list stays empty until the
		// matching handler sets an adapter.
		switch (serviceType)
		{
			case Sales:
				tv.setText("Sales By:");

				// Fixed menu of four rows. Text is the label shown and varies by platform, while
				// Mode is the stable key the click listener matches, so changing a label never
				// changes where a tap leads.
				ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("Text", "Company");
				temp.put("Mode", "Company");
				list.add(temp);
				temp = new HashMap<String, String>();
				temp.put("Text", "Store");
				temp.put("Mode", "Store");
				list.add(temp);
				temp = new HashMap<String, String>();
				
				// Catalyst platforms label this level Department and others label it Group; Mode
				// stays Department either way.
				if (Utility.GetPlatformType(this) == Utility.PlatformType.Catalyst)
					temp.put("Text", "Department");
				else
					temp.put("Text", "Group");

				temp.put("Mode", "Department");
				list.add(temp);
				temp = new HashMap<String, String>();
				
				if (Utility.GetPlatformType(this) == Utility.PlatformType.Catalyst)
					temp.put("Text", "Class");
				else
					temp.put("Text", "Section");

				temp.put("Mode", "Class");
				list.add(temp);
				
				// Only the Text key is bound to a view; Mode stays in each row map for the click
				// listener.
				SelectionAdapter adapter = new SelectionAdapter(this, list, R.layout.disclosure_row, 
						new String[] {"Text"}, 
			            new int[] {R.id.text1});
				this.setListAdapter(adapter);

				break;
			// The four sales-by cases differ only in header text and salesDimension, which
			// getSales and later startSalesChart turn into service and method names.
			case SalesCompany:
				tv.setText("Sales by Company:");
				salesDimension = "Company";
				getSales();
				break;
			case SalesStore:
				tv.setText("Sales by Store:");
				salesDimension = "Store";
				getSales();
				break;
			case SalesDepartment:
				if (Utility.GetPlatformType(this) == Utility.PlatformType.Catalyst)
					tv.setText("Sales by Department:");
				else
					tv.setText("Sales by Group:");
				
				salesDimension = "Department";
				getSales();
				break;
			case SalesClass:
				if (Utility.GetPlatformType(this) == Utility.PlatformType.Catalyst)
					tv.setText("Sales by Class:");
				else
					tv.setText("Sales by Section:");

				salesDimension = "Class";
				getSales();
				break;
			// item is kept in the field, not only sent, because the row click forwards it to the
			// quantity detail screen together with the chosen store.
			case InventoryAllStores:
				tv.setText(b.getString("Title"));
				
				progress = ProgressDialog.show(this, null, "Loading data.", true);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("AuthenticationID", Utility.getToken());

				item = b.getString("Item");
				params.put("ItemNumber", item);

				SoapTask task = new SoapTask("Inventory", new handleQuantities(), params);
				task.execute("ItemQuantitiesAllStores");				
				
				break;
			// Also reads Interval and Date extras and passes them on unchanged as the interval and
			// Date parameters, without checking them.
			case InventoryAllStoresSales:
				tv.setText(b.getString("Title"));
				
				progress = ProgressDialog.show(this, null, "Loading data.", true);
				params = new HashMap<String, String>();
				params.put("AuthenticationID", Utility.getToken());

				item = b.getString("Item");
				params.put("ItemNumber", item);
				
				params.put("interval", b.getString("Interval"));
				params.put("Date", b.getString("Date"));

				task = new SoapTask("Inventory", new handleAllStoresSales(), params);
				task.execute("ItemSalesByAllStores");				
				
				break;
			// The loading check keeps this request from starting twice. On a first creation
			// loading is false, so the load runs here and onResume then skips it.
			case Approval:
				tv.setText("Overrides:");
				
				if (!loading)
					getOverrides();

				break;
			case Alerts:
				tv.setText("Alerts:");
				getAlerts();
				break;
			// The Id extra is the alert's control number. It is parked in item until
			// handleAlertDetail copies it into controlNumber.
			case AlertDetail:
				tv.setText("Alert Detail:");
				
				progress = ProgressDialog.show(this, null, "Loading data.", true);
				params = new HashMap<String, String>();
				params.put("AuthenticationID", Utility.getToken());

				item = b.getString("Id");
				params.put("ControlNumber", item);

				task = new SoapTask("User", new handleAlertDetail(), params);
				task.execute("GetAlertDetail");				
				
				break;
			// Report rows keep the task Guid under Id and its Name under Text for the
			// EmailActivity launch.
			case Reports:
				tv.setText("Reports:");
				
				progress = ProgressDialog.show(this, null, "Loading data.", true);
				params = new HashMap<String, String>();
				params.put("AuthenticationID", Utility.getToken());

				task = new SoapTask("User", new handleTasks(), params);
				task.execute("GetTasks");				
				
				break;
			// item keeps the customer number so that a job row click can pass it along with the
			// job id.
			case CustomerJob:
				tv.setText(b.getString("Title"));
				
				progress = ProgressDialog.show(this, null, "Loading data.", true);
				params = new HashMap<String, String>();
				params.put("AuthenticationID", Utility.getToken());

				item = b.getString("Customer");
				params.put("CustomerNumber", item);

				task = new SoapTask("Customer", new handleJobs(), params);
				task.execute("CustomerJobs");				
				
				break;
			// Sends both the customer number and the Job extra. The click listener has no branch
			// for this mode, so tapping a contact row does nothing.
			case CustomerContact:
				tv.setText(b.getString("Title"));
				
				progress = ProgressDialog.show(this, null, "Loading data.", true);
				params = new HashMap<String, String>();
				params.put("AuthenticationID", Utility.getToken());

				item = b.getString("Customer");
				params.put("CustomerNumber", item);

				params.put("JobNumber", b.getString("Job"));

				task = new SoapTask("Customer", new handleContacts(), params);
				task.execute("CustomerContactsS");				
				
				break;
		}

	    // The listener is attached once for every mode and reads serviceType at click time, so it
	    // follows whichever mode onCreate chose.
	    ListView lv = getListView();

	    // React to user clicks on item
	    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	    {
	        public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) 
	        {
		       	// Every adapter built here is backed by a list of HashMaps, so the item at a
		       	// position is that row's map; the cast depends on this.
		       	Object item = getListView().getItemAtPosition(myItemInt);
		       	HashMap<String, String> hash = (HashMap<String, String>) item;
	        	String selectedFromList; 
		       	
		       	switch (serviceType)
		       	{
			       	// Starts another instance of this activity for the chosen sales level, with
			       	// the date toolbar. A Mode outside the four keys would leave Type unset, which
			       	// the new instance reads as the first ServiceType constant.
			       	case Sales:
			       		selectedFromList = hash.get("Mode");

			       		Intent intent = new Intent(SelectionListViewActivity.this, SelectionListViewActivity.class);
                        Bundle b = new Bundle();

			       		if (selectedFromList.equals("Company"))
			       		{
				       		b.putInt("Type", ServiceType.SalesCompany.ordinal());
			       		}
			       		else if (selectedFromList.equals("Store"))
			       		{
				       		b.putInt("Type", ServiceType.SalesStore.ordinal());
			       		}
			       		else if (selectedFromList.equals("Department"))
			       		{
				       		b.putInt("Type", ServiceType.SalesDepartment.ordinal());
			       		}
			       		else if (selectedFromList.equals("Class"))
			       		{
				       		b.putInt("Type", ServiceType.SalesClass.ordinal());
			       		}
			       		
			       		b.putInt("ToolbarType", ToolbarType.DateLookup.ordinal());
			       		
                        intent.putExtras(b);
                        startActivity(intent);				       		
			       		
			       		break;
			       	// Company rows carry an empty Number, so the chart is requested with no number
			       	// key; the other three levels pass the row's Number.
			       	case SalesCompany:
			       		
			       		startSalesChart(null);
			       		
			       		break;
			       	case SalesStore:
			       		
			       		startSalesChart(hash.get("Number"));
			       		
			       		break;
			       	case SalesDepartment:

			       		startSalesChart(hash.get("Number"));
			       		
			       		break;
			       	case SalesClass:

			       		startSalesChart(hash.get("Number"));
			       		
			       		break;
				    // Here store is the tapped row's store number, held in a local that hides the
				    // store field. The item number comes from the field set in onCreate.
				    case InventoryAllStores:
	                    Intent inventoryDetail = new Intent(SelectionListViewActivity.this, GroupedListActivity.class);
	                    Bundle b1 = new Bundle();
	                    
	                    String store = hash.get("Store");

	                    b1.putString("Mode", "ItemQuantity");
	                    b1.putString("Item", SelectionListViewActivity.this.item);
	                    b1.putString("Store", store);
	                    inventoryDetail.putExtras(b1);
	                    startActivity(inventoryDetail);
			       		
			       		break;
			       	// Opens the same quantity detail screen as InventoryAllStores, keyed by the
			       	// tapped row's store number.
			       	case InventoryAllStoresSales:
	                    Intent allStoresSalesDetail = new Intent(SelectionListViewActivity.this, GroupedListActivity.class);
	                    Bundle b2 = new Bundle();
	                    
	                    String store2 = hash.get("Store");

	                    b2.putString("Mode", "ItemQuantity");
	                    b2.putString("Item", SelectionListViewActivity.this.item);
	                    b2.putString("Store", store2);
	                    allStoresSalesDetail.putExtras(b2);
	                    startActivity(allStoresSalesDetail);
			       		
			       		break;
			       	// myItemInt indexes data, which handleOverrides filled with the same children,
			       	// in the same order, that it turned into rows.
			       	case Approval:
		                Intent overrideDetail = new Intent(SelectionListViewActivity.this, GroupedListActivity.class);
		                Bundle b4 = new Bundle();
		                
		                b4.putString("Mode", "Override");
		                b4.putStringArrayList("Data", data.get(myItemInt).getAllData());
		                overrideDetail.putExtras(b4);
		                startActivity(overrideDetail);

			       		break;
			       	// The alert's control number is passed as Id. The ItemInfo toolbar lets the
			       	// detail screen jump to the alert's item.
			       	case Alerts:
			       		
			       		String id = hash.get("Id");

			       		Intent alertsDetail = new Intent(SelectionListViewActivity.this, SelectionListViewActivity.class);
                        Bundle b3 = new Bundle();
                        b3.putInt("Type", ServiceType.AlertDetail.ordinal());
                        b3.putString("Id", id);
                        b3.putInt("ToolbarType", ToolbarType.ItemInfo.ordinal());
                        alertsDetail.putExtras(b3);
                        startActivity(alertsDetail);			       		
			       		
			       		break;
			       	case Reports:
			       		
			       		// Passes the report's Guid and name to EmailActivity.
			       		String guid = hash.get("Id");
			       		String name = hash.get("Text");
			       	
                        Intent reportActivity = new Intent(SelectionListViewActivity.this, EmailActivity.class);
                        Bundle b5 = new Bundle();
                        b5.putString("Id", guid);
                        b5.putString("Text", name);
                        reportActivity.putExtras(b5);
                        startActivity(reportActivity);			       		
			       		
			       		break;
			       	// Job rows hold the job number under Id; the customer number comes from the
			       	// item field.
			       	case CustomerJob:
			       		
	                    Intent customerJob = new Intent(SelectionListViewActivity.this, GroupedListActivity.class);
	                    Bundle b6 = new Bundle();
	                    
	                    b6.putString("Mode", "Customer");
	                    b6.putString("Customer", SelectionListViewActivity.this.item);
	                    b6.putString("Job", hash.get("Id"));
	                    customerJob.putExtras(b6);
	                    startActivity(customerJob);
			       		
			       		break;
		       	}
	        }
	    });
	}
	
	/**
	 * Sets loading before the request so that onResume does not start another while this one runs;
	 * handleOverrides clears it. A successful result replaces the list adapter.
	 */
	private void getOverrides()
	{
		loading = true;
		progress = ProgressDialog.show(this, null, "Loading data.", true);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("AuthenticationID", Utility.getToken());

		SoapTask task = new SoapTask("User", new handleOverrides(), params);
		task.execute("GetPendingOverrides");				
	}
	
	/**
	 * Follows the same pattern as getOverrides, with handleAlerts clearing the loading flag.
	 */
	private void getAlerts()
	{
		loading = true;
		progress = ProgressDialog.show(this, null, "Loading data.", true);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("AuthenticationID", Utility.getToken());

		SoapTask task = new SoapTask("User", new handleAlerts(), params);
		task.execute("GetAlerts");				
	}
	
	/**
	 * Builds a daily sales request for the date field and adds NameMatch as an empty string for
	 * every dimension except Company. Service and method come from salesDimension; for example,
	 * Department calls method SalesByDepartment on service Department. It is called from onCreate
	 * and after each date pick, and replaces the list each time.
	 */
	private void getSales()
	{
		progress = ProgressDialog.show(this, null, "Loading data.", true);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("AuthenticationID", Utility.getToken());

		if (!salesDimension.equals("Company"))
			params.put("NameMatch", "");

		params.put("Interval", "Daily");

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dt = sdf.format(date.getTime());
		params.put("Date", dt);

		// The first constructor argument names the service, matching the Service value that
		// startSalesChart sends; the argument to execute names the method.
		SoapTask task = new SoapTask(salesDimension, new handleSalesByStore(), params);
		task.execute("SalesBy" + salesDimension);				
	}
	
	/**
	 * Opens ImageViewActivity with the service, the chart method name and a serialized parameter
	 * map asking for hourly data on stringDate. A null key leaves out the number parameter, which
	 * is how the company-wide chart is requested. Otherwise the key goes under salesDimension plus
	 * Number; for example, Class gives ClassNumber.
	 */
	private void startSalesChart(String key)
	{
		Intent intent = new Intent(SelectionListViewActivity.this, ImageViewActivity.class);
		Bundle b = new Bundle();
        b.putString("Service", salesDimension);
        b.putString("Method", "SalesBy" + salesDimension + "Chart");

        HashMap<String, String> params = new HashMap<String, String>();
		params.put("AuthenticationID", Utility.getToken());

		if (key != null)
			params.put(salesDimension + "Number", key);

		params.put("Interval", "Hourly");
		params.put("Date", stringDate);
        
        // HashMap is Serializable, so the whole parameter map can travel inside the bundle.
        b.putSerializable("params", params);
        
        intent.putExtras(b);
        startActivity(intent);
	}
	
	/**
	 * Also runs right after onCreate. By then loading is true for Approval and Alerts, so nothing
	 * is sent twice. On return from a detail screen after the load has finished, loading is false
	 * and the list reloads, so a dismissed alert drops out of the list.
	 */
	@Override
	public void onResume()
	{
	    super.onResume();

	    if (!loading && serviceType == ServiceType.Approval)
	    	getOverrides();
	    else if (!loading && serviceType == ServiceType.Alerts)
	    	getAlerts();
	}
	
/**
 * One listener instance is shared by every date dialog this activity opens. Each pick applies the
 * date and reloads the list once.
 */
DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() 
{
    // The picker's month is zero-based, the same base as Calendar.MONTH, so it is stored
    // unchanged. setDate runs before getSales so that the button text and stringDate match the
    // date the new request uses.
    public void onDateSet(DatePicker view, int year, int month, int day) 
    {
    		date.set(Calendar.YEAR, year);
    		date.set(Calendar.MONTH, month);
    		date.set(Calendar.DAY_OF_MONTH, day);
    		
    		setDate();
    		
            getSales();
    }
};

/**
 * Handles the toolbar button and the alert dismiss button, told apart by id. The dismiss button
 * gets this listener only when handleAlertDetail makes it visible.
 */
public void onClick(View v) 
{
	if (v.getId() == R.id.ButtonDate)
	{
		switch (toolbarType)
		{
			case DateLookup:
				// The picker opens on the current date field, and dateListener writes the picked
				// date back into it.
				new DatePickerDialog(SelectionListViewActivity.this, dateListener, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show();
				break;
			// In AlertDetail mode, item and store here are the values handleAlertDetail took from
			// the alert, not the alert id.
			case ItemInfo:
				Intent intent = new Intent(this, GroupedListActivity.class);
                Bundle b = new Bundle();
                b.putString("Mode", "ItemQuantity");
                b.putString("Item", item);
                
				if (store != null && !store.equals(""))
					b.putString("Store", store);

                intent.putExtras(b);
				startActivity(intent);
				break;
		}
	}
	else if (v.getId() == R.id.ButtonDismiss)
	{
		// The control number saved by handleAlertDetail tells the service which alert to remove;
		// handleRemoveAlert closes the screen on success.
		progress = ProgressDialog.show(this, null, "Dismissing alert.", true);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("AuthenticationID", Utility.getToken());

		params.put("ControlNumber", controlNumber);

		SoapTask task = new SoapTask("User", new handleRemoveAlert(), params);
		task.execute("RemoveAlert");				
	}
}

/**
 * Formats the date field twice: MM/dd/yyyy on the date button for display, and yyyy-MM-dd into
 * stringDate for chart requests. dateButton must already be assigned.
 */
private void setDate()
{
	SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
	String dt = sdf.format(date.getTime());
	dateButton.setText(dt);

	SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
	stringDate = sdf1.format(date.getTime());
}

/**
 * Clears loading first so that a later resume can reload even after a failed request. It keeps the
 * raw children in data for the click listener. Each child becomes a row with a Terminal-based
 * title and a four-line description of name, amount, limit and reason. With no children it only
 * shows a message and leaves the previous adapter in place.
 */
private class handleOverrides implements SoapTaskCompleteListener
{
	@Override
	public void onTaskComplete(WebServiceResponse response) 
	{
		progress.dismiss();
    	SelectionListViewActivity.this.loading = false;
		
		if (response.getResponseType() == WebServiceResponse.ResponseType.Success)
		{
			WebServiceResponseData data = response.getData();
			SelectionListViewActivity.this.data = data.getChildren();

			ArrayList<HashMap<String, String>> overrides = new ArrayList<HashMap<String, String>>();
			if (data.getChildren().size() > 0)
			{		
				for (WebServiceResponseData echild : data.getChildren())
				{
					HashMap<String, String> temp = new HashMap<String, String>();
					// The title prefix depends on the platform; both variants show the Terminal
					// field.
					if (Utility.GetPlatformType(SelectionListViewActivity.this) == Utility.PlatformType.Catalyst)
						temp.put("Text", "Approval Code: " + echild.getField("Terminal"));
					else
						temp.put("Text", "Approval ID: " + echild.getField("Terminal"));

					temp.put("Description", "Name: " + echild.getField("CustomerName") + "\n" + 
										    "Amount: $" + Utility.DecimalToString(echild.getField("TransactionAmount"), 2) + "\n" +
										    "Limit: $" + Utility.DecimalToString(echild.getField("CreditLimit"), 2) + "\n" +
										    echild.getField("Reason"));
					overrides.add(temp);
		    	}
				
			    DisclosureAdapter ada = new DisclosureAdapter(SelectionListViewActivity.this, overrides, 
						R.layout.description_row, 
						new String[] {"Text", "Description"}, 
			            new int[] {R.id.TextViewSelection, R.id.TextViewSelectionDetail});
			    
			    SelectionListViewActivity.this.setListAdapter(ada);
			}
			else
			{
				Utility.showAlert(SelectionListViewActivity.this, "There are no overrides");
			}
		}
		else
		{
			Utility.showAlert(SelectionListViewActivity.this, "Error: " + response.getResponseType().toString() + " " + response.getResponseMessage());
		}
	}
}

/**
 * Rows keep ControlNumber under Id for the click listener, and the alert time goes into the
 * description after a leading newline. Like handleOverrides, it clears loading and leaves the old
 * adapter in place on an empty result.
 */
private class handleAlerts implements SoapTaskCompleteListener
{
	@Override
	public void onTaskComplete(WebServiceResponse response) 
	{
		progress.dismiss();
    	SelectionListViewActivity.this.loading = false;

		if (response.getResponseType() == WebServiceResponse.ResponseType.Success)
		{
			WebServiceResponseData data = response.getData();
			ArrayList<HashMap<String, String>> alerts = new ArrayList<HashMap<String, String>>();
			if (data.getChildren().size() > 0)
			{		
				for (WebServiceResponseData echild : data.getChildren())
				{
					HashMap<String, String> temp = new HashMap<String, String>();
					temp.put("Id", echild.getField("ControlNumber"));
					temp.put("Text", echild.getField("AlertMessage"));
					temp.put("Description", "\n" + echild.getField("AlertTime"));
					alerts.add(temp);
		    	}
				
			    DisclosureAdapter ada = new DisclosureAdapter(SelectionListViewActivity.this, alerts, 
						R.layout.description_row, 
						new String[] {"Text", "Description"}, 
			            new int[] {R.id.TextViewSelection, R.id.TextViewSelectionDetail});
			    
			    SelectionListViewActivity.this.setListAdapter(ada);
			}
			else
			{
				Utility.showAlert(SelectionListViewActivity.this, "There are no alerts");
			}
		}
		else
		{
			Utility.showAlert(SelectionListViewActivity.this, "Error: " + response.getResponseType().toString() + " " + response.getResponseMessage());
		}
	}
}

/**
 * Unlike most handlers here, it sets an adapter even for zero children, which gives an empty list
 * with no message. It does not touch loading.
 */
private class handleTasks implements SoapTaskCompleteListener
{
	@Override
	public void onTaskComplete(WebServiceResponse response) 
	{
		progress.dismiss();
		
		if (response.getResponseType() == WebServiceResponse.ResponseType.Success)
		{
			WebServiceResponseData data = response.getData();
			
			ArrayList<HashMap<String, String>> tasks = new ArrayList<HashMap<String, String>>();
			for (WebServiceResponseData echild : data.getChildren())
			{
	    		HashMap<String, String> temp = new HashMap<String, String>();
	    		
	    		temp.put("Id", echild.getField("Guid"));
	    		temp.put("Text", echild.getField("Name"));
	    		temp.put("Description", echild.getField("Description"));
	    		tasks.add(temp);
	    	}
			
		    DisclosureAdapter ada = new DisclosureAdapter(SelectionListViewActivity.this, tasks, 
					R.layout.description_row, 
					new String[] {"Text", "Description"}, 
		            new int[] {R.id.TextViewSelection, R.id.TextViewSelectionDetail});
		    
		    SelectionListViewActivity.this.setListAdapter(ada);
		}
		else
		{
			Utility.showAlert(SelectionListViewActivity.this, "Error: " + response.getResponseType().toString() + " " + response.getResponseMessage());
		}
	}
}

/**
 * Builds each job's address block from its non-empty parts. Address lines one and two each end in
 * a newline, and city and state each end in a space. So a job with only Address1, City, State and
 * Zip gives Address1, a newline, then City State Zip, and empty parts leave no blank lines.
 */
private class handleJobs implements SoapTaskCompleteListener
{
	@Override
	public void onTaskComplete(WebServiceResponse response) 
	{
		progress.dismiss();
		
		if (response.getResponseType() == WebServiceResponse.ResponseType.Success)
		{
			WebServiceResponseData data = response.getData();
			
			ArrayList<HashMap<String, String>> jobs = new ArrayList<HashMap<String, String>>();
			if (data.getChildren().size() > 0)
			{		
				for (WebServiceResponseData echild : data.getChildren())
				{
		    		HashMap<String, String> temp = new HashMap<String, String>();
		    		
		    		// Id carries the job number as text for the row click; it is not bound to any
		    		// view.
		    		temp.put("Id", echild.getField("JobNumberAsString"));
		    		
		    		String nm = echild.getField("Name").equals("") ? "" : echild.getField("Name");
		    		String addr1 = echild.getField("Address1").equals("") ? "" : echild.getField("Address1") + "\n";
		    		String addr2 = echild.getField("Address2").equals("") ? "" : echild.getField("Address2") + "\n";
		    		String city = echild.getField("City").equals("") ? "" : echild.getField("City") + " ";
		    		String st = echild.getField("State").equals("") ? "" : echild.getField("State") + " ";
		    		String s = echild.getField("Zip").equals("") ? "" : echild.getField("Zip");
		    		
		    		temp.put("Text", nm);
		    		temp.put("Detail", addr1 + addr2 + city + st + s);
		    		jobs.add(temp);
		    	}
				
			    DisclosureAdapter ada = new DisclosureAdapter(SelectionListViewActivity.this, jobs, 
						R.layout.address_row, 
						new String[] {"Text", "Detail"}, 
			            new int[] {R.id.TextViewSelection, R.id.TextViewSelectionDetail}, true);
			    
			    SelectionListViewActivity.this.setListAdapter(ada);
			}
			else
			{
				Utility.showAlert(SelectionListViewActivity.this, "There are no jobs for this customer");
			}
		}
		else
		{
			Utility.showAlert(SelectionListViewActivity.this, "Error: " + response.getResponseType().toString() + " " + response.getResponseMessage());
		}
	}
}
/**
 * Lays out each contact as the title on its own line, then phone and mobile together, then email
 * and loyalty id, and binds them through a plain SimpleAdapter.
 */
private class handleContacts implements SoapTaskCompleteListener
{
	@Override
	public void onTaskComplete(WebServiceResponse response) 
	{
		progress.dismiss();
		
		if (response.getResponseType() == WebServiceResponse.ResponseType.Success)
		{
			WebServiceResponseData data = response.getData();
			ArrayList<HashMap<String, String>> contacts = new ArrayList<HashMap<String, String>>();
			if (data.getChildren().size() > 0)
			{		
				for (WebServiceResponseData echild : data.getChildren())
				{
		    		HashMap<String, String> temp = new HashMap<String, String>();
		    		
		    		String nm = echild.getField("Name").equals("") ? "" : echild.getField("Name");
		    		String tit = echild.getField("Title").equals("") ? "" : echild.getField("Title") + "\n";
		    		String ph = echild.getField("Phone").equals("") ? "" : echild.getField("Phone");
		    		String mob = echild.getField("Mobile").equals("") ? "" : " Mobile: " + echild.getField("Mobile");
		    		String ema = echild.getField("Email").equals("") ? "" : echild.getField("Email");
		    		String loya = echild.getField("LoyaltyId").equals("") ? "" : " Loyalty Id: " + echild.getField("LoyaltyId");
		    		
		    		temp.put("Text", nm);
		    		// The newline after the phone part is added only if phone or mobile is
		    		// non-empty. An empty phone with a mobile M gives " Mobile: M" followed by a
		    		// newline; with both empty, the title runs straight into the email.
		    		temp.put("Detail", tit + ph + mob + (ph.length() + mob.length() == 0 ? "" : "\n") + ema + loya);
		    		contacts.add(temp);
		    	}
				
			    SimpleAdapter ada = new SimpleAdapter(SelectionListViewActivity.this, contacts, 
			    		R.layout.address_row, 
			    		new String[] {"Text", "Detail"}, 
			            new int[] {R.id.TextViewSelection, R.id.TextViewSelectionDetail});
			    
			    SelectionListViewActivity.this.setListAdapter(ada);
			}
			else
			{
				Utility.showAlert(SelectionListViewActivity.this, "There are no contacts for this customer");
			}
		}
		else
		{
			Utility.showAlert(SelectionListViewActivity.this, "Error: " + response.getResponseType().toString() + " " + response.getResponseMessage());
		}
	}
}

/**
 * Builds one row per store with name, store number and net sales. The Store value is shown beside
 * the Store: label and is also what the row click forwards. AmountAdapter also receives
 * serviceType.
 */
private class handleAllStoresSales implements SoapTaskCompleteListener
{
	@Override
	public void onTaskComplete(WebServiceResponse response) 
	{
		progress.dismiss();
		
		if (response.getResponseType() == WebServiceResponse.ResponseType.Success)
		{
			WebServiceResponseData data = response.getData();
			ArrayList<HashMap<String, String>> sales = new ArrayList<HashMap<String, String>>();
			
			for (WebServiceResponseData echild : data.getChildren())
			{
	    		HashMap<String, String> temp = new HashMap<String, String>();
	    		temp.put("Name", echild.getField("StoreName"));
	    		temp.put("Store", echild.getField("StoreNumber"));
	    		temp.put("Amount", echild.getField("NetSales"));
	    		temp.put("Label", "Store:");
	    		sales.add(temp);
	    	}
			
			AmountAdapter aadapter = new AmountAdapter(SelectionListViewActivity.this, sales,
					R.layout.amount_row,
					new String[] {"Name", "Amount", "Store", "Label"}, 
		            new int[] {R.id.text1, R.id.text2, R.id.text3, R.id.text3lbl},
		            serviceType);
				    
			SelectionListViewActivity.this.setListAdapter(aadapter);
		}
		else
		{
			Utility.showAlert(SelectionListViewActivity.this, "Error: " + response.getResponseType().toString() + " " + response.getResponseMessage());
		}
	}
}

/**
 * Reads fields straight off the response rather than from its children and lays them out as six
 * label/value rows in a fixed order. It also shows and wires up the dismiss button and records the
 * control number before item is reused.
 */
private class handleAlertDetail implements SoapTaskCompleteListener
{
	/**
	 * Builds one detail row: Desc is the label and Value is the text.
	 */
	private HashMap<String, String> CreateData(String mess, String val)
	{
		HashMap<String, String> temp = new HashMap<String, String>();
		temp.put("Desc", mess);
		temp.put("Value", val);
		return temp;
	}
	
	@Override
	public void onTaskComplete(WebServiceResponse response) 
	{
		progress.dismiss();
		if (response.getResponseType() == WebServiceResponse.ResponseType.Success)
		{
			ArrayList<HashMap<String, String>> alertData = new ArrayList<HashMap<String, String>>();
			
    		alertData.add(CreateData("Time", response.getField("AlertTime")));
    		alertData.add(CreateData("Message", response.getField("AlertMessage")));
    		alertData.add(CreateData("Note", response.getField("Note")));
    		alertData.add(CreateData("SKU", response.getField("ItemNumber")));
    		
    		((TextView) findViewById(R.id.ButtonDismiss)).setVisibility(View.VISIBLE);
    		((TextView) findViewById(R.id.ButtonDismiss)).setOnClickListener(SelectionListViewActivity.this);
    		// Must run before item is overwritten below, because item still holds the alert id
    		// from onCreate at this point.
    		controlNumber = item;
    		
    		// With no item number there is nothing for Item Info to open, so its button is hidden.
    		// Otherwise item and store now point at the alert's item for onClick.
    		if (response.getField("ItemNumber").equals(""))
    		{
    			dateButton.setVisibility(View.GONE);
    		}
    		else
    		{
    			item = response.getField("ItemNumber");
    			store = response.getField("StoreNumber");
    		}
    		
    		alertData.add(CreateData("Department", response.getField("DepartmentNumber")));
    		alertData.add(CreateData("Description", response.getField("ItemDescription")));
			
		    DisclosureAdapter ada = new DisclosureAdapter(SelectionListViewActivity.this, alertData, 
					R.layout.detail_row, 
					new String[] {"Desc", "Value"}, 
		            new int[] {R.id.TextViewDesc, R.id.TextViewValue});
		    
		    SelectionListViewActivity.this.setListAdapter(ada);
		}
		else
		{
			Utility.showAlert(SelectionListViewActivity.this, "Error: " + response.getResponseType().toString() + " " + response.getResponseMessage());
		}
	}
}

/**
 * On success it shows a message and finishes, returning to the screen that started this one. On
 * failure the screen stays open with the dismiss button still available.
 */
private class handleRemoveAlert implements SoapTaskCompleteListener
{
	@Override
	public void onTaskComplete(WebServiceResponse response) 
	{
		progress.dismiss();

		if (response.getResponseType() == WebServiceResponse.ResponseType.Success)
		{
			Utility.showAlert(SelectionListViewActivity.this, "Alert dismissed.");
			SelectionListViewActivity.this.finish();
		}
		else
		{
			Utility.showAlert(SelectionListViewActivity.this, "Error: " + response.getResponseType().toString() + " " + response.getResponseMessage());
		}
	}
}

/**
 * Builds one row per store, with each quantity passed through Utility.DecimalToInt. Store is kept
 * in each row but not bound to a view, because the row click reads it.
 */
private class handleQuantities implements SoapTaskCompleteListener
{
	@Override
	public void onTaskComplete(WebServiceResponse response) 
	{
		progress.dismiss();
		
		if (response.getResponseType() == WebServiceResponse.ResponseType.Success)
		{
			WebServiceResponseData data = response.getData();
			ArrayList<HashMap<String, String>> qtys = new ArrayList<HashMap<String, String>>();
			
			for (WebServiceResponseData echild : data.getChildren())
			{
	    		HashMap<String, String> temp = new HashMap<String, String>();
	    		
	    		temp.put("Store", echild.getField("StoreNumber"));
	    		temp.put("Desc", echild.getField("StoreName"));
	    		temp.put("QOH", Utility.DecimalToInt(echild.getField("OnHand")));
	    		temp.put("QOO", Utility.DecimalToInt(echild.getField("OnOrder")));
	    		temp.put("CQ",  Utility.DecimalToInt(echild.getField("Committed")));
	    		temp.put("QA",  Utility.DecimalToInt(echild.getField("Available")));
	    		qtys.add(temp);
	    	}
			
		    DisclosureAdapter ada = new DisclosureAdapter(SelectionListViewActivity.this, qtys, 
					R.layout.qty_row, 
					new String[] {"Desc", "QOH",  "QOO",  "CQ",    "QA"   }, 
		            new int[]   {R.id.textstore, R.id.textqoh, R.id.textqoo, R.id.textcq, R.id.textqa});
		    
		    SelectionListViewActivity.this.setListAdapter(ada);
		}
		else
		{
			Utility.showAlert(SelectionListViewActivity.this, "Error: " + response.getResponseType().toString() + " " + response.getResponseMessage());
		}
	}
}

/**
 * Serves all four sales-by levels and picks field names and labels by serviceType. Store rows read
 * Sales, while company, department and class rows read NetSales, and only company rows get an
 * empty Number and Label.
 */
private class handleSalesByStore implements SoapTaskCompleteListener
{
	@Override
	public void onTaskComplete(WebServiceResponse response) 
	{
		progress.dismiss();
		
		if (response.getResponseType() == WebServiceResponse.ResponseType.Success)
		{
			WebServiceResponseData data = response.getData();
			
			ArrayList<HashMap<String, String>> stores = new ArrayList<HashMap<String, String>>();
			for (WebServiceResponseData echild : data.getChildren())
			{
	    		HashMap<String, String> temp = new HashMap<String, String>();
	    		
	    		if (serviceType == ServiceType.SalesCompany)
	    		{
	    			temp.put("Name", echild.getField("Name"));
	    			temp.put("Number", "");
	    			temp.put("Amount", echild.getField("NetSales"));
	    			temp.put("Label", "");
	    		}
	    		else if (serviceType == ServiceType.SalesStore)
	    		{
	    			temp.put("Name", echild.getField("Name"));
	    			temp.put("Number", echild.getField("Number"));
	    			temp.put("Amount", echild.getField("Sales"));
	    			temp.put("Label", "Store:");
	    		}
	    		else if (serviceType == ServiceType.SalesDepartment)
	    		{
	    			temp.put("Name", echild.getField("Name"));
	    			temp.put("Number", echild.getField("Number"));
	    			temp.put("Amount", echild.getField("NetSales"));
	    			
	    			if (Utility.GetPlatformType(SelectionListViewActivity.this) == Utility.PlatformType.Catalyst)
	    				temp.put("Label", "Dept:");
	    			else
	    				temp.put("Label", "Grp:");
	    		}
	    		else if (serviceType == ServiceType.SalesClass)
	    		{
	    			temp.put("Name", echild.getField("Name"));
	    			temp.put("Number", echild.getField("Number"));
	    			temp.put("Amount", echild.getField("NetSales"));

	    			if (Utility.GetPlatformType(SelectionListViewActivity.this) == Utility.PlatformType.Catalyst)
	    				temp.put("Label", "Class:");
	    			else
	    				temp.put("Label", "Sect:");
	    		}
	    		
	    		stores.add(temp);
	    	}
			
			AmountAdapter aadapter = new AmountAdapter(SelectionListViewActivity.this, stores,
					R.layout.amount_row,
					new String[] {"Name", "Amount", "Number", "Label"}, 
		            new int[] {R.id.text1, R.id.text2, R.id.text3, R.id.text3lbl},
		            serviceType);
				    
			SelectionListViewActivity.this.setListAdapter(aadapter);
			
			// Checked after the adapter is set, so a date with no data first replaces the previous
			// date's rows and then shows the message.
			if (stores.size() == 0)
		    	Utility.showAlert(SelectionListViewActivity.this, "No data for the requested time period");
		}
		else
		{
			Utility.showAlert(SelectionListViewActivity.this, "Error: " + response.getResponseType().toString() + " " + response.getResponseMessage());
		}
	}
}
}
