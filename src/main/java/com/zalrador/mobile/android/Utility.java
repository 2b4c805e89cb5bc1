/*
 * Holds process-wide static settings that the screens share, such as the session token, service
 * base url, device id, multi-store and unlock permissions, and a flag defaulting to N. It also has
 * small helpers for alerts, number and date formatting, connectivity, row shading and platform
 * detection. setUrl and setToken must run before any SoapTask, since serviceUrl and the
 * AuthenticationID parameter read them and would otherwise see null.
 */
package com.zalrador.mobile.android;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class Utility {
	
	public enum PlatformType { ECSPro, Catalyst }
	
	private static String deviceId;
	private static String token;
	private static String url;
	private static String basePath;
	private static String baseUrl;
	/**
	 * These static flags last for the life of the process and change only through their setters.
	 */
	private static boolean multiStore;
	private static boolean unlockUser;
	private static String TFTPFlagValue = "N";

	
	public static void setDeviceId(Context context, ContentResolver mResolver){
	   	final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

	    final String tmDevice, tmSerial, androidId;
	    tmDevice = "" + tm.getDeviceId();
	    tmSerial = "" + tm.getSimSerialNumber();
	    androidId = "" + Settings.Secure.getString(mResolver, Settings.Secure.ANDROID_ID);

	    // Packs three hash codes into a UUID: ANDROID_ID fills the high 64 bits, and the device id
	    // and SIM serial fill the low 64. A missing value becomes the text null through
	    // concatenation, so it still hashes.
	    UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
	    deviceId = deviceUuid.toString();
	}

	public static String getDeviceId(){
		return deviceId;
	}

	public static void setToken(String token) {
		Utility.token = token;
	}

	public static String getToken() {
		return token;
	}
	
	public static void setUrl(String url) {
		Utility.url = url;
	}
	
	/**
	 * Shows a dialog with one OK button whose listener does nothing, so pressing OK only closes
	 * it.
	 */
	public static void showAlert(Context context, String message) {
		
		OnClickListener listen = new OnClickListener() {
			  public void onClick(DialogInterface dialog, int which) {
				  
			  }
	  	};
		
		showAlertBase(context, message, listen);
		
	}
	
	
	public static void showAlertBase(Context context, String message, OnClickListener listen) {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setMessage(message);
		dialog.setButton("OK", listen);
		dialog.show();
		
	}
	
	/**
	 * Appends the service name and .asmx to the stored url; for example, Inventory gives url +
	 * "/Inventory.asmx".
	 */
	public static String serviceUrl(String serviceName) {
		return url + "/" + serviceName + ".asmx";
	}

	public static void setBaseUrl(String s) { baseUrl = s; }
	public static void setBasePath(String s) { basePath = s; }
	
	public static String basePath(String service) {
		return basePath + "/" + service + ".asmx";
	}
	public static String baseUrl() { return baseUrl; }
	
	/**
	 * Truncates toward zero: 12.9 gives 12 and -3.7 gives -3. Empty input gives empty output, and
	 * other non-numbers throw NumberFormatException.
	 */
	public static String DecimalToInt(String dec) {
		String s;
		if(dec.length() == 0)
			s = "";
		else {
			Double d = Double.parseDouble(dec);
			s = "" + d.intValue();
		}
		return s;
	}
	
	/**
	 * Rounds half up to the given places: 2.345 at 2 places gives 2.35, and empty input gives
	 * 0.00. Unparsable text returns the plain 0.
	 */
	public static String DecimalToString(String dec, int places) {
		if(dec.length() == 0)
			dec = "0";
		
		String s = "0";
		
		try {
			BigDecimal bd = new BigDecimal(dec);
			s = bd.setScale(places, RoundingMode.HALF_UP).toString();
		}
		catch (Exception ex) { }
		
		return s;
	}
	
	
	/**
	 * Negative values go in parentheses with a dollar sign, so -12.5 at 2 places gives ($12.50).
	 * Non-negative values get no sign: 12.5 gives 12.50.
	 */
	public static String DecimalToDollars(String dec, int places) {
		String d = DecimalToString(dec, places);
		if(d.startsWith("-")) {
			d = "($" + d.substring(1) + ")";
		}
		return d;
	}
	
	public static String DateParseToString(String dt) {
		String s = "";
		
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			Date d = sdf.parse(dt);
			
			// getYear counts from 1900, so any date before 1970, such as 0001-01-01T00:00:00,
			// gives an empty string.
			if(d.getYear() < 70)
				s = "";
			else {
				SimpleDateFormat tdf = new SimpleDateFormat("MM/dd/yyyy");
				s = tdf.format(d);
			}
		}
		
		// If any exception is thrown for any reason, just return empty string
		catch(Exception ex) {}
		
		return s;
	}
	
	/**
	 * Returns true if an active network is available and connected
	 */
	public static boolean checkInternetConnection(Context context) {      

		ConnectivityManager conMgr =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// First check for active network info. If this is not available, no
		// reason to check anything else.
		return (conMgr.getActiveNetworkInfo() != null &&
			
			// Then make sure the network is available
			conMgr.getActiveNetworkInfo().isAvailable() &&
			
			// Lastly, ensure that we are connected to the network
			conMgr.getActiveNetworkInfo().isConnected());
	}


	public static boolean isMultiStore() {
		return multiStore;
	}


	public static void setMultiStore(boolean multiStore) {
		Utility.multiStore = multiStore;
	}


	public static boolean canUnlockUser() {
		return unlockUser;
	}


	public static void setCanUnlockUser(boolean unlockUser) {
		Utility.unlockUser = unlockUser;
	}
	
	public static void setTftpFlag(String value) {
		TFTPFlagValue = value;
	}
	
	public static String TftpFlag() {
		return TFTPFlagValue;
	}
	
	/**
	 * Even positions get the first value and odd positions the second.
	 */
	public static int rowColor(int position) {
		int[] colors = new int[2];
    	colors[0] = 0x336A737D;
    	colors[1] = 0x33003366;
    	
    	int colorPos = position % colors.length;
    	return colors[colorPos];
	}
	
	/**
	 * A package name containing ecspro, in any case, means ECSPro. Every other package counts as
	 * Catalyst.
	 */
	public static PlatformType GetPlatformType(Context context) {
		
		PlatformType type;
		String s = context.getPackageName();
		
		if(s.toLowerCase().contains("ecspro"))
			type = PlatformType.ECSPro;
		else
			type = PlatformType.Catalyst;

		return type;
	}

	
}
