/*
 * Unlocks the account whose user name is typed in, through the User service's UnlockUser call, and
 * can require a password change. unlockClick checks the input, shows progress and starts a
 * SoapTask with string parameters. handleUnlock dismisses the progress and reports success, an
 * internal error or any other failure in an alert.
 */
package com.zalrador.mobile.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;

import com.zalrador.mobile.android.WebServiceResponse.ResponseType;

public class UnlockActivity extends Activity {
	
	ProgressDialog progress;
	
	public void onCreate(Bundle savedInstanceState) {
	 	super.onCreate(savedInstanceState);
	  	requestWindowFeature(Window.FEATURE_LEFT_ICON);
	  	setContentView(R.layout.unlock);
	  	setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
	}
	
	public void unlockClick(View view) {
		
		EditText et = (EditText) findViewById(R.id.EditTextUnlock);
		String tx = et.getText().toString();
		
		// An empty entry only shows a toast; no progress dialog appears and no request is sent.
		if(tx.equals("")) {
			Toast.makeText(this, "You must enter a user", Toast.LENGTH_SHORT).show();
		}
		else {
			
			CheckBox cb = (CheckBox) findViewById(R.id.CheckBoxRequire);
			
			progress = ProgressDialog.show(UnlockActivity.this, null, "Unlocking user.", true);
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("AuthenticationID", Utility.getToken());
			params.put("User", tx);
			// StoreNumber is always sent empty. The checkbox state is sent as the text true or
			// false.
			params.put("StoreNumber", "");
			params.put("RequirePasswordChange", Boolean.toString(cb.isChecked()));
			new SoapTask("User", new handleUnlock(), params).execute( "UnlockUser" );

		}
	}
	
	private class handleUnlock implements SoapTaskCompleteListener {
	    public void onTaskComplete(WebServiceResponse response) {
	    	
	    	progress.dismiss();
	    	
	    	// InternalError gets its own wording. Every other non-success type is shown by name
	    	// with its message.
	    	if(response.getResponseType() == ResponseType.Success) {
	    		Utility.showAlert(UnlockActivity.this, "User Unlocked");
	    	}
	    	else if(response.getResponseType() == ResponseType.InternalError){
				Utility.showAlert(UnlockActivity.this, "Request Failed\n\n" + response.getResponseMessage());
	    	}
	    	else {
	    		Utility.showAlert(UnlockActivity.this, "Error: " + response.getResponseType().toString() + " " + response.getResponseMessage());
	    	}
	    	
	    }
	}
	
}
