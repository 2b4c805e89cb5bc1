/*
 * Callback that receives the result of each SoapTask on the UI thread.
 */
package com.zalrador.mobile.android;

interface SoapTaskCompleteListener {
	void onTaskComplete(WebServiceResponse response);
}
