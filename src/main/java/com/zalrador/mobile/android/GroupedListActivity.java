/*
 * Shows a two-level list of label and value rows for a customer, an item or a pending override,
 * with the mode taken from the "Mode" intent extra. onCreate picks a layout and builds request
 * parameters that start with the session token. It then starts a SoapTask whose listener is one of
 * the inner handler classes. Each handler dismisses the shared progress dialog, fills groups and
 * children through addChild, and installs a MyExpandableListAdapter with every group expanded.
 * Item quantity mode chains two calls, keeping the first response in detailData. Override mode
 * builds the list directly from a passed string list, then approves or denies it through
 * submitApproval, optionally behind a masked authorization code dialog.
 */
package com.zalrador.mobile.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupedListActivity extends Activity implements View.OnClickListener {
	
	/** Members */
	ExpandableListAdapter adapter;
	/**
	 * The list view found in onCreate. Each handler replaces its adapter, and onClick and
	 * submitApproval read rows back from it by flat position.
	 */
	ExpandableListView expandableListView;
	TextView title;
	/**
	 * Holds the item details response from the first of the two chained calls in item quantity
	 * mode. handleQuantity reads the price, cost and date fields from it after the second call
	 * completes.
	 */
	WebServiceResponse detailData;
	/**
	 * The single progress dialog shared by all requests. onCreate and submitApproval show it, and
	 * the completion handlers dismiss it.
	 */
	ProgressDialog progress;
	/**
	 * The "Mode" extra. onCreate compares it with ItemQuantity, ItemSales, ItemPrice, Customer,
	 * Override, CustomerSales and CustomerCredit, and handleQuantity checks it again before
	 * building rows.
	 */
	public String mode;
	/**
	 * Holds the item number in the item modes and the customer number in the customer modes. The
	 * button handlers pass it on to the next screen.
	 */
	String item;
	String name;
	/**
	 * Holds the store number in the item modes and the job number in the customer modes. It stays
	 * null when the extra is absent, and handleItems and the button handlers branch on that null.
	 */
	String store;
    /**
     * Dialog id shared by showDialog, onCreateDialog and removeDialog for the authorization code
     * prompt.
     */
    private static final int DIALOG_AUTHCODE_ENTRY = 1;
    /**
     * These are set only by the non-Catalyst override branch. An empty auth_code means approval
     * needs no code prompt, and auth_type "F" adds store and time text to the prompt.
     */
    private String auth_datetime, auth_code, auth_type;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// The intent must carry extras with a Mode string, because b and mode are dereferenced
		// without checks. Android also requires that requestWindowFeature below runs before
		// setContentView, and that setFeatureDrawableResource runs after it.
		super.onCreate(savedInstanceState);
		
		// Get the passed in bundle data
		Bundle b = getIntent().getExtras();
		
		// Get the list mode
		mode = b.getString("Mode"); 
	
		// Set the return icon
		this.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		
		// Set the content view from the xml file
		if (mode.equals("Customer"))
		{
			// Customer and Override modes each have their own layout, which holds buttons such as
			// ButtonJobs and ButtonDeny. Every other mode, including the customer sales and credit
			// views, shares the default layout.
			setContentView(R.layout.expandablegrouplistc);
		}
		else
		if (mode.equals("Override"))
		{
			setContentView(R.layout.expandablegrouplisto);
		}
		else
		{
			setContentView(R.layout.expandablegrouplist);
		}
		
		// Set the return icon
		this.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
		
		// Save references to controls
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
		// The subtitle starts empty. Later a handler, the Title extra or the Override branch fills
		// it, and some buttons pass its text on to the next screen.
		title = (TextView) findViewById(R.id.subTitle);
		
		// Default the display title
		title.setText("");		
		
		// Show a progress dialog
		progress = ProgressDialog.show(this, null, "Loading data.", true);
		
		// Set the parameters for the web service call
		HashMap<String, String> params = new HashMap<String,String>();
		// Every request carries the token from Utility.getToken. Each mode branch below then adds
		// its own keys to the same map.
		params.put("AuthenticationID", Utility.getToken());
		
		// Names the service operation passed to SoapTask.execute. Each mode branch below
		// overwrites it.
		String tag = "";
		
		// Item quantity mode first requests item details, then handleItems requests quantities
		// with the same item and store.
		if (mode.equals("ItemQuantity")) // Show the item quantity list
		{
			
			// Get the item number
			item = b.getString("Item");
			// The item number is also kept in the item field, because handleItems needs it for the
			// second request and the buttons pass it on.
			params.put("ItemNumber", item);
			
			// With a Store extra the screen covers one store. Setting store to a non-null value
			// here also makes handleItems request ItemQuantitiesForStore instead of company
			// totals.
			if (b.containsKey("Store")) //Show the quantity
			{
				// Hide 'All Stores' button
				Button btnAllStores = (Button) findViewById(R.id.ButtonAllStores);
				btnAllStores.setVisibility(View.GONE);
				
				//Get the store number to hold the item details
				store = b.getString("Store");
				params.put("StoreNumber", store);
				tag = "ItemDetailsForStore";
				
				// Relabel the sales button
				Button btnSales = (Button) findViewById(R.id.ButtonSales);
				// In single-store view the Sales button opens sales for the same store, because
				// the ButtonSales handler passes store along.
				btnSales.setText("Sales");
			}
			else
			{
				// If the multi-store parameter is off hide the
				// All Stores button
				if (!Utility.isMultiStore())
				{
					// Without multi-store support the All Stores button is hidden even when no
					// store was given.
					Button btnAllStores = (Button) findViewById(R.id.ButtonAllStores);
					btnAllStores.setVisibility(View.GONE);
				}
				// With no Store extra, details come from the default store while handleItems later
				// asks for company-wide quantities.
				tag = "ItemDetailsForDefaultStore";
			}
				
			// Create the soap task
			SoapTask service = new SoapTask("Inventory", new handleItems() , params);
			// Starts the first of the two chained calls. The progress dialog stays open until
			// handleQuantity or the failure branch of handleItems dismisses it.
			service.execute(new String[]{tag});
	
		}
		else
		
		if (mode.equals("ItemSales")) // Show the sales list
		{			
			// Hide the grouped table layout
			LinearLayout l = (LinearLayout) findViewById(R.id.TableLayoutGrouped);
			// Sales mode hides the TableLayoutGrouped container and shows only the list.
			l.setVisibility(View.GONE);
						
			// Get the item number
			item = b.getString("Item");
			// The item number is sent and also kept in the item field, because handleSales uses it
			// in the title.
			params.put("ItemNumber", item);
			
			// A Store extra narrows sales to that store. Without it the company-wide operation is
			// used and store stays null.
			if (b.containsKey("Store"))
			{
				// Hide 'All Stores' button
				Button btnAllStores = (Button) findViewById(R.id.ButtonAllStores);
				btnAllStores.setVisibility(View.GONE);

				//Get the store number to hold the item details
				store = b.getString("Store");
				params.put("StoreNumber", store);
				tag = "ItemSalesForStore";
			}	
			else
			{	// Default is for all companies
				tag = "ItemSalesForCompany";
			}
			
			// Get the optional item name
			if (b.containsKey("Name"))
			{
				// handleSales builds the title from item and name, and the Sales and All Stores
				// buttons pass name on.
				name = b.getString("Name");
			}
			
			// Create the soap task
			SoapTask service = new SoapTask("Inventory", new handleSales() , params);
			service.execute(new String[]{tag});
		}
		else
		
		if (mode.equals("ItemPrice")) // Show the price list
		{
			// Hide 'Sales' button since price will just be for
			//the default store
			Button btnSales = (Button) findViewById(R.id.ButtonSales);
			// Price mode covers only the default store, so the Sales button is hidden.
			btnSales.setVisibility(View.GONE);
			
			// Get the item number
			item = b.getString("Item");
			params.put("ItemNumber", item);
			
			// Price for the default store
			tag = "ItemPriceForDefaultStore";
			
			// Get the optional item name
			if (b.containsKey("Name"))
			{
				// name is kept here only so buttons can pass it on, because handlePrice titles the
				// screen from the response's ItemDescription.
				name = b.getString("Name");
			}
			
			// Create the soap task
			SoapTask service = new SoapTask("Inventory", new handlePrice() , params);
			// handlePrice fills a single group named after the response's StoreName.
			service.execute(new String[]{tag});
		}
		else
		
		if (mode.equals("Customer")) // Show the customer details list
		{
			// Get the customer number
			item = b.getString("Customer");
			// In customer modes the customer number goes into the item field, which the Jobs,
			// Contacts, Credit and Sales buttons read.
			params.put("CustomerNumber", item);

			
			// A Job extra hides the Jobs button and stores the job number in the store field.
			// Without it the request sends JobNumber "0", which is also the default the buttons
			// pass on.
			if (b.containsKey("Job"))
			{
				// Hide 'Jobs' button
				Button btnJobs = (Button) findViewById(R.id.ButtonJobs);
				btnJobs.setVisibility(View.GONE);

				//Get the job number if given
				store = b.getString("Job");
				params.put("JobNumber", store);
			}
			else
			{
				params.put("JobNumber", "0");
			}
			
			// The customer details reply goes to handleCust, which adds a Job# row only when the
			// returned job is neither empty nor "0".
			tag = "CustomerDetailsS";
	
			// Create the customer soap task
			SoapTask service = new SoapTask("Customer", new handleCust(), params);
			service.execute(new String[]{tag});
		}
		else
		if (mode.equals("Override"))
		{			
			// Override mode makes no service call, so the dialog opened above is closed at once.
			progress.dismiss();
			
			// The flat "Data" list is read strictly by position, so the sender must keep this
			// field order. Both platform branches read up to index 33, so the list needs at least
			// 34 entries.
			ArrayList<String> data = b.getStringArrayList("Data");
			ArrayList<String> groups = new ArrayList<String>();
			ArrayList<ArrayList<ArrayList<String>>> children
					= new ArrayList<ArrayList<ArrayList<String>>>();
			
			title.setText("Override");
		
			// Catalyst data shows every field in a fixed order. The other platform hides some
			// empty fields and adds a Consolidated group.
			if (Utility.GetPlatformType(this) == Utility.PlatformType.Catalyst)
			{
				int i = 0;
							
				// Add transaction details
				groups.add("Transaction");
				// Each group needs its own child list before addChild can write rows into it, and
				// group 0 here must match groups index 0.
				children.add(new ArrayList<ArrayList<String>>());
				
				// The rows here use literal row numbers 0 to 7, which must stay consecutive
				// because addChild appends. Data index 4 is skipped, so Job# reads index 5 and
				// Amount reads index 8.
				this.addChild(children, 0, 0, "Approval Code", data.get(i++));
				this.addChild(children, 0, 1, "Store", data.get(i++));
				this.addChild(children, 0, 2, "Reason", data.get(i++));
				
				this.addChild(children, 0, 3, "Customer#", data.get(i++));

				// Skip the Job C Name field
				i++;
				
				this.addChild(children, 0, 4, "Job#", data.get(i++));
				this.addChild(children, 0, 5, "Transaction#", data.get(i++));
				this.addChild(children, 0, 6, "Name", data.get(i++));
				// Money fields pass through Utility.DecimalToString with 2 decimals, while codes,
				// names and the monthly activity fields are shown as received.
				this.addChild(children, 0, 7, "Amount", Utility.DecimalToString(data.get(i++), 2));
				
				
				// Add account details
				groups.add("Account");
				children.add(new ArrayList<ArrayList<String>>());
							
				// The Account group restarts at row 0 and reads indexes 9 through 33 in order.
				// That leaves i at 34 after Dec Activity.
				this.addChild(children, 1, 0, "Auth. Charge", data.get(i++));
				this.addChild(children, 1, 1, "Phone", data.get(i++));
				this.addChild(children, 1, 2, "Account Balance", Utility.DecimalToString(data.get(i++), 2));
				this.addChild(children, 1, 3, "Credit Limit", Utility.DecimalToString(data.get(i++), 2));
				this.addChild(children, 1, 4, "Credit Type", data.get(i++));
				this.addChild(children, 1, 5, "Credit Message", data.get(i++));
				
				this.addChild(children, 1, 6, "Stmt. Balance", Utility.DecimalToString(data.get(i++), 2));
				this.addChild(children, 1, 7, "Future Balance", Utility.DecimalToString(data.get(i++), 2));
				this.addChild(children, 1, 8, "Current Balance", Utility.DecimalToString(data.get(i++), 2));
				this.addChild(children, 1, 9, "1-30 Balance", Utility.DecimalToString(data.get(i++), 2));
				this.addChild(children, 1, 10, "31-60 Balance", Utility.DecimalToString(data.get(i++), 2));
				this.addChild(children, 1, 11, "61-90 Balance", Utility.DecimalToString(data.get(i++), 2));
				this.addChild(children, 1, 12, "Over 90 Balance", Utility.DecimalToString(data.get(i++), 2));
				this.addChild(children, 1, 13, "Jan Activity", data.get(i++));
				this.addChild(children, 1, 14, "Feb Activity", data.get(i++));
				this.addChild(children, 1, 15, "Mar Activity", data.get(i++));
				this.addChild(children, 1, 16, "Apr Activity", data.get(i++));
				this.addChild(children, 1, 17, "May Activity", data.get(i++));
				this.addChild(children, 1, 18, "Jun Activity", data.get(i++));
				this.addChild(children, 1, 19, "Jul Activity", data.get(i++));
				this.addChild(children, 1, 20, "Aug Activity", data.get(i++));
				this.addChild(children, 1, 21, "Sep Activity", data.get(i++));
				this.addChild(children, 1, 22, "Oct Activity", data.get(i++));
				this.addChild(children, 1, 23, "Nov Activity", data.get(i++));
				// The Catalyst branch never sets the auth fields, and the Catalyst path in onClick
				// never reads them.
				this.addChild(children, 1, 24, "Dec Activity", data.get(i++));
			}
			else
			{
				// Index into the data list and row within the current group
				int i = 0;
				// Rows are numbered with row++ because some rows are optional. Without it, a
				// skipped row would leave a gap that addChild cannot fill.
				int row = 0;
				
				Button btnDeny = (Button) findViewById(R.id.ButtonDeny);
				// Only the non-Catalyst override shows Deny. The Catalyst path in onClick submits
				// status true for either button.
				btnDeny.setVisibility(View.VISIBLE);
				
				
				// Add transaction details
				groups.add("Transaction");
				children.add(new ArrayList<ArrayList<String>>());
							
				this.addChild(children, 0, row++, "Approval ID", data.get(i++));
				this.addChild(children, 0, row++, "Store", data.get(i++));
				this.addChild(children, 0, row++, "Reason", data.get(i++));
				this.addChild(children, 0, row++, "Customer Code", data.get(i++));
				// Index 4 is never displayed, but i still steps past it so later reads stay
				// aligned.
				i++;
				
				// A non-empty index 5 marks a master account. It adds the Master Code row here and
				// the Consolidated group below, and the else branch keeps i in step when the row
				// is skipped.
				if (!data.get(5).equals(""))
				this.addChild(children, 0, row++, "Master Code", data.get(i++));
				else
				i++;
			
				// After this row and the next two, i is 9 whichever way index 5 went, because
				// every branch advances i by exactly one per field.
				this.addChild(children, 0, row++, "Transaction#", data.get(i++));
				this.addChild(children, 0, row++, "Name", data.get(i++));
				this.addChild(children, 0, row++, "Amount", Utility.DecimalToString(data.get(i++), 2));
			
				// Add account details
				groups.add("Account");
				children.add(new ArrayList<ArrayList<String>>());
				// Row numbering restarts for the Account group.
				row = 0;
				
				// Auth. Charge at index 9 and Phone at index 10 appear only when non-empty. Their
				// else branches still advance i.
				if (!data.get(9).equals(""))
				this.addChild(children, 1, row++, "Auth. Charge", data.get(i++));
				else
				i++;
				if (!data.get(10).equals(""))
				this.addChild(children, 1, row++, "Phone", data.get(i++));
				else
				i++;
				// Index 11 is skipped, so Credit Limit reads index 12.
				i++;
				this.addChild(children, 1, row++, "Credit Limit", Utility.DecimalToString(data.get(i++), 2));
				this.addChild(children, 1, row++, "Credit Type", data.get(i++));
				this.addChild(children, 1, row++, "Credit Message", data.get(i++));
				this.addChild(children, 1, row++, "Stmt. Balance", Utility.DecimalToString(data.get(i++), 2));
				// Index 16 is skipped between Stmt. Balance at index 15 and Current Balance at
				// index 17.
				i++;
				this.addChild(children, 1, row++, "Current Balance", Utility.DecimalToString(data.get(i++), 2));
				this.addChild(children, 1, row++, "30 days", Utility.DecimalToString(data.get(i++), 2));
				this.addChild(children, 1, row++, "60 days", Utility.DecimalToString(data.get(i++), 2));
				this.addChild(children, 1, row++, "90 days", Utility.DecimalToString(data.get(i++), 2));
				this.addChild(children, 1, row++, "Over 90 days", Utility.DecimalToString(data.get(i++), 2));
				this.addChild(children, 1, row++, "Available Credit", Utility.DecimalToString(data.get(i++), 2));
				this.addChild(children, 1, row++, "Open Order Amt", Utility.DecimalToString(data.get(i++), 2));
				this.addChild(children, 1, row++, "Last Charge Date", data.get(i++));
				this.addChild(children, 1, row++, "Last Pay Date", data.get(i++));
				// Highest Balance reads index 26, so i is 27 after this row.
				this.addChild(children, 1, row++, "Highest Balance", Utility.DecimalToString(data.get(i++), 2));


				// Add consolidated details if a master account type
				if (!data.get(5).equals(""))
				{
				
					int c = 0;
				
					// Add consolidated details
					groups.add("Consolidated");
					children.add(new ArrayList<ArrayList<String>>());
								
					// The consolidated rows use their own counter c and group index 2, which
					// exists only because groups and children were just extended.
					this.addChild(children, 2, c++, "Current Balance", Utility.DecimalToString(data.get(i++), 2));
					this.addChild(children, 2, c++, "Open Order Amt", Utility.DecimalToString(data.get(i++), 2));
					this.addChild(children, 2, c++, "Available Credit", Utility.DecimalToString(data.get(i++), 2));
					this.addChild(children, 2, c++, "Credit Limit", Utility.DecimalToString(data.get(i++), 2));
					this.addChild(children, 2, c++, "Last Pay Date", data.get(i++));
				}
				
				// Set up the authorization code details
				// if present
				if (!data.get(33).equals(""))
				{
					// Save the authorization datetime value
					auth_datetime = data.get(32);
					
					// Parse the type and code data into their separate fields
					String t_parts[] = data.get(33).split(":");
					// split drops trailing empty parts, so "F:" yields one part and an empty code,
					// just like "F". "F:1234" yields type F and code 1234.
					auth_type = t_parts[0];
					if (t_parts.length >= 2)
					{
						auth_code = t_parts[1];
					}
					else
					{
						auth_code = "";
					}				
				}
				else
				{
					// Set to blank values to signify no authentication type 
					auth_datetime = "";
					// Blank values tell onClick to submit directly without the code dialog.
					auth_code = "";
					auth_type = "";
				}
				
			}
	
			// All groups are expanded, which fixes the flat positions that submitApproval and
			// onClick read. Position 0 is the Transaction header, and position 1 is its first row.
			adapter = new MyExpandableListAdapter(this, groups, children);
			expandableListView.setAdapter(adapter);
			
			int groupCount = adapter.getGroupCount();
			for (int i = 0; i < groupCount; i++)
			{
				expandableListView.expandGroup(i);
			}
		}
		else
		if (mode.equals("CustomerSales")) // Show the sales details list
		{			
			// Hide the grouped table layout
			LinearLayout l = (LinearLayout) findViewById(R.id.TableLayoutGrouped);
			l.setVisibility(View.GONE);
			
			// Get the customer number
			item = b.getString("Customer");
			params.put("CustomerNumber", item);

			if (b.containsKey("Job"))
			{
				//Get the job number if given
				store = b.getString("Job");
				params.put("JobNumber", store);
			}
			else
			{
				params.put("JobNumber", "0");
			}
			
			if (b.containsKey("Title"))
			{
				title.setText(b.getString("Title"));
			}
			
			tag = "CustomerSalesInformationS";
						
			// Create the soap task
			SoapTask service = new SoapTask("Customer", new handleCustSales() , params);
			service.execute(new String[]{tag});
		}	
		else
		if (mode.equals("CustomerCredit")) // Show the credit details list
		{			
			// Hide the grouped table layout
			LinearLayout l = (LinearLayout) findViewById(R.id.TableLayoutGrouped);
			l.setVisibility(View.GONE);
			
			// Get the customer number
			item = b.getString("Customer");
			params.put("CustomerNumber", item);

			if (b.containsKey("Job"))
			{
				//Get the job number if given
				store = b.getString("Job");
				params.put("JobNumber", store);
			}
			else
			{
				params.put("JobNumber", "0");
			}
			
			if (b.containsKey("Title"))
			{
				title.setText(b.getString("Title"));
			}
			
			tag = "CustomerCreditInformationS";
									
			// Create the soap task
			SoapTask service = new SoapTask("Customer", new handleCustCredit() , params);
			service.execute(new String[]{tag});
		}
	}
		
    /** Create the dialog window */
    @Override
    protected Dialog onCreateDialog(int id, final Bundle b) {
    	   	
        // Only DIALOG_AUTHCODE_ENTRY builds a dialog. Any other id falls through and returns null.
        AlertDialog alertDialog = null;
 
        // Android calls this once per id from showDialog(id, bundle) and caches the result, so the
        // handlers below remove it to get a fresh build with the next bundle.
        switch (id) {
        	
        	// Authorization code prompt
            case DIALOG_AUTHCODE_ENTRY:
            	
            	// Default the approval msg
            	final String approve_msg;
            	// The progress text comes from onClick's bundle and falls back to the approving
            	// wording when missing or empty.
            	if (b.containsKey("APPROVE_MSG") && !b.getString("APPROVE_MSG").equals(""))
            	{
            		approve_msg = b.getString("APPROVE_MSG");
            	}
            	else
            	{
            		approve_msg = "Approving transaction";
            	}
            	
            	// Is this an approval
            	final Boolean approve_status = b.getBoolean("APPROVE_STATUS");
            	
            	// Default the dialog message
            	final String dialog_msg;
            	// DIALOG_MSG is set only for auth type F. Otherwise it stays empty and no message
            	// line is shown.
            	if (b.containsKey("DIALOG_MSG") && !b.getString("DIALOG_MSG").equals(""))
            	{
            		dialog_msg = b.getString("DIALOG_MSG");
            	}
            	else
            	{
            		dialog_msg = "";
            	}
 	
                // Set an EditText view to get user input 
                final EditText input = new EditText(this);
                // The fixed id is set on the code field created in code.
                input.setId(1);
                
        		// Mask the entered code
        		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);        		
        		// The input type plus the transformation method hide the characters as they are
        		// typed.
        		input.setTransformationMethod(PasswordTransformationMethod.getInstance());        
            
        		// Create the dialog
            	AlertDialog.Builder myBuilder = new AlertDialog.Builder(this);
                myBuilder.setTitle("Authentication Code Required");
                // An icon resource of 0 leaves the dialog without an icon.
                myBuilder.setIcon(0);
                if (!dialog_msg.equals(""))
                {
                	myBuilder.setMessage(dialog_msg);
                }
                myBuilder.setView(input);
                // OK compares the entry with auth_code from onCreate and submits only on an exact
                // match. A wrong code shows an alert and does not retry. The dialog is removed on
                // both outcomes, so the next Approve or Deny press rebuilds it with its own
                // bundle.
                myBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
                { 
                	/** Dialog OnClick Monitor */
	    			public void onClick(DialogInterface dialog, int whichButton)
	    			{          		
	        			// Get the value entered into the code field
	        			String value = input.getText().toString();
	
	        			if (!value.equals(auth_code))
	        			{
	        				Utility.showAlert(GroupedListActivity.this, "Invalid Authorization Code");
	        			}
	        			else
	        			{
				
		        			// Call the approval function
		        			submitApproval(approve_msg, approve_status);
	        			}
	        			
	        			// Remove the dialog
	        			removeDialog(DIALOG_AUTHCODE_ENTRY);
	    			}
	    			
	    		}); 
                
                // Cancel only removes the dialog, so nothing is submitted and the cached dialog is
                // not reused.
                myBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
                { 
	    			public void onClick(DialogInterface dialog, int whichButton)
	    			{
	    				// Remove the dialog
	    				removeDialog(DIALOG_AUTHCODE_ENTRY);
	    			}
	    			
	    		}); 
                
                alertDialog = myBuilder.create();
                break;
                
            default:
        	
        }
 
        // Holds the built dialog for the authorization id, and null for any other id.
        return alertDialog;
 
      
    }    

	/**
	 * Add a child to a group list
	 *
	 */
	private void addChild(ArrayList<ArrayList<ArrayList<String>>> children, int group, int row, String desc, String val)
	{
		// Appends a new [label, value] row and then writes through index row. row must equal the
		// group's size before the call. A smaller row would put the label and value into an
		// earlier row and leave the new one empty, and a larger row throws
		// IndexOutOfBoundsException.
		children.get(group).add(new ArrayList<String>());
		children.get(group).get(row).add(desc);
		children.get(group).get(row).add(val);
	}
	
	
	/** OnClick event handler */
	public void onClick(View v) 
	{
		// Approve and Deny go through submitApproval. The other buttons open
		// SelectionListViewActivity or a new instance of this activity with extras built from
		// item, name, store and title.
		switch(v.getId())
		{
		
			// Handle the approve and deny button presses
			case R.id.ButtonApprove:
			// Approve and Deny share one path and differ only in message and status on
			// non-Catalyst platforms.
			case R.id.ButtonDeny:
				
				// Run the approval based on the platform
				if (Utility.GetPlatformType(this) == Utility.PlatformType.Catalyst)
				{
					// On Catalyst both buttons submit status true with the approving text, with no
					// code prompt.
					this.submitApproval("Approving transaction", true);
				}
				else
				{
					// Default the approval msg
					String approval_msg;
					boolean approve_status;
					
					// Set the message and approval status based on
					// which button was pressed
					if (v.getId() == R.id.ButtonDeny)
					{
						approval_msg = "Denying transaction";
						approve_status = false;
					}
					else
					{
						approval_msg = "Approving transaction";
						approve_status = true;
					}
										
					// Check if this needs authentication
					if (!auth_code.equals(""))
					{
		            	// Make sure to save off the values that define the authentication
						// prompt for the callback which is the dialog monitor onClick event
						Bundle b = new Bundle();
						b.putString("APPROVE_MSG", approval_msg);
						b.putBoolean("APPROVE_STATUS", approve_status);

						// For auth type F show the store and the
						// authorization time in the dialog
						if (auth_type.equals("F"))
						{
							// Get the data associated with the location
							ArrayList<String> location_info = (ArrayList<String>) expandableListView.getItemAtPosition(2);
							b.putString("DIALOG_MSG", location_info.get(1) + " - " + auth_datetime); 
						}
										
						// showDialog passes b to onCreateDialog, where the OK handler later calls
						// submitApproval with the saved message and status.
						showDialog(DIALOG_AUTHCODE_ENTRY, b);
					}
					else
					{
						this.submitApproval(approval_msg, approve_status);
					}
				}
				
				break;
			
			case R.id.ButtonAllStores:
				
				// Show the item for all stores
				Intent aivIntent = new Intent(this, SelectionListViewActivity.class);

				Bundle ab = new Bundle();

				// The list type travels as the enum ordinal, so SelectionListViewActivity must map
				// it back with the same ServiceType order.
				ab.putInt("Type", ServiceType.InventoryAllStores.ordinal());
				ab.putString("Item", item);
				ab.putString("Name", name);
				// Title is stored with putSerializable, which a String satisfies. A receiver
				// reading it with getString gets the same value.
				ab.putSerializable("Title", title.getText().toString());

				aivIntent.putExtras(ab);
				startActivity(aivIntent);
				
				break;
				
			case R.id.ButtonSales:
				
				// Show the item sales
				Intent ivIntent = new Intent(this, GroupedListActivity.class);

				Bundle b = new Bundle();

				b.putString("Mode", "ItemSales");
				b.putString("Item", item);
				b.putString("Name", name);
				
				// Determine whether to pass the store
				if (store != null)
				{
					b.putString("Store", store);
				}

				ivIntent.putExtras(b);
				startActivity(ivIntent);
				
				break;
				
			case R.id.ButtonJobs:
				
				// Show the customer jobs
				Intent cjIntent = new Intent(this, SelectionListViewActivity.class);

				Bundle cb_jobs = new Bundle();

				// Lists the current customer's jobs, titled with the customer number.
				cb_jobs.putInt("Type", ServiceType.CustomerJob.ordinal());
				cb_jobs.putString("Title",  item + " Jobs:");
				cb_jobs.putString("Customer", item);

				cjIntent.putExtras(cb_jobs);
				startActivity(cjIntent);
				
				break;
				
			case R.id.ButtonContacts:
				
				// Show the customer contacts
				Intent ccIntent = new Intent(this, SelectionListViewActivity.class);

				Bundle cb_contacts = new Bundle();

				cb_contacts.putInt("Type", ServiceType.CustomerContact.ordinal());
				cb_contacts.putString("Title", item + " Contacts:");
				cb_contacts.putString("Customer", item);
				// Job "0" stands for no job, matching the default onCreate sends.
				cb_contacts.putString("Job", store == null ? "0" : store);
				

				ccIntent.putExtras(cb_contacts);
				startActivity(ccIntent);
				
				break;
				
			case R.id.ButtonCredit:
				
				// Show the customer credit details
				Intent crIntent = new Intent(this, GroupedListActivity.class);

				Bundle b_credit = new Bundle();

				// The new instance gets the current subtitle as its Title extra and shows it in
				// CustomerCredit mode.
				b_credit.putString("Mode", "CustomerCredit");
				b_credit.putString("Title", title.getText().toString());
				b_credit.putString("Customer", item);
				b_credit.putString("Job", store == null ? "0" : store);

				crIntent.putExtras(b_credit);
				startActivity(crIntent);
				
				break;
				
			case R.id.ButtonSalesC:
				
				// Show the customer sales details
				Intent srIntent = new Intent(this, GroupedListActivity.class);

				Bundle b_csales = new Bundle();

				// Same extras as the credit button, but CustomerSales mode, which handleCustSales
				// fills.
				b_csales.putString("Mode", "CustomerSales");
				b_csales.putString("Title", title.getText().toString());
				b_csales.putString("Customer", item);
				b_csales.putString("Job", store == null ? "0" : store);

				srIntent.putExtras(b_csales);
				startActivity(srIntent);
			
				break;
		}
	}
	
	/**
	 * Submit the approval request
	 *
	 */
	private void submitApproval(String progressText, Boolean approve_status)
	{
			// Get the group list terminal and store data
			ArrayList<String> term_info = (ArrayList<String>) expandableListView.getItemAtPosition(1);
			// The flat positions count the expanded Transaction group: 1, 2, 4 and 5 are its
			// first, second, fourth and fifth rows. In the non-Catalyst layout the fifth row is
			// Master Code when data index 5 was non-empty and Transaction# otherwise.
			ArrayList<String> location_info = (ArrayList<String>) expandableListView.getItemAtPosition(2);
			ArrayList<String> customer_info = (ArrayList<String>) expandableListView.getItemAtPosition(4);
			ArrayList<String> job_info = (ArrayList<String>) expandableListView.getItemAtPosition(5);
			
			// Show a progress dialog
			progress = ProgressDialog.show(this, null, progressText, true);
			
			// Set the data to pass to the web service call
			HashMap<String, String> params = new HashMap<String,String>();
			params.put("AuthenticationID", Utility.getToken());
			// Each row is [label, value], so get(1) sends the displayed value text.
			params.put("CustomerNumber", customer_info.get(1));
			params.put("JobNumber", job_info.get(1));
			params.put("Store", location_info.get(1));
			params.put("Terminal", term_info.get(1));
			// Boolean.toString sends "true" or "false" as the approve flag.
			params.put("Approve", approve_status.toString());
			
			// Call the service request
			SoapTask service = new SoapTask("User", new handleApprove() , params);
        	// handleApprove receives the result and closes the activity only after a successful
        	// reply.
        	service.execute(new String[]{"OverrideTransactionS"});
        	
	}
	
	/** Parent/Child List Adapter class */
	public class MyExpandableListAdapter extends BaseExpandableListAdapter  
	{

	    /**
	     * The adapter reads the lists handed to it without copying them, so later changes to those
	     * lists would change what it shows.
	     */
	    private Context context;
	    private ArrayList<String> groups;
	    private ArrayList<ArrayList<ArrayList<String>>> children;

	    /** Constructor */
	    public MyExpandableListAdapter(Context context, ArrayList<String> groups, ArrayList<ArrayList<ArrayList<String>>> children)
	    {
	        this.context = context;
	        this.groups = groups;
	        this.children = children;
	    }

		/**
		 * Every row is reported as enabled, matching isChildSelectable below.
		 */
		public boolean areAllItemsEnabled()
		{
			return true;
		}

	    /** Get the child object by group and row */
	    public ArrayList<String> getChild(int groupPosition, int childPosition) 
	    {
	        // Returns the [label, value] list that addChild built for this row.
	        return children.get(groupPosition).get(childPosition);
	    }

	    /** Get the child id */
	    public long getChildId(int groupPosition, int childPosition) 
	    {
	        // Ids are positions, so child ids repeat across groups and are unique only within one
	        // group.
	        return childPosition;
	    }

	    /** Fill the child view */
	    public View getChildView(int groupPosition, final int childPosition,
	            boolean isLastChild, View convertView, ViewGroup parent)
	    {
	        
	 	   	// Index 0 is the label shown in TextViewChild01 and index 1 is the value shown in
	 	   	// TextViewChild02.
	 	   	String text = getChild(groupPosition, childPosition).get(0);
			String child = getChild(groupPosition, childPosition).get(1);

		   // A recycled convertView is refilled. A new one is inflated from groupchild only when
		   // none is supplied.
		   if (convertView == null) 
		   {
			    LayoutInflater infalInflater = (LayoutInflater) context
			          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    convertView = infalInflater.inflate(R.layout.groupchild, null);
		   }
		    
		   TextView childtxt = (TextView) convertView.findViewById(R.id.TextViewChild01);    	
	       childtxt.setText(text);
	         	  
		   TextView childtxt1 = (TextView) convertView.findViewById(R.id.TextViewChild02);	
	       childtxt1.setText(child);
	       
	       // The background comes from the row's position inside its group, so the colour pattern
	       // restarts in each group.
	       convertView.setBackgroundColor(Utility.rowColor(childPosition));

	        return convertView;
	    }

	    /** Get a count of the child elements */
	    public int getChildrenCount(int groupPosition) 
	    {
	        // Child counts come straight from each group's list, so the groups and children lists
	        // must have the same length.
	        return children.get(groupPosition).size();    
	    }

	    /** Get the group object */
	    public String getGroup(int groupPosition) 
	    {
	        // Group objects are the plain header strings.
	        return groups.get(groupPosition);
	    }

	    /** Get a count of the groups */
	    public int getGroupCount() 
	    {
	        // Each handler's expand loop uses this count.
	        return groups.size();
	    }

	    /** Get the id of the group item */
	    public long getGroupId(int groupPosition) 
	    {
	        // Group ids are positions, so they stay stable only while the lists are not reordered.
	        return groupPosition;
	    }

	    /** Fill the group view */
	    public View getGroupView(int groupPosition, boolean isExpanded,
	            View convertView, ViewGroup parent) 
	    {           
	        // The group header shows the name string added with groups.add.
	        String group = getGroup(groupPosition);

		   if (convertView == null) 
		   {
			    LayoutInflater infalInflater = (LayoutInflater) context
			          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    // The groupparent layout is inflated only when no view is available to recycle.
			    convertView = infalInflater.inflate(R.layout.groupparent, null);
		   }
		    
		   TextView grouptxt = (TextView) convertView.findViewById(R.id.TextViewGroup);
	       grouptxt.setText(group);

	        return convertView;
	    }

	    /** Ids are stable */
	    public boolean hasStableIds() 
	    {
	        // Ids come from positions, which never change for a given adapter instance because
	        // each reload creates a new adapter.
	        return true;
	    }

	    /** All children are selectable */
	    public boolean isChildSelectable(int arg0, int arg1) 
	    {
	        // Every child row reports itself selectable.
	        return true;
	    }
	}
		
     /**
      * Override approval service task
      *
      */     
     private class handleApprove implements SoapTaskCompleteListener
     {
 		// This function is called when the asynchronous call is completed
 		public void onTaskComplete(WebServiceResponse response)
 		{
 			// The dialog shown by submitApproval is closed first on every outcome.
 			progress.dismiss();
 			
 			// Create the listener
 			DialogInterface.OnClickListener listen =
 				new DialogInterface.OnClickListener()
 			{
 				// finish runs only when the success alert's button is pressed.
 				public void onClick(DialogInterface dialog, int which)
 				{
 					finish();
 				}
 			};

 			// Success shows a confirmation that closes the activity. An internal error and any
 			// other type each show an alert and leave the screen open for another try.
 			if(response.getResponseType() == WebServiceResponse.ResponseType.Success)
 			{
 				Utility.showAlertBase(GroupedListActivity.this, "Request Complete", listen);
 			}
 			else
 			if(response.getResponseType() == WebServiceResponse.ResponseType.InternalError)
 			{
 				// Internal errors show the server's message under a Request Failed heading.
 				Utility.showAlert(GroupedListActivity.this, "Request Failed\n\n" + response.getResponseMessage()); 			}
 			else
 			{
 				// Other failures show the response type name followed by its message.
 				Utility.showAlert(GroupedListActivity.this, "Error: " + response.getResponseType().toString() + " " + response.getResponseMessage());
 			}

 		}
     }
     
     /**
      * Customer information service task
      *
      */     
     private class handleCust implements SoapTaskCompleteListener
     {
 		// This function is called when the asynchronous call is completed
 		public void onTaskComplete(WebServiceResponse response)
 		{
 			// A failed reply leaves the list empty and shows only the error alert below.
 			progress.dismiss();
 			
 			if(response.getResponseType() == WebServiceResponse.ResponseType.Success)
 			{
 		    	ArrayList<String> groups = new ArrayList<String>();
 		    	ArrayList<ArrayList<ArrayList<String>>> children 
 		    		= new ArrayList<ArrayList<ArrayList<String>>>();
 		  
 		    	// The subtitle becomes the customer number and name. The Credit and Sales buttons
 		    	// later pass this text on as their Title.
 		    	title.setText(response.getField("CustomerNumber") + " - " + response.getField("Name"));
 		    	
 				// Add customer details to the group to graphically display
 				groups.add("Details");
 				children.add(new ArrayList<ArrayList<String>>());
 				
 				int i = 0;
 				// i counts rows so that the optional Job# row shifts the rows after it without
 				// gaps.
 				addChild(children, 0, i++, "Customer#", response.getField("CustomerNumber"));
 				
 				String jobNumber = response.getField("JobNumberAsString");
 				// A job of "" or "0" means no job, matching the "0" that onCreate sends when no
 				// Job extra is given.
 				if (!jobNumber.equals("") && !jobNumber.equals("0"))
 				addChild(children, 0, i++, "Job#", response.getField("JobNumberAsString"));
 				
 				addChild(children, 0, i++, "Name", response.getField("Name"));
 				addChild(children, 0, i++, "Address 1", response.getField("Address1"));
 				addChild(children, 0, i++, "Address 2", response.getField("Address2"));
 				addChild(children, 0, i++, "City", response.getField("City"));
 				addChild(children, 0, i++, "State", response.getField("State"));
 				addChild(children, 0, i++, "Zip/Postal", response.getField("Zip"));
 				addChild(children, 0, i++, "Phone#", response.getField("Phone"));
 				addChild(children, 0, i++, "Fax#", response.getField("Fax"));
 				addChild(children, 0, i++, "Contact", response.getField("Contact"));
 				
 				// Create and set the adapter to graphically
 		    	// display the groups and children
 		    	adapter = new MyExpandableListAdapter(GroupedListActivity.this, groups, children);
 		        expandableListView.setAdapter(adapter);
 		        
 		        // Every group is expanded so all rows appear without user taps.
 		        int groupCount = adapter.getGroupCount();
 		        for (int exp = 0; exp < groupCount; exp++)
 		        {
 		            expandableListView.expandGroup(exp);
 		        }

 			}
 			else
 			{
 				Utility.showAlert(GroupedListActivity.this, "Error: " + response.getResponseType().toString() + " " + response.getResponseMessage());
 			}

 		}
     }
     
     /**
      * Get Customer Credit data
      *
      */     
     private class handleCustCredit implements SoapTaskCompleteListener
     {
 		// This function is called when the asynchronous call is completed
 		public void onTaskComplete(WebServiceResponse response)
 		{
 			// Closes the dialog opened in onCreate before filling or reporting an error.
 			progress.dismiss();
 			
 			if(response.getResponseType() == WebServiceResponse.ResponseType.Success)
 			{
 				int i = 0;
 				ArrayList<String> groups = new ArrayList<String>();
 			    ArrayList<ArrayList<ArrayList<String>>> children 
 			    	= new ArrayList<ArrayList<ArrayList<String>>>();

 				// Add details to the group to graphically display
 				groups.add("Credit Details");

 				children.add(new ArrayList<ArrayList<String>>());

 				// Each balance gets a leading "$" plus DecimalToString with 2 decimals.
 				addChild(children, 0, i++, "Credit Limit", "$" + Utility.DecimalToString(response.getField("CreditLimit"), 2));
 				addChild(children, 0, i++, "Current Balance", "$" + Utility.DecimalToString(response.getField("CurrentBalance"), 2));
 				addChild(children, 0, i++, "1-30 Day Balance", "$" + Utility.DecimalToString(response.getField("Balance30"), 2));
 				addChild(children, 0, i++, "31-60 Day Balance", "$" + Utility.DecimalToString(response.getField("Balance60"), 2));
 				addChild(children, 0, i++, "61-90 Day Balance", "$" + Utility.DecimalToString(response.getField("Balance90"), 2));
 				addChild(children, 0, i++, "90 and Over Balance", "$" + Utility.DecimalToString(response.getField("BalanceOver90"), 2));
 				addChild(children, 0, i++, "Fin. Charge Balance", "$" + Utility.DecimalToString(response.getField("FinanceChargeBalance"), 2));
 				addChild(children, 0, i++, "Returns YTD",  "$" + Utility.DecimalToString(response.getField("ReturnsYTD"), 2));
 				addChild(children, 0, i++, "Fin. Charge Last Yr",  "$" + Utility.DecimalToString(response.getField("FinanceChargeLYR"), 2));
 				addChild(children, 0, i++, "Fin. Charge YTD", "$" + Utility.DecimalToString(response.getField("FinanceChargeYTD"), 2));
 				// Credit Rep. is shown as received, without number formatting.
 				addChild(children, 0, i++, "Credit Rep.", response.getField("CreditRep"));
 				

				
				// Platforms other than Catalyst add five late-payment count rows after Credit
				// Rep., shown as received.
				if (Utility.GetPlatformType(GroupedListActivity.this) != Utility.PlatformType.Catalyst)
				{
	 				addChild(children, 0, i++, "Times 1-30", response.getField("Times1to30"));
	 				addChild(children, 0, i++, "Times 31-60", response.getField("Times31to60"));
	 				addChild(children, 0, i++, "Times 61-90", response.getField("Times61to90"));
	 				addChild(children, 0, i++, "Times Over 90", response.getField("TimesOver90"));
	 				addChild(children, 0, i++, "Times No Activity", response.getField("TimesNoActivity"));
				}
					
 				 				
 				
 				// Create and set the adapter to graphically
 		    	// display the groups and children
 		    	adapter = new MyExpandableListAdapter(GroupedListActivity.this, groups, children);
 		        // Installs the single Credit Details group and expands it.
 		        expandableListView.setAdapter(adapter);
 		        
 		        int groupCount = adapter.getGroupCount();
 		        for (int exp = 0; exp < groupCount; exp++)
 		        {
 		            expandableListView.expandGroup(exp);
 		        }

 			}
 			else
 			{
 				Utility.showAlert(GroupedListActivity.this, "Error: " + response.getResponseType().toString() + " " + response.getResponseMessage());
 			}

 		}
     }
     
     /**
      * Get Customer Sales data
      *
      */     
     private class handleCustSales implements SoapTaskCompleteListener
     {
 		// This function is called when the asynchronous call is completed
 		public void onTaskComplete(WebServiceResponse response)
 		{
 			
 			// Closes the dialog opened in onCreate before filling or reporting an error.
 			progress.dismiss();
 			
 			if(response.getResponseType() == WebServiceResponse.ResponseType.Success)
 			{
 				int i = 0;
 				ArrayList<String> groups = new ArrayList<String>();
 			    ArrayList<ArrayList<ArrayList<String>>> children 
 			    	= new ArrayList<ArrayList<ArrayList<String>>>();

 				// Add details to the group to graphically display
 				groups.add("Sales Details");

 				children.add(new ArrayList<ArrayList<String>>());

 				// Amounts here go through Utility.DecimalToDollars with 2 decimals instead of a
 				// "$" prefix plus DecimalToString.
 				addChild(children, 0, i++, "Sales Last Year", Utility.DecimalToDollars(response.getField("SalesLastYear"), 2));
 				addChild(children, 0, i++, "Sales Period To Date", Utility.DecimalToDollars(response.getField("SalesPeriodToDate"), 2));
 				addChild(children, 0, i++, "Sales Year To Date", Utility.DecimalToDollars(response.getField("SalesYearToDate"), 2));
 				addChild(children, 0, i++, "Cost Last Year", Utility.DecimalToDollars(response.getField("CostLastYear"), 2));
 				addChild(children, 0, i++, "Cost Period To Date", Utility.DecimalToDollars(response.getField("CostPeriodToDate"), 2));
 				addChild(children, 0, i++, "Cost Year To Date", Utility.DecimalToDollars(response.getField("CostYearToDate"), 2));
 				addChild(children, 0, i++, "Last Year GP", Utility.DecimalToDollars(response.getField("LastYearGPAmount"), 2));
 				addChild(children, 0, i++, "Gross Dollars",  Utility.DecimalToDollars(response.getField("GrossProfitDollars"), 2));
 				addChild(children, 0, i++, "Trade Discount",  Utility.DecimalToDollars(response.getField("TradeDiscount"), 2));
 				addChild(children, 0, i++, "Terms Discount", Utility.DecimalToDollars(response.getField("SalesTermsDiscount"), 2));
 				addChild(children, 0, i++, "Invoice Total", Utility.DecimalToDollars(response.getField("InvoiceTotal"), 2));
 				// The transaction count is shown as received, without number formatting.
 				addChild(children, 0, i++, "Transactions", response.getField("TransactionCount"));

 				// Create and set the adapter to graphically
 		    	// display the groups and children
 		    	adapter = new MyExpandableListAdapter(GroupedListActivity.this, groups, children);
 		        // Installs the single Sales Details group and expands it.
 		        expandableListView.setAdapter(adapter);
 		        
 		        int groupCount = adapter.getGroupCount();
 		        for (int exp = 0; exp < groupCount; exp++)
 		        {
 		            expandableListView.expandGroup(exp);
 		        }

 			}
 			else
 			{
 				Utility.showAlert(GroupedListActivity.this, "Error: " + response.getResponseType().toString() + " " + response.getResponseMessage());
 			}

 		}
     }
     
     /**
      * Get Items request set up
      *
      */     
     private class handleItems implements SoapTaskCompleteListener
     {
 		// This function is called when the asynchronous call is completed
 		public void onTaskComplete(WebServiceResponse response)
 		{
 			// On success the progress dialog stays open because a second request follows, and
 			// handleQuantity closes it. On failure it is closed here.
 			if(response.getResponseType() == WebServiceResponse.ResponseType.Success)
 			{
 				// Save the details
 				detailData = response;

 				// Set the parameters for the web service call
				HashMap<String, String> params = new HashMap<String,String>();
				params.put("AuthenticationID", Utility.getToken());
				params.put("ItemNumber", item);
				
 				String tag = "";
 				
 				// Get store quantities if necessary
 				if (store != null)
 				{
 					params.put("StoreNumber", store);
 					tag = "ItemQuantitiesForStore";
 				}	
 				else
 				{	// Default is for all companies
 					tag = "ItemQuantitiesForCompany";
 				}
 				
 				// Create the soap task
 				SoapTask service = new SoapTask("Inventory", new handleQuantity() , params);
 				// Starts the second call of the chain. Its reply goes to handleQuantity.
 				service.execute(new String[]{tag});
 			}
 			else
 			{
 				// On failure the chain stops here, so this is the only place the dialog closes for
 				// a failed details call.
 				progress.dismiss();
 				Utility.showAlert(GroupedListActivity.this, "Error: " + response.getResponseType().toString() + " " + response.getResponseMessage());

 			}

 		}
     }
     
     /**
      * Get Price data
      *
      */     
     private class handlePrice implements SoapTaskCompleteListener
     {
 		// This function is called when the asynchronous call is completed
 		public void onTaskComplete(WebServiceResponse response)
 		{
 			
 			// Closes the dialog opened in onCreate before filling or reporting an error.
 			progress.dismiss();
 			
 			if(response.getResponseType() == WebServiceResponse.ResponseType.Success)
 			{
 				int i = 0;
 				ArrayList<String> groups = new ArrayList<String>();

 			    ArrayList<ArrayList<ArrayList<String>>> children 
 			    	= new ArrayList<ArrayList<ArrayList<String>>>();

 				// Add details to the group to graphically display
 				groups.add(response.getField("StoreName"));

 				children.add(new ArrayList<ArrayList<String>>());

 				// The title joins the item number and the returned description with a hyphen.
 				title.setText(item + "-" + response.getField("ItemDescription"));

 				addChild(children, 0, i++, "Retail Price", "$" + Utility.DecimalToString(response.getField("RetailPrice"), 2));
 				addChild(children, 0, i++, "Promo. Price", "$" + Utility.DecimalToString(response.getField("PromoPrice"), 2));
 				// Quantities go through DecimalToInt and have no "$" prefix.
 				addChild(children, 0, i++, "Qty On Hand",  Utility.DecimalToInt(response.getField("OnHand")));
 				addChild(children, 0, i++, "Qty On Order",  Utility.DecimalToInt(response.getField("OnOrder")));
 				

 				// Only ECSPro adds the Inv. Area row from Location1.
 				if (Utility.GetPlatformType(getApplicationContext()) == 
 						Utility.PlatformType.ECSPro)
 					addChild(children, 0, i++, "Inv. Area", response.getField("Location1"));
 				
 				// Create and set the adapter to graphically
 		    	// display the groups and children
 		    	adapter = new MyExpandableListAdapter(GroupedListActivity.this, groups, children);
 		        // Installs the single store group and expands it.
 		        expandableListView.setAdapter(adapter);
 		        
 		        int groupCount = adapter.getGroupCount();
 		        for (int exp = 0; exp < groupCount; exp++)
 		        {
 		            expandableListView.expandGroup(exp);
 		        }

 			}
 			else
 			{
 				Utility.showAlert(GroupedListActivity.this, "Error: " + response.getResponseType().toString() + " " + response.getResponseMessage());

 			}

 		}
     }
     
     /**
      * Get Sales data
      *
      */     
     private class handleSales implements SoapTaskCompleteListener
     {
 		// This function is called when the asynchronous call is completed
 		public void onTaskComplete(WebServiceResponse response)
 		{
 			
 			// Closes the dialog opened in onCreate before filling or reporting an error.
 			progress.dismiss();
 			
 			if(response.getResponseType() == WebServiceResponse.ResponseType.Success)
 			{
 				int i;
 				ArrayList<String> groups = new ArrayList<String>();
 			    ArrayList<ArrayList<ArrayList<String>>> children 
 			    	= new ArrayList<ArrayList<ArrayList<String>>>();
 			    
 			    // k is the current group index and rises after each block. The five periods become
 			    // groups 0 to 4, with three rows each that i restarts at 0.
 			    int k = 0;

 			    // Header
 				title.setText(item + "-" + name);
 				
 				// MTD
 				groups.add("Month To Date");
 				children.add(new ArrayList<ArrayList<String>>());
 				
 				i = 0;
				// Units use DecimalToInt, while sales and gross profit get "$" plus
				// DecimalToString with 2 decimals.
				addChild(children, k, i++, "Sales Units", Utility.DecimalToInt(response.getField("MTDUnits")));
				addChild(children, k, i++, "Sales Dollars",  "$" + Utility.DecimalToString(response.getField("MTDSales"), 2));
				addChild(children, k, i++, "Gross Profit", "$" + Utility.DecimalToString(response.getField("MTDGrossProfit"), 2));				
				k++;
 				
				// L30
 				groups.add("Last 30 Days");
 				children.add(new ArrayList<ArrayList<String>>());
 				
 				i = 0;
				addChild(children, k, i++, "Sales Units", Utility.DecimalToInt(response.getField("L30Units")));
				addChild(children, k, i++, "Sales Dollars",  "$" + Utility.DecimalToString(response.getField("L30Sales"), 2));
				addChild(children, k, i++, "Gross Profit", "$" + Utility.DecimalToString(response.getField("L30GrossProfit"), 2));				
				k++;
				
				// YTD
 				groups.add("Year To Date");
 				children.add(new ArrayList<ArrayList<String>>());

 				i = 0;
				addChild(children, k, i++, "Sales Units", Utility.DecimalToInt(response.getField("YTDUnits")));
				addChild(children, k, i++, "Sales Dollars",  "$" + Utility.DecimalToString(response.getField("YTDSales"), 2));
				addChild(children, k, i++, "Gross Profit", "$" + Utility.DecimalToString(response.getField("YTDGrossProfit"), 2));				
				k++;
				
				// LY
 				groups.add("Last Year");
 				children.add(new ArrayList<ArrayList<String>>());
 				
 				i = 0;
				addChild(children, k, i++, "Sales Units", Utility.DecimalToInt(response.getField("LYUnits")));
				addChild(children, k, i++, "Sales Dollars", "$" + Utility.DecimalToString(response.getField("LYSales"), 2));
				addChild(children, k, i++, "Gross Profit", "$" + Utility.DecimalToString(response.getField("LYGrossProfit"), 2));				
				k++;				
				
				// L12
 				groups.add("Last 12 Months");
 				children.add(new ArrayList<ArrayList<String>>());

 				i = 0;
				addChild(children, k, i++, "Sales Units", Utility.DecimalToInt(response.getField("L12Units")));
				addChild(children, k, i++, "Sales Dollars",  "$" + Utility.DecimalToString(response.getField("L12Sales"), 2));
				addChild(children, k, i++, "Gross Profit", "$" + Utility.DecimalToString(response.getField("L12GrossProfit"), 2));				
				k++;


 				// Create and set the adapter to graphically
 		    	// display the groups and children
 		    	adapter = new MyExpandableListAdapter(GroupedListActivity.this, groups, children);
 		        // Installs the five period groups and expands them all.
 		        expandableListView.setAdapter(adapter);
 		        
 		        int groupCount = adapter.getGroupCount();
 		        for (int exp = 0; exp < groupCount; exp++)
 		        {
 		            expandableListView.expandGroup(exp);
 		        }

 			}
 			else
 			{
 				Utility.showAlert(GroupedListActivity.this, "Error: " + response.getResponseType().toString() + " " + response.getResponseMessage());

 			}

 		}
     }
     
     
     /**
      * Get Quantity data
      *
      */     
     private class handleQuantity implements SoapTaskCompleteListener
     {
 		// This function is called when the asynchronous call is completed
 		public void onTaskComplete(WebServiceResponse response)
 		{
 			// Closes the dialog that has stayed open since onCreate, across both chained calls.
 			progress.dismiss();
 			
 			if(response.getResponseType() == WebServiceResponse.ResponseType.Success)
 			{
 				// The response's data tree is used only in the single-store case, where its first
 				// child record holds that store's quantities.
 				WebServiceResponseData gd = response.getData();
 				ArrayList<String> groups = new ArrayList<String>();
 			    ArrayList<ArrayList<ArrayList<String>>> children 
 			    	= new ArrayList<ArrayList<ArrayList<String>>>();
 			    
 			    int k = 0;
 				
 				// Rows are built only in ItemQuantity mode. In any other mode an adapter with no
 				// groups is installed.
 				if (mode.equals("ItemQuantity")) // Display the item quantity list
 				{
 					// name is refreshed from the details response, so the Sales and All Stores
 					// buttons pass the returned description on.
 					name = detailData.getField("ItemDescription");
 					title.setText(detailData.getField("ItemNumber") + "-" + name);

 					// Create group
 					String gname;
 					// With no store the first group shows store and company totals side by side.
 					// With a store it is named after that store.
 					if (store == null)
 					{
 						gname = "Store/Company Totals";
 					}
 					else
 					{
 						gname = "Store " + store + " Totals";
 					}		
 					
 					groups.add(gname);
 					groups.add("Details");

 					// Set the children that correspond	
 					// with the groups defined above
 				    k = 0;
 					children.add(new ArrayList<ArrayList<String>>());

 					if (store == null)
 					{					
 						// Each value is the store figure, a slash, then the company figure, both
 						// passed through DecimalToInt.
 						addChild(children, k, 0, "Qty On Hand",  Utility.DecimalToInt(response.getField("StoreOnHand")) + "/" + Utility.DecimalToInt(response.getField("OnHand")));
 						addChild(children, k, 1, "Qty On Order",  Utility.DecimalToInt(response.getField("StoreOnOrder")) + "/" + Utility.DecimalToInt(response.getField("OnOrder")));
 						addChild(children, k, 2, "Qty Committed",  Utility.DecimalToInt(response.getField("StoreCommitted")) + "/" + Utility.DecimalToInt(response.getField("Committed")));
 						addChild(children, k, 3, "Qty Available",  Utility.DecimalToInt(response.getField("StoreAvailable")) + "/" + Utility.DecimalToInt(response.getField("Available")));
 					}
 					else
 					{
 						// Add the store quantities to the quantity section
 						WebServiceResponseData gc1 = gd.getChildren().get(0);
 						// The single-store quantities come from the first child record of the
 						// second response, not from its top-level fields.
 						addChild(children, k, 0, "Qty On Hand",  Utility.DecimalToInt(gc1.getField("OnHand")));
 						addChild(children, k, 1, "Qty On Order",  Utility.DecimalToInt(gc1.getField("OnOrder")));
 						addChild(children, k, 2, "Qty Committed",  Utility.DecimalToInt(gc1.getField("Committed")));
 						addChild(children, k, 3, "Qty Available",  Utility.DecimalToInt(gc1.getField("Available")));
 					}

 					// The Details group, index 1, takes its values from the saved details
 					// response.
 					k = 1;
 					children.add(new ArrayList<ArrayList<String>>());
 					
 					//Add the details group data
 					addChild(children, k, 0, "Retail Price", "$" + Utility.DecimalToString(detailData.getField("RetailPrice"), 2));
 					addChild(children, k, 1, "List Price", "$" + Utility.DecimalToString(detailData.getField("ListPrice"), 2));
 					addChild(children, k, 2, "Promo. Price", "$" + Utility.DecimalToString(detailData.getField("PromoPrice"), 2));
 					addChild(children, k, 3, "Repl. Cost",  "$" + Utility.DecimalToString(detailData.getField("ReplacementCost"), 2));
 					addChild(children, k, 4, "Avg. Cost", "$" + Utility.DecimalToString(detailData.getField("AverageCost"), 2));
 					addChild(children, k, 5, "GP$", "$" + Utility.DecimalToString(detailData.getField("ItemProfit"), 2));
 					// GP% uses one decimal place and no "$", unlike the money rows above it.
 					addChild(children, k, 6, "GP%", Utility.DecimalToString(detailData.getField("GpPercent"), 1));
 					// Dates go through Utility.DateParseToString before display.
 					addChild(children, k, 7, "Last Sale", Utility.DateParseToString(detailData.getField("LastSaleDate")));
 					addChild(children, k, 8, "Last Receipt", Utility.DateParseToString(detailData.getField("LastReceiptDate")));
 					addChild(children, k, 9, "Last Phy. Inv.", Utility.DateParseToString(detailData.getField("LastPhysicalDate")));
 					addChild(children, k, 10, "Order Point", detailData.getField("OrderPoint"));
 					// rowindex continues at 11 so optional platform rows can be inserted in
 					// between without leaving gaps for addChild.
 					int rowindex=11; 
 					
 					if (Utility.GetPlatformType(GroupedListActivity.this) == Utility.PlatformType.Catalyst)
 						addChild(children, k, rowindex++, "Movement Code", detailData.getField("PopularityCode"));
 					// Discontinued shows YES when the field equals "true" ignoring case, and NO
 					// for any other value.
 					addChild(children, k, rowindex++, "Discontinued", detailData.getField("Discontinued").toLowerCase().equals("true") ? "YES" : "NO");
 					addChild(children, k, rowindex++, "Vendor", detailData.getField("PrimaryVendor"));
 					
 					// Catalyst adds Manufacturer and ECSPro adds Inv. Area, each after Vendor.
 					if (Utility.GetPlatformType(getApplicationContext()) == 
 							Utility.PlatformType.Catalyst)
 						addChild(children, k, rowindex++, "Manufacturer",detailData.getField("MfgVendor"));
 					if (Utility.GetPlatformType(getApplicationContext()) == 
 							Utility.PlatformType.ECSPro)
 						addChild(children, k, rowindex++, "Inv. Area",detailData.getField("Location1"));
 				}

				// Create and set the adapter to graphically
 		    	// display the groups and children
 		    	adapter = new MyExpandableListAdapter(GroupedListActivity.this, groups, children);
 		        // Installs the built groups and expands each one.
 		        expandableListView.setAdapter(adapter);
 		        
 		        int groupCount = adapter.getGroupCount();
 		        for (int exp = 0; exp < groupCount; exp++)
 		        {
 		            expandableListView.expandGroup(exp);
 		        }

 			}
 			else
 			{
 				// Failure of the second call shows an alert with the response type and message.
 				Utility.showAlert(GroupedListActivity.this, "Error: " + response.getResponseType().toString() + " " + response.getResponseMessage());

 			}

 		}
     }
}
