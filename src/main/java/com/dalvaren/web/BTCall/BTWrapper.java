package com.dalvaren.web.BTCall;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.dalvaren.web.BTCall.bluetooth.BluetoothAdapterBase;
import com.dalvaren.web.Common.CrashReporter;

import java.util.List;

/**
 * BTWrapper contains code related to the functionality of the "Use call button"
 * feature which allows BT Call to act as a default receiver of the call button.
 *
 */
public class BTWrapper extends Activity {
	/**
	 * Clears the "Preferred application" list to make sure that the system
	 * doesn't keep remembering that we wanted BT Call as default application
	 * for the call button.
	 * 
	 * @param context The context of the application.
	 * @param thisapp The name of this application.
	 */
	public static void clearPreferredActivities(Context context, String thisapp) {
        /*
         * A missing permission is ignored.
		 */
        try {
			// Clearing another package's choice needs a permission. Without it the
			// SecurityException is swallowed and callers carry on.
			context.getPackageManager().clearPackagePreferredActivities(thisapp);
		} catch (SecurityException e) {
		}
	}
	

    /**
     * This method is called when the activity is created. It contains
     * the code that forwards the call button to the default program.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        CrashReporter.install(this, "BTCall", "API_KEY_PLACEHOLDER");

        // With the feature off nothing is forwarded, and the stored default choice is cleared so
        // the call button stops landing here.
        if (!BTCallSettings.isCallButtonEnabled(this)) {
        	/*
        	 * Call button setting disabled. Clear preferred activities for this app.
        	 */
        	clearPreferredActivities(this, getPackageName());
        	finish();
        } else {
	        // The action is checked for null first. Any launch other than the call button just
	        // finishes.
	        if ((getIntent().getAction() != null) && getIntent().getAction().equals("android.intent.action.CALL_BUTTON")) {
	        	/*
	        	 * Find the default app that receives the "android.intent.action.CALL_BUTTON"
	        	 * message, which is not BT Call.
	        	 */
	            Intent intent = new Intent("android.intent.action.CALL_BUTTON");
	            intent.addCategory("android.intent.category.DEFAULT");
		        ComponentName name = intent.resolveActivity(getPackageManager());
				/*
			     * Get the current registered forward activity.
			     */
	        	String appname = name.getPackageName();
	        	String classname = name.getClassName();
	        	/*
		         * No app to forward to?
	        	 */
		        if (appname.equals("android") || appname.equals(this.getPackageName())) {
		            // Package "android" means no single default, and this package would forward to
		            // itself. A stored forward target that the system still offers is preferred;
		            // otherwise the first candidate that is not this package is used.
		            List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				    /*
				     * Check if package name is same as one of the already forward
				     * activity name. That still exists.
				     */
		        	appname = "";
	        	    for (int i = 0; i < activities.size(); i++) {
	        	        ResolveInfo ri = activities.get(i);
	        	        if (ri.activityInfo.applicationInfo.packageName.equals(PreferenceManager.getDefaultSharedPreferences(this).getString("settings_forwardactivity",""))) {
		        			appname = ri.activityInfo.applicationInfo.packageName;
		        			classname = ri.activityInfo.name;
	        				break;
	        			}
	        	    }
				    /*
				     * Any preferred activities still exists?
				     */
		        	if (appname == null || appname.length() == 0) {
		        	    int first = 0;
		        	    while (first < activities.size() - 1 && activities.get(first).activityInfo.applicationInfo.packageName.equals(getPackageName()))
		        	        first++;
	        	        ResolveInfo ri = activities.get(first);
	        			appname = ri.activityInfo.applicationInfo.packageName;
	        			classname = ri.activityInfo.name;
		        	}
		        }

		        Intent displayintent = new Intent();   
		        // An explicit component bypasses resolution, so this activity cannot be chosen
		        // again.
		        displayintent.setComponent(new ComponentName(appname, classname));
		        displayintent.setAction("android.intent.action.CALL_BUTTON");
				displayintent.addCategory(Intent.CATEGORY_DEFAULT);
				displayintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(displayintent);
				
	        	/*
	        	 * Should we start Bluetooth due to time conditions?
	        	 */
				if (BTCallSettings.isInScheduledTime(this) && BTCallSettings.getDevice(this) == 1) {
					// Bluetooth is switched on only within a scheduled period for device index 1,
					// and only if a controller exists.
					if (BTCallServiceReceiver.getController(this) == null) {
			        	finish();
			        	return;
			        }
			        // If Bluetooth is already on, neither the marker nor a scheduled stop is set,
			        // so Bluetooth turned on elsewhere is left alone.
			        if (BluetoothAdapterBase.isEnabled()) {
			        	finish();
			        	return;
			        }
			        BluetoothAdapterBase.enable();
			        /*
			         * Mark that Bluetooth was activated for the scheduled time period.
			         */
			        BTCallSettings.setCallActive(this);
			        BTCallServiceReceiver.scheduleStop(this, BTCallSettings.getOff(this));
				}
	        	finish();
	        } else {
	        	/*
	        	 * Startup with no action. End this activity.
	        	 */
	        	finish();
	        }
        }
    }
}
