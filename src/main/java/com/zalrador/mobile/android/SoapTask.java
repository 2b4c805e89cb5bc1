/*
 * Runs one SOAP call off the UI thread and hands a WebServiceResponse to a listener back on the UI
 * thread. A constructor picks string or object parameters. doInBackground builds the endpoint from
 * Utility.serviceUrl and the service name, then calls soap with the method name. onPostExecute
 * turns either the reply or the stored error text into a response for the callback. errorMessage
 * is the state the two phases share: it is written in the background and read after.
 */
package com.zalrador.mobile.android;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class SoapTask extends AsyncTask<String, Void, SoapObject> {

	private SoapTaskCompleteListener callback;
	private HashMap<String, String> params;
	private HashMap<String, Object> objectParams;
	/**
	 * Chooses which map soap() reads. Only the four-argument constructor sets it, to true.
	 * Otherwise it stays false and params is used.
	 */
	private boolean paramsAreObjects;
	/**
	 * Written by doInBackground when the call throws, and read by onPostExecute to fill the
	 * failure response. It stays null if the call returns null without throwing.
	 */
	private String errorMessage;
	private String service;
	
	private final static String NAMESPACE_PREFIX = "http://zalrador.com/Services";
	private final static String tag = "SoapTask";
		  
    public SoapTask(String service, SoapTaskCompleteListener cb, HashMap<String, String> paramCol) 
    {
    	this.service = service;
    	callback = cb;
    	this.params = paramCol;
    }
    
    public SoapTask(String service, SoapTaskCompleteListener cb, HashMap<String, Object> paramCol, boolean isObject) 
    {
    	this.service = service;
    	callback = cb;
    	this.objectParams = paramCol;
    	paramsAreObjects = true;
    }

    /**
     * Only the first method name is used. It serves as the SOAP method and, joined to the
     * namespace, as the SOAP action; for example, UnlockUser gives NAMESPACE_PREFIX +
     * "/UnlockUser". Every exception is caught, so a failure leaves result null.
     */
    protected SoapObject doInBackground(String... methods) {
        SoapObject result = null;
        
		try{
        	String url = Utility.serviceUrl(service);
		 	result = soap(methods[0], NAMESPACE_PREFIX + "/" + methods[0], NAMESPACE_PREFIX, url);
		}
		catch(Exception ex){
			Log.d(tag, String.valueOf(ex.getMessage()));
			errorMessage = ex.getMessage();
		}	
        return result;
    }

    protected void onPostExecute(SoapObject result) {
        if(result==null){
             // No response object: report the stored error as a parse error
             WebServiceResponse response = new WebServiceResponse();
             response.setResponseType(WebServiceResponse.ResponseType.ParseError);
             response.setResponseMessage(errorMessage);
             callback.onTaskComplete(response);
        }
        else{
        	// A non-null reply is parsed into a response. In both branches the listener runs on
        	// the UI thread.
        	WebServiceResponse response = WebServiceResponse.ParseWebServiceResponse(result);
        	callback.onTaskComplete(response);
        }
    }

    /**
    * Calls the specified SOAP method on the endpoint
    *
    * @return SoapObject - the returned response object
    */
    public SoapObject soap(String METHOD_NAME, String SOAP_ACTION, String NAMESPACE, String URL)
        throws IOException, XmlPullParserException
    {
        // Each map entry becomes one child property of the request, so HashMap iteration order
        // decides the element order.
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        if(paramsAreObjects){
        	Set<String> keys = objectParams.keySet();
        	for(String key : keys){
        		request.addProperty(key, objectParams.get(key));
        	}
        }
        else{
	        Set<String> keys = params.keySet();
	        for(String key : keys){
	        	request.addProperty(key, params.get(key));
	        }
        }

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        // Serialises in the form that .NET ASMX services expect, which matches the .asmx endpoints
        // built by Utility.serviceUrl.
        envelope.dotNet=true;
        envelope.setOutputSoapObject(request);

        // Disable HTTP keep-alive connections
        System.setProperty("http.keepAlive", "false");

        // Send the SOAP message and wait for the reply
        HttpTransportSE httpTransport = new HttpTransportSE(URL, 2*60*1000);
        // The transport above waits up to 2*60*1000 = 120000 ms, or two minutes. debug keeps the
        // raw request and response dumps on the transport.
        httpTransport.debug = true;
        
        Log.d(tag, METHOD_NAME + " started...");
        httpTransport.call(SOAP_ACTION, envelope);
                
        // The cast assumes a complex reply. A primitive reply throws ClassCastException, which
        // doInBackground catches and reports as a parse error.
        SoapObject result = (SoapObject)envelope.getResponse();
        
        Log.d(tag, METHOD_NAME + " complete");

        return result;
    }

}
