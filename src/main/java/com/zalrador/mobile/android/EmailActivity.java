/*
 * Shows a description passed in the launching intent and pre-fills an email field from the saved
 * email_preference. On a button press it sends the intent's id, the current Utility token and the
 * typed address to the User service's RunTask operation through SoapTask. A progress dialog stays
 * up until handleTask gets the response. An alert then reports success or the error, and
 * dismissing it closes this activity.
 */
package com.zalrador.mobile.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

public class EmailActivity extends Activity {
	
	/**
	 * Guid taken from the launching intent's "Id" extra and sent back unchanged with the request.
	 */
	private String id; 
	ProgressDialog progress;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
		// add the header
		requestWindowFeature(Window.FEATURE_LEFT_ICON);				
        setContentView(R.layout.emailview);
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        
		Bundle b = this.getIntent().getExtras();
		id = b.getString("Id");
		TextView tv = (TextView)findViewById(R.id.TextViewDesc);
		tv.setText( b.getString("Text"));

		EditText t = (EditText)findViewById(R.id.EditTextEmail);
		// Starts with the saved address, or empty when none is stored; the user may edit it before
		// submitting.
		t.setText(prefs.getString("email_preference", ""));
    }
    
	public void onClick(View v) {
  		
		// Kept in a field so that handleTask can dismiss it when the call returns.
		progress = ProgressDialog.show(this, null, "Submitting report.", true);    	        
		HashMap<String,String> params = new HashMap<String, String>();
		params.put("AuthenticationID", Utility.getToken());
		params.put("Guid", id);
		params.put("EmailAddress", ((EditText)findViewById(R.id.EditTextEmail)).getText().toString());
		new SoapTask("User", new handleTask(), params).execute(new String[]{"RunTask"});		
		
		Log.d("", id);			
	}
 
	private class handleTask implements SoapTaskCompleteListener {
       	public void onTaskComplete(WebServiceResponse response) {    
       		
       		progress.dismiss();
       		
       		// Both outcomes share this listener, so the activity finishes after either alert is
       		// acknowledged.
       		DialogInterface.OnClickListener listen = new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				EmailActivity.this.finish();					
    			}
    		};
    		
       		if (response.getResponseType() == WebServiceResponse.ResponseType.Success) {       									
        		Utility.showAlertBase(EmailActivity.this, "Report Submitted", listen);
       		} else {
       			Utility.showAlertBase(EmailActivity.this, "Error: " + response.getResponseType().toString() + " " + response.getResponseMessage(), listen);
       		}
       	}
	}
}
