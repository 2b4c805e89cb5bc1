/*
 * Main menu activity whose nine image buttons open lookup, list, Top 100 or browser screens. Eight
 * of them stay greyed out until the device authenticates. onCreate wires the buttons, disables
 * them, and marks authentication as needed when the app is started from the launcher. onResume
 * checks the host setting, EULA acceptance, all required settings and connectivity before sending
 * one Security Authenticate call through SoapTask. handleAuthenticate stores the token and flags
 * in Utility and enables the buttons, or for an unknown device sends RequestAuthentication, whose
 * result handleAuthenticationRequest reports; progress and the two authentication fields are
 * shared between onResume and these callbacks.
 */
package com.zalrador.mobile.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

public class Zalrador extends Activity implements View.OnClickListener {
	static final String tag = "MenuActivity";
	/**
	 * Shared by onResume and both callbacks; each callback dismisses whichever dialog was shown
	 * most recently.
	 */
	ProgressDialog progress; 
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		Log.d(tag, "onCreate");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.main);
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
        
        // Init the utility class once due to some of the static variables
        Utility.setDeviceId(getBaseContext(), getContentResolver());
        
        // Shared by all nine buttons: on press it dims the image with a grey filter at alpha 150,
        // and on release it clears the filter (alpha 0) and calls performClick, which runs this
        // activity's onClick. Returning true for down and up consumes both, so navigation happens
        // through performClick; other actions such as moves return false. The framework calls
        // touch listeners only for enabled views, so disabled buttons neither dim nor navigate.
        View.OnTouchListener otl = new View.OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent me) {
				
				boolean val = false;
				ImageButton bt = (ImageButton)arg0;
				
				if (me.getAction() == MotionEvent.ACTION_DOWN) {					
					bt.setColorFilter(Color.argb(150, 155, 155, 155));
					val = true;
				}
				else if(me.getAction() == MotionEvent.ACTION_UP){
							
					bt.setColorFilter(Color.argb(0, 155, 155, 155));		
					val = true;
					bt.performClick();
				}
				
				return val;
			}       	
        };     
        
        ImageButton b = (ImageButton)findViewById(R.id.SalesImageButton);
        b.setOnClickListener(this);
        b.setOnTouchListener(otl);
        
        ImageButton b1 = (ImageButton)findViewById(R.id.PriceImageButton);
        b1.setOnClickListener(this);
        b1.setOnTouchListener(otl);
        
        ImageButton b2 = (ImageButton)findViewById(R.id.Top25ImageButton);
        b2.setOnClickListener(this);
        b2.setOnTouchListener(otl);
        
        ImageButton b3 = (ImageButton)findViewById(R.id.CustomerImageButton);
        b3.setOnClickListener(this);
        b3.setOnTouchListener(otl);
        
        ImageButton b4 = (ImageButton)findViewById(R.id.ApprovalImageButton);
        b4.setOnClickListener(this);
        b4.setOnTouchListener(otl);
        
        ImageButton b5 = (ImageButton)findViewById(R.id.ReportsImageButton);
        b5.setOnClickListener(this);
        b5.setOnTouchListener(otl);
        
        ImageButton b6 = (ImageButton)findViewById(R.id.AlertsImageButton);
        b6.setOnClickListener(this);
        b6.setOnTouchListener(otl);
        
        ImageButton b7 = (ImageButton)findViewById(R.id.InventoryImageButton);
        b7.setOnClickListener(this);
        b7.setOnTouchListener(otl);
        
        ImageButton b8 = (ImageButton)findViewById(R.id.LockImageButton);
        b8.setOnClickListener(this);
        b8.setOnTouchListener(otl);

		// Everything except the Lock button stays greyed out until handleAuthenticate succeeds.
		enableButtons(false);
		
		// See if we need to authenticate
		Intent t = getIntent();
		// Only a launcher start (ACTION_MAIN with CATEGORY_LAUNCHER) requests authentication in
		// onResume; getCategories can return null, hence the check before contains.
		needToAuthenticate = false;
		
		if (t.getAction().equals(Intent.ACTION_MAIN)) {
			if (t.getCategories() != null) {
				if (t.getCategories().contains(Intent.CATEGORY_LAUNCHER)) {
					Log.d(tag, "onCreate NEED TO AUTHENTICATE");
					needToAuthenticate = true;
				}
			}
		}		
	}
	
	/**
	 * Sets each button's colour or "bw" image together with its enabled and clickable state.
	 * Sales, Top 100 and Reports also require Utility.TftpFlag() to equal "Y", so with enable true
	 * and the flag "N" those three stay grey while the rest light up. The Lock button is enabled
	 * and clickable in every case; only its image follows enable.
	 */
	private void enableButtons(boolean enable) {
		ImageButton b = (ImageButton)findViewById(R.id.SalesImageButton);
        b.setImageDrawable(getResources().getDrawable(enable && Utility.TftpFlag().equals("Y")?R.drawable.mmsales:R.drawable.mmsalesbw));
        b.setEnabled(enable && Utility.TftpFlag().equals("Y"));
        b.setClickable(enable && Utility.TftpFlag().equals("Y"));
        
        ImageButton b1 = (ImageButton)findViewById(R.id.PriceImageButton);
        b1.setImageDrawable(getResources().getDrawable(enable?R.drawable.mmpricecheck:R.drawable.mmpricecheckbw));
        b1.setEnabled(enable);
        b1.setClickable(enable);
        
        ImageButton b2 = (ImageButton)findViewById(R.id.Top25ImageButton);
        b2.setImageDrawable(getResources().getDrawable(enable && Utility.TftpFlag().equals("Y")?R.drawable.mmtop100:R.drawable.mmtop100bw));
        b2.setEnabled(enable && Utility.TftpFlag().equals("Y"));
        b2.setClickable(enable && Utility.TftpFlag().equals("Y"));
        
        ImageButton b3 = (ImageButton)findViewById(R.id.CustomerImageButton);
        b3.setImageDrawable(getResources().getDrawable(enable?R.drawable.mmcustomer:R.drawable.mmcustomerbw));
        b3.setEnabled(enable);
        b3.setClickable(enable);
        
        ImageButton b4 = (ImageButton)findViewById(R.id.ApprovalImageButton);
        b4.setImageDrawable(getResources().getDrawable(enable?R.drawable.mmoverride:R.drawable.mmoverridebw));
        b4.setEnabled(enable);
        b4.setClickable(enable);
        
        ImageButton b5 = (ImageButton)findViewById(R.id.ReportsImageButton);
        b5.setImageDrawable(getResources().getDrawable(enable && Utility.TftpFlag().equals("Y")?R.drawable.mmreports:R.drawable.mmreportsbw));
        b5.setEnabled(enable && Utility.TftpFlag().equals("Y"));
        b5.setClickable(enable && Utility.TftpFlag().equals("Y"));
        
        ImageButton b6 = (ImageButton)findViewById(R.id.AlertsImageButton);
        b6.setImageDrawable(getResources().getDrawable(enable?R.drawable.mmalerts:R.drawable.mmalertsbw));
        b6.setEnabled(enable);
        b6.setClickable(enable);
        
        ImageButton b7 = (ImageButton)findViewById(R.id.InventoryImageButton);
        b7.setImageDrawable(getResources().getDrawable(enable?R.drawable.mmiteminfo:R.drawable.mmiteminfobw));
        b7.setEnabled(enable);
        b7.setClickable(enable);

		ImageButton b8 = ((ImageButton)findViewById(R.id.LockImageButton));
		b8.setImageDrawable(getResources().getDrawable(enable?R.drawable.mmdelivery:R.drawable.mmdeliverybw));
        b8.setEnabled(true);
        b8.setClickable(true);

		TextView tv = ((TextView)findViewById(R.id.TextViewSecurity));
		tv.setText("Deliveries");
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	 @Override
	 public void onStop() {
	     super.onStop();
	 }
	 
	@Override
    public void onDestroy() {
        super.onDestroy();
    }
 
	// Kept as fields so that we don't keep setting/requesting authentication
	boolean needToAuthenticate = false;
	/**
	 * Set just before the Authenticate request and reset in handleAuthenticate, so a second
	 * onResume cannot send another request while one is pending.
	 */
	boolean authenticating = false;
	
	@Override
    public void onResume() {
        super.onResume();
        
        Log.d(tag, "onResume");
        
		// Init the preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		// An empty host shows a toast and opens the settings screen; the rest of onResume is
		// skipped, and this check runs again when the user returns.
		String h = prefs.getString("host_preference", "");
		if (h == null || h.length() == 0) {
			Context context = getApplicationContext();
			CharSequence text = "Server Preferences Not Set";
			int duration = Toast.LENGTH_LONG;
		
			Toast toast = Toast.makeText(context, text, duration);
			toast.show();
		
			Intent intent = new Intent(this, ZalradorPreferences.class);
			startActivity(intent);
		}
		else{
			// Fixed service version used to build the service path
			String ver = "1.0";
			// Utility gets the full service URL as well as the host and the "/services-" path
			// separately; any exception from these setters is caught and ignored, and the flow
			// continues.
			try
			{
				// Update the URL with the localized host
				Utility.setUrl(h + "/services-" + ver);	 				
				Utility.setBaseUrl(h);
				Utility.setBasePath("/services-" + ver);
			}
			catch (Exception e)
			{					
			}
			
			// Get the eula value from prefs
			String eu = prefs.getString("eula", "");

			// Check the eula value to see whether we continue or not
			if (eu == null || eu.length() == 0) {
				// set the message to display
		        eu = "IMPORTANT-READ CAREFULLY\n\nYOUR USE OF THE SOFTWARE IS SUBJECT TO THE MASTER CUSTOMER AGREEMENT (\"MCA\") BETWEEN YOU AND CONTOSO LTD BY INSTALLING OR USING THIS SOFTWARE, YOU ACKNOWLEDGE AND AGREE THAT YOUR USE OF THE SOFTWARE IS GOVERNED BY THE TERMS OF THE MCA.\n\nUSE BY ANY PARTY OTHER THAN A PROPERLY LICENSED USER IS STRICTLY PROHIBITED";
		        
				// build the custom dialog box
				AlertDialog a = new AlertDialog.Builder(this).create();
				a.setMessage(eu);
				
				// Agreeing stores "yes" under eula and finishes this activity, so later starts
				// skip the dialog. Cancel only dismisses it, and eula stays empty, so the dialog
				// appears again on the next onResume.
				a.setButton("Agree", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						SharedPreferences.Editor e = prefs.edit();
						e.putString("eula", "yes");
						e.commit();
						
						finish();
						return;
					} }
				);
				
				a.setButton2("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					} }
				);
				
				a.show();
			}
			else {
				// Every listed setting must be non-empty before authenticating; the host is tested
				// again here along with the other eight.
				if (prefs.getString("host_preference", "").equals("") || 
					prefs.getString("first_preference", "").equals("") ||
					prefs.getString("last_preference", "").equals("") || 
					prefs.getString("customer_preference", "").equals("") || 
					prefs.getString("user_preference", "").equals("") ||
					prefs.getString("password_preference", "").equals("") ||
					prefs.getString("store_preference", "").equals("") ||
					prefs.getString("phone_preference", "").equals("") ||
					prefs.getString("email_preference", "").equals("")) {

					Utility.showAlert(this, "All settings must be entered. Press the Menu button and edit the settings.");
				}
				else {
					// first lets check if we have internet access
					if(!Utility.checkInternetConnection(this)){
						Utility.showAlert(this, "This device is not connected to the internet.  Exit the application, connect to the internet and run this application again.");
					} 
					else {
						// The flag is cleared before sending, so later onResume calls, such as
						// after returning from a child screen, do not authenticate again. If an
						// earlier check failed, for example no internet, the flag stays set and
						// the next onResume retries.
						if (needToAuthenticate) {
							needToAuthenticate = false;
							if (!authenticating) {
								authenticating = true;
								
								// Send the auth request
								HashMap<String,String> params = new HashMap<String, String>();
								// The same six login fields are sent again, with device and
								// contact details added, by the DeviceUnknown branch of
								// handleAuthenticate.
								params.put("CustomerNumber", prefs.getString("customer_preference", ""));
								params.put("DeviceID", Utility.getDeviceId());
								params.put("Product", "MM");
								params.put("LoginUser", prefs.getString("user_preference", ""));
								params.put("LoginPassword", prefs.getString("password_preference", ""));
								params.put("Store", prefs.getString("store_preference",""));
								
								// Show progress
								progress = ProgressDialog.show(this, null, "Authenticating.", true);
					    	    new SoapTask("Security", new handleAuthenticate(), params).execute(new String[]{"Authenticate"});
							}
						}
					}                   
				}
				
			}
		}
	}

    /**
     * Inventory, Price and Customer open LookupActivity with Mode and SubMode extras, Top 25 opens
     * Top100Activity with an empty bundle, and Lock opens ddms_preference, or the built-in
     * default, as a URL. Sales, Approval, Reports and Alerts reach the final branch, which passes
     * a ServiceType ordinal as "Type".
     */
    public void onClick(View v) {
    	Intent intent;
    	if (v.getId() == R.id.InventoryImageButton){
    		Bundle b = new Bundle();   		
       		b.putString("Mode", "Item");
       		b.putString("SubMode", "Item");
    		intent = new Intent(this, LookupActivity.class);
    		intent.putExtras(b);
    	}
    	else if (v.getId() == R.id.PriceImageButton){
    		Bundle b = new Bundle();   		
       		b.putString("Mode", "Item");
       		b.putString("SubMode", "Price");
    		intent = new Intent(this, LookupActivity.class);
    		intent.putExtras(b);
    	}
    	else if (v.getId() == R.id.Top25ImageButton){
    		Bundle b = new Bundle();
    		intent = new Intent(this, Top100Activity.class);
    		intent.putExtras(b);
    		
    	}
    	else if (v.getId() == R.id.CustomerImageButton){
    		Bundle b = new Bundle();
       		b.putString("Mode", "Customer");
    		intent = new Intent(this, LookupActivity.class);
    		intent.putExtras(b);
    	}
    	else if (v.getId() == R.id.LockImageButton) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			String url = prefs.getString("ddms_preference",
					"http://ddms.example/ddmswebportal");
    		// ACTION_VIEW with this Uri hands the address to whichever installed app handles it.
    		intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		}
    	else
    	{
    		intent = new Intent(this, SelectionListViewActivity.class);
    		Bundle b = new Bundle();
         	
         	// The value is sent as an ordinal, so reordering the ServiceType constants changes
         	// what SelectionListViewActivity receives.
         	if (v.getId() == R.id.SalesImageButton)
         		b.putInt("Type", ServiceType.Sales.ordinal());
         	else if (v.getId() == R.id.AlertsImageButton)
         		b.putInt("Type", ServiceType.Alerts.ordinal());
         	else if (v.getId() == R.id.Top25ImageButton)
         		b.putInt("Type", ServiceType.Top25.ordinal());
         	else if (v.getId() == R.id.ApprovalImageButton)
         		b.putInt("Type", ServiceType.Approval.ordinal());
         	else if (v.getId() == R.id.InventoryImageButton)
         		b.putInt("Type", ServiceType.Inventory.ordinal());
         	else if (v.getId() == R.id.ReportsImageButton)
         		b.putInt("Type", ServiceType.Reports.ordinal());
         	else if (v.getId() == R.id.CustomerImageButton)
         		b.putInt("Type", ServiceType.Customer.ordinal());
         	else if (v.getId() == R.id.PriceImageButton)
         		b.putInt("Type", ServiceType.Price.ordinal());
    		intent.putExtras(b);
    	}
     
     	startActivity(intent);
        
    }
    
    /**
     * Runs when the Authenticate call completes. On success it stores the token, MultiStore and
     * UnlockUsers (true when the field equals "true" in any letter case) and TFPFlag in Utility,
     * then enables the buttons. DeviceUnknown disables them and sends RequestAuthentication. Any
     * other response shows the server's message and disables the buttons.
     */
    private class handleAuthenticate implements SoapTaskCompleteListener {
    	// Handles the result of the authentication call
    	public void onTaskComplete(WebServiceResponse response) {
    		progress.dismiss();
    		// Reset before branching so that a later launcher start can send Authenticate again.
    		authenticating = false;

    		WebServiceResponse.ResponseType t = response.getResponseType();
    		if(t == WebServiceResponse.ResponseType.Success)
    		{
    			Utility.setToken(response.getField("AuthenticationID"));   
				needToAuthenticate = false;
				Utility.setMultiStore(response.getField("MultiStore").toLowerCase().equals("true"));
				Utility.setCanUnlockUser(response.getField("UnlockUsers").toLowerCase().equals("true"));
				Utility.setTftpFlag(response.getField("TFPFlag"));
				if(Utility.TftpFlag().equals("N")){
					Utility.showAlert(Zalrador.this, "Your Lbm System is not configured with the Technology Foundation Pack.  Please call Contoso.");
					enableButtons(false);
				}
				enableButtons(true);
    		}
    		else if (t == WebServiceResponse.ResponseType.DeviceUnknown) {
    			
				enableButtons(false);
                // This replaces progress; handleAuthenticationRequest dismisses this new dialog.
                progress = ProgressDialog.show(Zalrador.this, null, "Requesting Authentication.", true);
				HashMap<String,String> params = new HashMap<String, String>();
	            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				params.put("CustomerNumber", prefs.getString("customer_preference", ""));
				params.put("DeviceID", Utility.getDeviceId());
				params.put("Product", "MM");
				params.put("LoginUser", prefs.getString("user_preference", ""));
				params.put("LoginPassword", prefs.getString("password_preference", ""));
				params.put("Store", prefs.getString("store_preference",""));
				params.put("DeviceType", "Android");
				params.put("FirstName", prefs.getString("first_preference",""));
				params.put("LastName", prefs.getString("last_preference",""));
				params.put("Phone", prefs.getString("phone_preference",""));
		    	new SoapTask("Security", new handleAuthenticationRequest(), params).execute(new String[]{"RequestAuthentication"});
    		}
    		else {
    			Utility.showAlert(Zalrador.this, response.getResponseMessage());
				enableButtons(false);
    		}
    	}	
    }
       
    /**
     * A successful RequestAuthentication is still reported as the device not being licensed, and
     * the buttons stay disabled from the DeviceUnknown branch; a failure shows the response type
     * and message.
     */
    private class handleAuthenticationRequest implements SoapTaskCompleteListener {
    	// Handles the result of the authentication request
    	public void onTaskComplete(WebServiceResponse response) {
    		progress.dismiss();
    		
    		if(response.getResponseType() == WebServiceResponse.ResponseType.Success)
    		{
    			String msg = "This device is not licensed to run Contoso Mobile Manager.  Please contact your System Administrator or your Customer Account Manager."; 
    			Utility.showAlert(Zalrador.this, msg);
    		}
    		else {
    			Utility.showAlert(Zalrador.this, "Error: " + response.getResponseType().toString() + " " + response.getResponseMessage());
    		}
    	}
    }
    
    /**
     * onOptionsItemSelected matches these items by title, not by id, so each title here must match
     * the string tested there.
     */
    private void CreateMenu(Menu menu) {
		menu.setQwertyMode(true);
		MenuItem mnu2 = menu.add(0, 1, 1, "Settings");
		{
			mnu2.setAlphabeticShortcut('s');
			mnu2.setIcon(R.drawable.settings);
		}
		MenuItem mnu3 = menu.add(0, 2, 2, "Exit");
		{
			mnu3.setAlphabeticShortcut('e');
			mnu3.setIcon(R.drawable.exit);
		}
		MenuItem mnu4 = menu.add(0, 2, 3, "Info");
		{
			mnu4.setAlphabeticShortcut('i');
			mnu4.setIcon(R.drawable.info);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		CreateMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if (item.getTitle().equals("Exit")) {
			finish();
		} else if (item.getTitle().equals("Settings")) {
			Intent i = new Intent(this, ZalradorPreferences.class);
			startActivity(i);
		} else if (item.getTitle().equals("Info")) {
			
			String ver = "";
			int build = 0;
			
			// Both values come from the same package lookup; if the package name is not found, the
			// defaults "" and 0 are shown in the dialog.
			try {
				ver = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
				build = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			String message = String.format("Version: %s Build: %d\n\nCopyright © 2011 \nFabrikam Ltd.\n\n%s", ver, build, Utility.getDeviceId());
			String title = Utility.GetPlatformType(this) + " Mobile Manager";
			new AlertDialog.Builder(this).setMessage(message).setTitle(title)
					.setIcon(R.drawable.info)
					.setCancelable(true).show();
		} else {
			// Returning false leaves items this menu did not add to the framework's default
			// handling.
			return false;
		}
		return true;
	}
}
