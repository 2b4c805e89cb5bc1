/*
 * Shows a chart image returned by a SoapTask call whose service, method and parameter map come
 * from the intent extras, and reloads it when one of four interval options is tapped. onCreate
 * adapts the screen for two methods: ItemStatus swaps the toolbar for a total label, and
 * CashBalanceByTerminalByClerkList swaps the image area for a WebView and sets webView.
 * handleResponse dismisses the progress dialog and draws the base64 image into whichever view
 * onCreate left in place. soap builds a ksoap2 request directly from the method name, the passed
 * bundle and the current interval.
 */
package com.zalrador.mobile.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class ImageViewActivity extends Activity {

	/**
	 * Method and service stay fixed for the activity's life; every reload repeats the same call
	 * with the updated params.
	 */
	String method;
	String service;
	String date;
	/**
	 * Starts null and is set only by tapping an interval option.
	 */
	String interval;
	/**
	 * The same map goes to every SoapTask, so an Interval put by onClick is sent on all later
	 * requests.
	 */
	HashMap<String, String> params;
	Bundle passedBundle;
	ProgressDialog progress;
	/**
	 * Set to true once onCreate has replaced the image area with a WebView; handleResponse uses it
	 * to pick how to show the image.
	 */
	boolean webView;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      requestWindowFeature(Window.FEATURE_LEFT_ICON);
      setContentView(R.layout.imageview);
      setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
      
      // Get the Bundle by calling getExtras() from the Intent
      webView = false;
      passedBundle = this.getIntent().getExtras();
      
      service = passedBundle.getString("Service");
      method = passedBundle.getString("Method");
      params = (HashMap<String, String>) passedBundle.getSerializable("params");
      
      // ItemStatus gets no interval options: the toolbar is emptied and shows only the "Amount"
      // extra, for example "Total: $15.20".
      if (method.equals("ItemStatus")) {
    	  LinearLayout layout = (LinearLayout) this.findViewById(R.id.ToolBar);
    	  layout.removeAllViews();
    	  
    	  TextView tv = new TextView(this.getBaseContext());
    	  tv.setText("Total: $" + passedBundle.getString("Amount"));
    	  
    	  LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	  layoutParams.gravity = Gravity.CENTER;
    	  tv.setLayoutParams(layoutParams);
    	  
    	  layout.addView(tv);
      }
      else if (method.equals("CashBalanceByTerminalByClerkList")) {
	      // Removing all views drops the ImageView, so results for this method must go to the
	      // WebView instead.
	      LinearLayout layout = (LinearLayout) this.findViewById(R.id.ImageViewLayout);
	      layout.removeAllViews();
	      
	      WebView web = new WebView(this.getBaseContext());
	      // handleResponse finds the WebView by this same id, so the two values must match.
	      web.setId(642);
	      LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
          web.setLayoutParams(lp); 
	      layout.addView(web);
	      
	      webView = true;
      }
      
      progress = ProgressDialog.show(ImageViewActivity.this, null, "Loading data.", true);
      SoapTask soapTask = new SoapTask(service, new handleResponse(), params);
      soapTask.execute(method);
    }
    
	/**
	 * All four options get their grey icon and normal text, then the tapped one is highlighted and
	 * the data reloaded with its interval. A tapped TextView that is none of the four keeps the
	 * previous interval, which is null before any option was chosen.
	 */
	public void onClick(View v) {
		if (v instanceof TextView) {
			TextView tv = (TextView)this.findViewById(R.id.option1);
			Drawable dimg = getBaseContext().getResources().getDrawable(R.drawable.mmhourlybw);
			tv.setCompoundDrawablesWithIntrinsicBounds(null, dimg, null, null);
			tv.setTypeface(null, Typeface.NORMAL);
			
			tv = (TextView)this.findViewById(R.id.option2);
			dimg = getBaseContext().getResources().getDrawable(R.drawable.mmdailybw);
			tv.setCompoundDrawablesWithIntrinsicBounds(null, dimg, null, null);
			tv.setTypeface(null, Typeface.NORMAL);
	
			tv = (TextView)this.findViewById(R.id.option3);
			dimg = getBaseContext().getResources().getDrawable(R.drawable.mmweeklybw);
			tv.setCompoundDrawablesWithIntrinsicBounds(null, dimg, null, null);
			tv.setTypeface(null, Typeface.NORMAL);
			
			tv = (TextView)this.findViewById(R.id.option4);
			dimg = getBaseContext().getResources().getDrawable(R.drawable.mmmonthlybw);
			tv.setCompoundDrawablesWithIntrinsicBounds(null, dimg, null, null);
			tv.setTypeface(null, Typeface.NORMAL);
			
			
			tv = (TextView)v;
			if (tv.getId() == R.id.option1) {
				interval = "Hourly";
				tv.setTypeface(null, Typeface.BOLD); //Set buttons text to bold
				Drawable simg = getBaseContext().getResources().getDrawable(R.drawable.mmhourly);
				tv.setCompoundDrawablesWithIntrinsicBounds(null, simg, null, null);
			}
			else if (tv.getId() == R.id.option2) {
				interval = "Daily";
				tv.setTypeface(null, Typeface.BOLD); //Set buttons text to bold
				Drawable simg = getBaseContext().getResources().getDrawable(R.drawable.mmdaily);
				tv.setCompoundDrawablesWithIntrinsicBounds(null, simg, null, null);
			}
			else if (tv.getId() == R.id.option3) {
				interval = "Weekly";
				tv.setTypeface(null, Typeface.BOLD); //Set buttons text to bold
				Drawable simg = getBaseContext().getResources().getDrawable(R.drawable.mmweekly);
				tv.setCompoundDrawablesWithIntrinsicBounds(null, simg, null, null);
			}
			else if (tv.getId() == R.id.option4) {
				interval = "Monthly";
				tv.setTypeface(null, Typeface.BOLD); //Set buttons text to bold
				Drawable simg = getBaseContext().getResources().getDrawable(R.drawable.mmmonthly);
				tv.setCompoundDrawablesWithIntrinsicBounds(null, simg, null, null);
			}
			
			// Overwrites any Interval already in params; for example, tapping option3 sends
			// "Weekly".
			params.put("Interval", interval);
			
			progress = ProgressDialog.show(ImageViewActivity.this, null, "Loading data.", true);
			SoapTask soapTask = new SoapTask(service, new handleResponse(), params);
			soapTask.execute(method);
		}
	}
	
	private class handleResponse implements SoapTaskCompleteListener {
    	public void onTaskComplete(WebServiceResponse response) {
    		// progress always refers to the dialog from the latest request, since onCreate and
    		// onClick both reassign it before starting a task.
    		progress.dismiss();
    		if (response.getResponseType() == WebServiceResponse.ResponseType.Success) {
    			String encoded = response.getField("ImageAsBase64");
    			if (webView) {
    				// onCreate replaced the ImageView with this WebView, which shows the image.
    				((WebView) findViewById(642)).loadData(encoded, "image/png", "base64");
    				return;
    			}
				// The base64 text is decoded to raw bytes, and BitmapFactory works out the image
				// format from them.
				byte[] img = Base64.decode(encoded, Base64.DEFAULT);
		        Bitmap b = BitmapFactory.decodeByteArray(img, 0, img.length);
		        ImageView iv = (ImageView) findViewById(R.id.ImageView);
		        iv.setImageBitmap(b);
            }
            else {
            	Utility.showAlert(ImageViewActivity.this, "Error: " +  response.getResponseType().toString() + " " + response.getResponseMessage());
            }
    	}
    }
    
    public SoapObject soap(String methodName, String SOAP_ACTION, String NAMESPACE, String URL ) throws IOException, XmlPullParserException
    {
        // Each recognised method adds its own key from the passed bundle plus the current
        // interval. CashBalanceByTerminalByClerkList sends only the store number, and any other
        // name sends only AuthenticationID.
        SoapObject Request = new SoapObject(NAMESPACE,methodName);

        Request.addProperty("AuthenticationID","5");
        if (methodName.equals("SalesByStore")) {
        	Request.addProperty("StoreNumber",passedBundle.getString("StoreNumber"));
        	Request.addProperty("Interval",this.interval);
        }	
        else if (methodName.equals("SalesByDepartment")) {
        	Request.addProperty("DepartmentNumber",passedBundle.getString("DepartmentNumber"));
        	Request.addProperty("Interval",this.interval);
        }
        else if (methodName.equals("SalesByClass")) {
        	Request.addProperty("ClassNumber",passedBundle.getString("ClassNumber"));
        	Request.addProperty("Interval",this.interval);
        }
        else if (methodName.equals("SalesByEmployee")) {
        	Request.addProperty("EmployeeID",passedBundle.getString("EmployeeID"));
        	Request.addProperty("Interval",this.interval);
        }
        else if (methodName.equals("ItemStatus")) {
        	Request.addProperty("SKU",passedBundle.getString("SKU"));
        	Request.addProperty("Interval",this.interval);
        }
        else if (methodName.equals("CashBalanceByTerminalByClerkList")) {
        	Request.addProperty("StoreNumber",passedBundle.getString("StoreNumber"));
        }
        
        SoapSerializationEnvelope soapEnvelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // With dotNet set, ksoap2 encodes the envelope the way .NET web services expect.
        soapEnvelope.dotNet=true;
        
        soapEnvelope.setOutputSoapObject(Request);

        HttpTransportSE httpTransport = new HttpTransportSE(URL);
        // debug keeps the raw request and response text on the transport for inspection.
        httpTransport.debug = true;
       
        httpTransport.call(SOAP_ACTION, soapEnvelope );
        
        // The first body element is cast to SoapObject, so a primitive response would fail the
        // cast.
        SoapObject result = (SoapObject)soapEnvelope.getResponse();
        return result;
    }

    
}
