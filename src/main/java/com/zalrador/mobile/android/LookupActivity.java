/*
 * Lets the user search either inventory items or customers through SOAP calls and shows the
 * matches in a list. The "Mode" extra chooses item or customer search, and the toggle button
 * cycles lookupType, which decides the search field. Pressing search on the keyboard builds a
 * parameter map and runs a SoapTask; its listener turns the response children into row maps and
 * shows them through a DisclosureAdapter. The scan button starts Scan for a result, and
 * onActivityResult then runs a UPC lookup. Tapping a row opens GroupedListActivity with that row's
 * "Number"; lookupType, loading and progress are shared between the handlers and listeners.
 */
package com.zalrador.mobile.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class LookupActivity extends Activity {
	ListView listView;
	TextView title;
	/**
	 * The current search field: it starts as "SKU" or "Code" in onCreate, is cycled by the toggle
	 * button, and decides which SOAP method a keyboard search calls.
	 */
	String lookupType;
	ProgressDialog progress;
	String mode;
	String subMode;
	/**
	 * Set when a keyboard search starts and cleared in each listener, so a second search can't
	 * start while one is running.
	 */
	boolean loading;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.lookup);
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
        
        //get our context and preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        
        //pull in any extras passed
        Bundle b = this.getIntent().getExtras();
        
        //set our mode
        mode = b.getString("Mode");
        subMode = b.getString("SubMode");
        
        //set our lookup type
        if(mode.equals("Item")){
        	// Customer mode hides the scan button, because a scanned barcode only runs an
        	// inventory lookup.
        	lookupType = "SKU";
        }else{
        	lookupType = "Code";
        	((ImageButton)findViewById(R.id.ImageButtonScan)).setVisibility(View.GONE);
        }
        
        title = (TextView)findViewById(R.id.TextViewTitle);
        
        title.setText("Lookup By " + lookupType);
        
        listView = (ListView)findViewById(R.id.ListViewLookup);
        
        final EditText SearchEditText = (EditText)findViewById(R.id.EditTextLookup);
        SearchEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        SearchEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        
        SearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        		boolean returnVal = false;
        		
        		//check if search is clicked
        		if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
        			// While a lookup is running, the action is left unconsumed and returns false.
        			if(!loading){
        				loading = true;
        				
        				//perform lookup
        				progress = ProgressDialog.show(LookupActivity.this, null, "Loading data.", true);
        				
        				//create our hashmap for parameters
        				HashMap<String,String> params = new HashMap<String,String>();
        				
        				if(mode.equals("Item")){
            				//check lookup type
        					if(lookupType.equals("SKU")){
        						params.put("AuthenticationID", Utility.getToken());
        						params.put("ItemNumberMatch", SearchEditText.getText().toString());
        						// The store number comes from the store_preference setting, or "1"
        						// if it has not been set.
        						params.put("StoreNumber", prefs.getString("store_preference", "1"));
        						
        						(new SoapTask("Inventory",new handleItemLookup(),params)).execute("LookupInventoryByItemNumberAndStore");
        					}else{
        						// Any item lookupType other than "SKU", meaning "Description" in
        						// the toggle cycle, searches by description.
        						params.put("AuthenticationID", Utility.getToken());
        						params.put("DescriptionMatch", SearchEditText.getText().toString());
        						params.put("StoreNumber", prefs.getString("store_preference", "1"));
        						
        						(new SoapTask("Inventory",new handleItemLookup(),params)).execute("LookupInventoryByDescriptionAndStore");
        					}
        				}else{
            				//check lookup type
        					if(lookupType.equals("Code")){
        						params.put("AuthenticationID", Utility.getToken());
        						params.put("CustomerNumberMatch", SearchEditText.getText().toString());
        						
        						(new SoapTask("Customer",new handleCustLookup(),params)).execute("LookupCustomersByNumber");
        					}else if(lookupType.equals("Name")){
        						params.put("AuthenticationID", Utility.getToken());
        						params.put("NameMatch", SearchEditText.getText().toString());
        						
        						(new SoapTask("Customer",new handleCustLookup(),params)).execute("LookupCustomersByName");
        					}else{
        						// This branch covers "Phone", the only customer lookupType left
        						// after "Code" and "Name".
        						params.put("AuthenticationID", Utility.getToken());
        						params.put("CustomerPhoneMatch", SearchEditText.getText().toString());
        						
        						(new SoapTask("Customer",new handleCustLookup(),params)).execute("LookupCustomersByPhone");
        					}
        				}
        				// Returning true consumes the action only when a lookup was actually
        				// started.
        				returnVal = true;
        			}
                } 
        		return returnVal;
        	} 
        });
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
        	public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) { 
        		//open the details for the selected row
        		Object item = listView.getItemAtPosition(myItemInt);
        		// Each row is a map built by one of the listeners, and its "Number" holds either
        		// an item number or a customer number.
        		@SuppressWarnings("unchecked")
				String id = ((HashMap<String,String>)item).get("Number");
        		if(mode.equals("Item")){
        			// In item mode, a SubMode other than "Item" or "Price" makes a tap do nothing.
        			if(subMode.equals("Item")){
        				Intent intent = new Intent(LookupActivity.this, GroupedListActivity.class);
        				Bundle b = new Bundle();
        				b.putString("Mode","ItemQuantity");
        				b.putString("Item", id);
        				intent.putExtras(b);
        				LookupActivity.this.startActivity(intent);
                		
                	}else if (subMode.equals("Price")){
                		Intent intent = new Intent(LookupActivity.this, GroupedListActivity.class);
        				Bundle b = new Bundle();
        				b.putString("Mode","ItemPrice");
        				b.putString("Item", id);
        				intent.putExtras(b);
        				LookupActivity.this.startActivity(intent);
                	}
        		}else{
        			Intent intent = new Intent(LookupActivity.this, GroupedListActivity.class);
    				Bundle b = new Bundle();
    				b.putString("Mode","Customer");
    				b.putString("Customer", id);
    				intent.putExtras(b);
    				LookupActivity.this.startActivity(intent);
        		}
        	} 
        });
        
	}
	
	/**
	 * Hides the soft keyboard opened for the search field; it is called when item and customer
	 * lookups finish.
	 */
	private void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager)getSystemService(
			      INPUT_METHOD_SERVICE);
		final EditText SearchEditText = (EditText)findViewById(R.id.EditTextLookup);
        imm.hideSoftInputFromWindow(SearchEditText.getWindowToken(), 0);
	}
	
	/**
	 * Builds customer rows whose amount and amount label are blank strings, so the shared row
	 * layout shows nothing in those slots.
	 */
	private class handleCustLookup implements SoapTaskCompleteListener{
		public void onTaskComplete(WebServiceResponse response) {
			hideKeyboard();
			
			// The dialog is dismissed and loading cleared before the result is checked, so a
			// failed call still allows a new search.
			progress.dismiss();
			loading = false;
			
			if(response.getResponseType() == WebServiceResponse.ResponseType.Success){
				WebServiceResponseData data = response.getData();
				ArrayList<HashMap<String,String>> items = new ArrayList<HashMap<String, String>>();
				
				for(WebServiceResponseData echild: data.getChildren())
				{
					HashMap<String,String> temp = new HashMap<String,String>();
					
					temp.put("Number", echild.getField("Number"));
					temp.put("Name", echild.getField("Name"));
					temp.put("Amount","");
					temp.put("Label", "Code:");
					temp.put("AmountLabel","");
					
					items.add(temp);
				}
				
				// When the result is empty, the list keeps its previous adapter and an alert is
				// shown.
				if(items.size() > 0){
					// Keys pair with view ids by position: Name to text1, Amount to text4, Number
					// to text3, Label to text3lbl, AmountLabel to text4lbl.
					DisclosureAdapter ada = new DisclosureAdapter(LookupActivity.this, 
	                    items, R.layout.lookup_row, 
	                    new String[] {"Name","Amount","Number","Label","AmountLabel"}, 
	                    new int[] {R.id.text1,R.id.text4,R.id.text3,R.id.text3lbl,R.id.text4lbl});
					
					listView.setAdapter(ada);
				}else{
					Utility.showAlert(LookupActivity.this, "Customer not found");
				}
			}else{
				Utility.showAlert(LookupActivity.this, "Error: " + response.getResponseType().toString() + " " + response.getResponseMessage());
			}
		}
	}
	
	private class handleItemLookup implements SoapTaskCompleteListener{
		public void onTaskComplete(WebServiceResponse response) {
			hideKeyboard();
			
			progress.dismiss();
			loading = false;
			
			if(response.getResponseType() == WebServiceResponse.ResponseType.Success){
				WebServiceResponseData data = response.getData();
				ArrayList<HashMap<String,String>> items = new ArrayList<HashMap<String, String>>();
				
				for(WebServiceResponseData echild: data.getChildren())
				{
					HashMap<String,String> temp = new HashMap<String,String>();
					
					temp.put("Number", echild.getField("ItemNumber"));
					temp.put("Name", echild.getField("Description"));
					// The quantity is parsed as a double and truncated toward zero, so "12.75"
					// shows "12" and "-0.5" shows "0"; a value that is not numeric throws
					// NumberFormatException.
					Double amt = Double.parseDouble(echild.getField("QuantityOnHand"));
					temp.put("Amount",amt.intValue() + "");
					temp.put("Label", "SKU:");
					temp.put("AmountLabel","QOH:");
					
					items.add(temp);
					
				}
				
				// Unlike the customer and UPC listeners, an empty result here sets an empty
				// adapter with no alert, which clears the list.
				DisclosureAdapter ada = new DisclosureAdapter(LookupActivity.this, 
	                    items, R.layout.lookup_row, 
	                    new String[] {"Name","Amount","Number","Label","AmountLabel"}, 
	                    new int[] {R.id.text1,R.id.text4,R.id.text3,R.id.text3lbl,R.id.text4lbl});
					
				listView.setAdapter(ada);
			}else{
				Utility.showAlert(LookupActivity.this, "Error: " + response.getResponseType().toString() + " " + response.getResponseMessage());
			}
		}
	}
	
	/**
	 * Request code 0 is the Scan activity started in onClick; a cancelled scan or any other
	 * request does nothing.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if(requestCode == 0){
			if(resultCode == RESULT_OK){
				//start progress dialog
				progress = ProgressDialog.show(LookupActivity.this, null, "Looking up UPC." ,true);
				
				// The scanned barcode text is carried in the action string of the result intent.
				String bc = data.getAction();
				
				HashMap<String,String> params = new HashMap<String,String>();
				params.put("AuthenticationID",Utility.getToken());
				params.put("UPC", bc);
				
				(new SoapTask("Inventory",new handleUPCLookup(),params)).execute("InventoryInquiryByUPC");
			}
		}
	}
	
	/**
	 * Dispatches on the view id: the scan button starts Scan for a result, and the toggle button
	 * moves lookupType to the next search field.
	 */
	public void onClick(View v) {
		if(v.getId() == R.id.ImageButtonScan){
			Bundle bundle = new Bundle();
			 
			// The scanner is started with only the DO_UPCE, DO_EAN8 and DO_EAN13 flags set to
			// true, and every other flag false.
			bundle.putBoolean(Scan.DO_UPCE, true);
			bundle.putBoolean(Scan.DO_EAN8, true);
			bundle.putBoolean(Scan.DO_EAN13, true);
			bundle.putBoolean(Scan.DO_STICKY, false);
			bundle.putBoolean(Scan.DO_QRCODE, false);
			bundle.putBoolean(Scan.DO_CODE128, false);
			bundle.putBoolean(Scan.DO_CODE39, false);
			bundle.putBoolean(Scan.DO_CODE93, false);
			bundle.putBoolean(Scan.DO_DATAMATRIX, false);
			bundle.putBoolean(Scan.DO_RSS14, false);
			bundle.putBoolean(Scan.DO_ITF, false);

			Intent intent = new Intent(LookupActivity.this, Scan.class);
            intent.putExtras(bundle);
            this.startActivityForResult(intent, 0);
		}else if(v.getId() == R.id.ImageButtonToggle){
			//check if item or customer
			if(mode.equals("Item")){
				// Items alternate between SKU and Description, and the title is updated to match.
				if(lookupType == "SKU"){
					lookupType = "Description";
				}else{
					lookupType = "SKU";
				}
				
				title.setText("Lookup By " + lookupType);
			}else{
				// Customers cycle Code, then Name, then Phone, then back to Code.
				if(lookupType == "Code"){
					lookupType = "Name";
				}else if(lookupType == "Name"){
					lookupType = "Phone";
				}else{
					lookupType = "Code";
				}
				
				title.setText("Lookup By " + lookupType);
			}
			
		}
	}
	
	/**
	 * Builds rows for a barcode lookup; unlike the other listeners, it does not hide the keyboard.
	 */
	private class handleUPCLookup implements SoapTaskCompleteListener{
		public void onTaskComplete(WebServiceResponse response) {
			progress.dismiss();
			loading = false;
			
			if(response.getResponseType() == WebServiceResponse.ResponseType.Success){
				WebServiceResponseData data = response.getData();
				ArrayList<HashMap<String,String>> items = new ArrayList<HashMap<String, String>>();
				
				for(WebServiceResponseData echild: data.getChildren())
				{
					HashMap<String,String> temp = new HashMap<String,String>();
					
					temp.put("Number", echild.getField("ItemNumber"));
					temp.put("Name", echild.getField("Description"));
					// Same truncation as the item lookup, but the quantity is read from the "QOH"
					// field.
					Double amt = Double.parseDouble(echild.getField("QOH"));
					temp.put("Amount",amt.intValue() + "");
					temp.put("Label", "SKU:");
					temp.put("AmountLabel","QOH:");
					
					items.add(temp);
				}
				
				if(items.size() > 0){
					DisclosureAdapter ada = new DisclosureAdapter(LookupActivity.this, 
		                    items, R.layout.lookup_row, 
		                    new String[] {"Name","Amount","Number","Label","AmountLabel"}, 
		                    new int[] {R.id.text1,R.id.text4,R.id.text3,R.id.text3lbl,R.id.text4lbl});
		               
					listView.setAdapter(ada);
				}else{
					Utility.showAlert(LookupActivity.this, "UPC not found");
				}
			}else{
				Utility.showAlert(LookupActivity.this, "Error: " + response.getResponseType().toString() + " " + response.getResponseMessage());
			}
		}
	}
}
