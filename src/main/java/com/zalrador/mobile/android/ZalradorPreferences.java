/*
 * Settings screen that loads its preferences from XML and shows each text setting's current value
 * as its summary, with password_preference masked as asterisks. It walks only the categories
 * directly under the screen and attaches a change listener to each EditTextPreference in them. The
 * listener keeps the summary current as new values are saved.
 */
package com.zalrador.mobile.android;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;

public class ZalradorPreferences extends PreferenceActivity{

	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle bundle) {
		
        super.onCreate(bundle);
        addPreferencesFromResource(R.xml.preferences);
   
		// Set summary to be the user-description for the selected value
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		

	    // Only EditTextPreferences placed directly inside a top-level PreferenceCategory get
	    // summaries; ones on the screen itself or nested deeper are not touched.
	    int cnt = getPreferenceScreen().getPreferenceCount();
	    
	    for (int i=0; i<cnt; i++) {
	    
		    Preference p = getPreferenceScreen().getPreference(i);
		    if ( p instanceof PreferenceCategory) {
		        PreferenceCategory pc = (PreferenceCategory)p;
		        
			    int pccnt = pc.getPreferenceCount();

			    for (int j=0; j<pccnt; j++) {
		        
			        Preference sp = pc.getPreference(j);
				    if (sp instanceof EditTextPreference) {
				        final EditTextPreference edp = (EditTextPreference) sp;
				        
				        edp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
							// Returning true lets the new value be saved. The summary uses
							// newValue because the stored value is not yet updated when this runs.
							public boolean onPreferenceChange(Preference preference, Object newValue) {
								if(preference.getKey().equals("password_preference"))
									
									preference.setSummary("********");
								
								else
									preference.setSummary(newValue.toString());
								return true;
							}
				        });
					        
				        String key = edp.getKey();
				        // The first summary shows the stored value, or empty if unset, with the
				        // password masked in the same way.
				        String s = shared.getString(key, "");
				        if (key.equals("password_preference"))
				        	s = "********";
				        
			    		edp.setSummary(s);
				    } 
		        }  
		    } 
	    }
    }
 
}
