package com.dalvaren.web.BTCall;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.TimePickerPreference;

import com.dalvaren.web.Common.CrashReporter;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Settings activity.
 *
 */
public class BTCallSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Returns the value of the "Preferred device" setting.
     * 
     * @param context The context of the application.
     * @return 
     * 	The index of the preferred device in the settings_device_summaries array.
     */
	public static int getDevice(Context context) {
		// ListPreference stores its value as a string, so it is parsed here. An unset key gives 0,
		// and a non-numeric value throws NumberFormatException.
		return Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString("settings_device","0")).intValue();
	}
	
    /**
     * Returns the value of the "settings_off" setting. 
     * 
     * @param context The context of the application.
     * @return 
     * 	The numeric value of the setting.
     */
	public static int getOff(Context context) {
		// Parsed the same way as getDevice; an unset key gives 0.
		return Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString("settings_off","0")).intValue();
	}
	
    /**
     * Returns true if the "Never call app" setting is active.
     * 
     * @param context The context of the application.
     * @return 
     * 	True if the option is active.
     */
	public static boolean isCallNone(Context context) {
		// settings_call holds one of "0", "1" or "2", so at most one of isCallNone, isCallAlways
		// and isCallTimed is true. An unset key counts as never.
		return PreferenceManager.getDefaultSharedPreferences(context).getString("settings_call", "0").equals("0");
	}

    /**
     * Returns true if the "Always call app" setting is active.
     * 
     * @param context The context of the application.
     * @return 
     * 	True if the option is active.
     */
	public static boolean isCallAlways(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("settings_call", "0").equals("1");
	}

    /**
     * Returns true if the "Call app only in the time period" setting is active.
     * 
     * @param context The context of the application.
     * @return 
     * 	True if the option is active.
     */
	public static boolean isCallTimed(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("settings_call", "0").equals("2");
	}

    /**
     * Returns the value of the "Language" setting. 
     * 
     * @param context The context of the application.
     * @return 
     * 	"0" for system default. Otherwise contains the language locale i.e. "en".
     */
	public static String getLocale(Context context) {
		// The "0" sentinel is resolved in applyLocale, not here, so callers can tell system
		// default apart from an explicit language.
		return PreferenceManager.getDefaultSharedPreferences(context).getString("settings_locale","0");
	}

    /**
     * Sets the CallActive marker.
     * 
     * @param context The context of the application.
     */
    public static void setCallActive(Context context) {
    	SharedPreferences sharedPreferences;
    	SharedPreferences.Editor editor;

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();

        // commit() writes synchronously, so the marker is stored before this returns.
        editor.putBoolean("call_active", true);
        editor.commit();
    }

    /**
     * Clears the CallActive marker. 
     * 
     * @param context The context of the application.
     */
    public static void clearCallActive(Context context) {
    	SharedPreferences sharedPreferences;
    	SharedPreferences.Editor editor;
    	
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.putBoolean("call_active", false);
        editor.commit();
    }

    /**
     * Returns the value of the "Use call button" setting. 
     * 
     * @param context The context of the application.
     * @return 
     * 	True if the option is active.
     */
	public static boolean isCallButtonEnabled(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("settings_callbutton", false);
	}

	/**
	 * These switches read false until the user sets them.
	 */
	public static boolean isInternationalBt(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("settings_intl_bt", false);
	}

	public static boolean isServiceDisabled(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("settings_disableservice", false);
	}

    /**
     * Applies the language in the "Language" setting. 
     * 
     * @param context The context of the application.
     */
	public static void applyLocale(Context context) {
		String language = getLocale(context);
		// For system default the language is taken from BTCall.language instead.
		if (language.equals("0"))
			language = BTCall.language;
        Locale locale = new Locale(language);
        // Locale.setDefault changes the default for the whole process, not just these resources.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.setToDefaults();
        config.locale = locale;
        // Only strings loaded after this call use the new locale. Views already inflated keep
        // their text, which is why the settings screen restarts itself on a locale change.
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
	}
	
	/**
	 * Used for calculating wether now is inside one of the time periods
	 * defined in the settings.
     * 
     * @param context The context of the application.
	 * @return True if now is inside a time period, or if no time period is enabled.
	 */
	public static boolean isInScheduledTime(Context context) {
		// With no period enabled the schedule sets no limit, so the result stays true.
		boolean ret = true;
		
		/*
		 * Are any of the time periods enabled?
		 */
		if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("settings_time_enabled_1", false) ||
			PreferenceManager.getDefaultSharedPreferences(context).getBoolean("settings_time_enabled_2", false) ||
			PreferenceManager.getDefaultSharedPreferences(context).getBoolean("settings_time_enabled_3", false) ||
			PreferenceManager.getDefaultSharedPreferences(context).getBoolean("settings_time_enabled_4", false))
		{
			// Once any period is enabled, now must fall inside one of them to count.
			ret = false;
			String start, end;
			String timestring[];
			int starttime, endtime, now;
			GregorianCalendar calendar = new GregorianCalendar();
	        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Minus one gives 0 to 6, as used in
	        // the settings_time_day<n>_<period> keys.
	        int dayofweek = calendar.get(Calendar.DAY_OF_WEEK)-1;
	        // Minutes since midnight, e.g. 14:35 gives 14*60+35 = 875.
	        now = calendar.get(Calendar.HOUR_OF_DAY)*60+calendar.get(Calendar.MINUTE);
	        boolean day = false;
			for (int i = 1; i < 5; i++) {
				/*
				 * For all time periods that are enabled and where the current
				 * day-of-week is allowed ...
				 */
				if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("settings_time_enabled_"+String.valueOf(i), false)) {
					start = PreferenceManager.getDefaultSharedPreferences(context).getString("settings_time_start_"+String.valueOf(i),"00:00");
					timestring = start.split(":");
					// Times are stored as "HH:MM", so "08:30" gives 510. A value without a colon
					// throws.
					starttime = Integer.valueOf(timestring[0])*60+Integer.valueOf(timestring[1]);
					end = PreferenceManager.getDefaultSharedPreferences(context).getString("settings_time_end_"+String.valueOf(i),"00:00");
					timestring = end.split(":");
					// Both bounds are inclusive: a period from 08:00 to 17:00 matches minutes 480
					// through 1020.
					endtime = Integer.valueOf(timestring[0])*60+Integer.valueOf(timestring[1]);

					/*
					 * Calculate the time in minutes since 00:00 for both start, end and now and see
					 * if now if within the start and end interval.
					 */
					if (now >= starttime && now <= endtime) {
						// A period matches if either its whole-week flag or the flag for today is
						// set.
						if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("settings_time_week_"+String.valueOf(i), false))
							day = true;
						if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("settings_time_day"+String.valueOf(dayofweek)+"_"+String.valueOf(i), false))
							day = true;
						if (day) {
							ret = true;
							// The first matching period is enough.
							break;
						}
					}
				}
			}
		}
		return ret;
	}
	
    /** 
     * Called when the activity is first created. 
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        /*
         * Load the preferences from the resource.
         */
    	addPreferencesFromResource(R.layout.settings); {

        	/*
        	 * Update the summaries of the list preferences.
        	 */
           	ListPreference listPreference = (ListPreference)findPreference("settings_call");
           	// Values of settings_call are numeric strings used directly as indexes into
           	// settings_call_summaries, so the two resources must stay aligned.
           	int index = Integer.valueOf(listPreference.getValue()).intValue();
            listPreference.setSummary(getResources().getTextArray(R.array.settings_call_summaries)[index]);
           	
           	listPreference = (ListPreference)findPreference("settings_device");
            // The same index rule applies to settings_device and its summaries array.
            listPreference.setSummary(getResources().getTextArray(R.array.settings_device_summaries)[getDevice(this)]);
            
           	listPreference = (ListPreference)findPreference("settings_off");
            // settings_off shows the text of its selected entry rather than a separate summaries
            // array.
            listPreference.setSummary(listPreference.getEntry());

            /*
             * Force call of onSharedPreferenceChanged to initialize the time periods.
             */
            for (int i = 1; i < 5; i++) {
	      		// The listener is not registered until onResume, so the summaries of the four
	      		// periods are filled by calling the handler directly.
	      		String key = "settings_time_enabled_"+String.valueOf(i);
	      		onSharedPreferenceChanged(PreferenceManager.getDefaultSharedPreferences(getBaseContext()), key);

	            key = "settings_time_start_"+String.valueOf(i);
	      		onSharedPreferenceChanged(PreferenceManager.getDefaultSharedPreferences(getBaseContext()), key);

	            key = "settings_time_end_"+String.valueOf(i);
	      		onSharedPreferenceChanged(PreferenceManager.getDefaultSharedPreferences(getBaseContext()), key);
            }
    	} 
	}
    
    /**
     * Called when the activity goes into the background.
     * Used for unregistering the listener.
     */
    @Override
    protected void onPause() {
    	// The listener is registered only between onResume and onPause, so changes made while the
    	// screen is hidden don't update its summaries.
    	super.onPause();
    	
    	/*
    	 * Unregister the PreferenceChangeListener when the activity goes to
    	 * the background.
    	 */
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Called when the activity starts running.
     * Used for registering the listener.
     */
    @Override
    protected void onResume() {
        super.onResume();
        
        /*
         * Register the PreferenceChangeListener when the activity gets the focus.
         */
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }
    
    /**
     * Called when the preference has been changed. Used for updating the summaries.
     */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// A new language needs fresh views. The screen is started again under the new locale, and
		// this instance finishes with RESULT_OK.
		if (key.equals("settings_locale")) {
			applyLocale(this);
			Intent intent = new Intent(this, BTCallSettings.class);
			this.startActivity(intent);
			this.setResult(RESULT_OK);
			this.finish();
		} else {
			if (key.equals("settings_call")) {
	           	ListPreference listPreference = (ListPreference)findPreference("settings_call");
	           	// Same index rule as in onCreate.
	           	int index = Integer.valueOf(listPreference.getValue()).intValue();
	           	
	            listPreference.setSummary(getResources().getTextArray(R.array.settings_call_summaries)[index]);
	        } else if (key.equals("settings_device")) {
	           	ListPreference listPreference = (ListPreference)findPreference("settings_device");
	            listPreference.setSummary(
	            		getResources().getTextArray(R.array.settings_device_summaries)[getDevice(this)]);
	        } else if (key.equals("settings_off")) {
	           	ListPreference listPreference = (ListPreference)findPreference("settings_off");
	            listPreference.setSummary(listPreference.getEntry());
	        } else if (key.startsWith("settings_time_start_")) {
	            // Only the period whose key matches is updated. The summary shows the stored
	            // "HH:MM" text, or "00:00" when unset.
	            for (int i = 1; i < 5; i++) {
	            	String paramname;
	            	paramname = "settings_time_start_"+String.valueOf(i);
	    	        if (key.equals(paramname)) {
	    	        	TimePickerPreference timePickerPreference = (TimePickerPreference)findPreference(paramname);
	    	        	timePickerPreference.setSummary(sharedPreferences.getString(paramname, "00:00"));
	    	        }
	            }
	        } else if (key.startsWith("settings_time_end_")) {
	            for (int i = 1; i < 5; i++) {
	            	String paramname;
	            	paramname = "settings_time_end_"+String.valueOf(i);
	    	        if (key.equals(paramname)) {
	    	        	TimePickerPreference timePickerPreference = (TimePickerPreference)findPreference(paramname);
    	        		timePickerPreference.setSummary(sharedPreferences.getString(paramname, "00:00"));
	    	        }
	            }
	        } else if (key.startsWith("settings_time_enabled_")) {
	            for (int i = 1; i < 5; i++) {
	            	String paramname,screenname;
	            	paramname = "settings_time_enabled_"+String.valueOf(i);
	            	// settings_time_<n> is the sub-screen of period n; its summary shows whether
	            	// the period is enabled.
	            	screenname = "settings_time_"+String.valueOf(i);
	    	        if (key.equals(paramname)) {
	    	        	PreferenceScreen preferenceScreen = (PreferenceScreen)findPreference(screenname);
	    	        	if (!sharedPreferences.getBoolean(paramname, false))
	    	        		preferenceScreen.setSummary(R.string.settings_time_disabled);
	    	        	else
	    	        		preferenceScreen.setSummary(R.string.settings_time_enabled);
	    	        	
	    	        	/*
	    	        	 * Refresh the summary of the device preference.
	    	        	 */
	    	           	ListPreference listPreference = (ListPreference)findPreference("settings_device");
	    	           	// Clearing first makes the next call a real change, so the row is redrawn
	    	           	// even when the text is the same.
	    	           	listPreference.setSummary("");
	    	            listPreference.setSummary(getResources().getTextArray(R.array.settings_device_summaries)[getDevice(this)]);
	    	        }
	            }
	        } else if (key.startsWith("settings_callbutton")) {
	        	// The forward target is stored only when enabling; when disabling, the last stored
	        	// package is kept.
	        	if (isCallButtonEnabled(this)) {
		        	/*
		        	 * Store the application that receives the call button. If the call
		        	 * button resolves to the system or to this app, the first candidate
		        	 * that is not this app is stored instead.
		        	 */
		        	SharedPreferences sharedPref;
		        	SharedPreferences.Editor editor;
		        	
		        	Intent queryIntent;
		            List<ResolveInfo> activities;
		        	String appname;
	
		            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		            editor = sharedPref.edit();
		            
		        	queryIntent = new Intent("android.intent.action.CALL_BUTTON");
		            queryIntent.addCategory(Intent.CATEGORY_DEFAULT);
		            
			        ComponentName name = queryIntent.resolveActivity(getPackageManager());
			        // The package "android" means no single default owns the call button, and this
			        // package would forward to itself. In either case the first candidate for the
			        // intent that is not this package is stored.
			        if (name.getPackageName().equals("android") || name.getPackageName().equals(this.getPackageName())) {
			            activities = getPackageManager().queryIntentActivities(queryIntent, PackageManager.MATCH_DEFAULT_ONLY);
			            int first = 0;
			            while (first < activities.size() - 1 && activities.get(first).activityInfo.applicationInfo.packageName.equals(getPackageName()))
			                first++;
			            appname = activities.get(first).activityInfo.applicationInfo.packageName;
			    		editor.putString("settings_forwardactivity",appname);
			        } else {
	                	appname = name.getPackageName();
		        		editor.putString("settings_forwardactivity",appname);
			        }
		           	editor.commit();
		        }
		    	// This runs both when enabling and when disabling. It clears the
		    	// preferred-activity choice of the package now resolving the call button, so the
		    	// system resolves it afresh.
		    	Intent queryIntent = new Intent("android.intent.action.CALL_BUTTON");
		        queryIntent.addCategory(Intent.CATEGORY_DEFAULT);
		        ComponentName name = queryIntent.resolveActivity(getPackageManager());
		        BTWrapper.clearPreferredActivities(this, name.getPackageName());
	        } else if (key.equals("settings_disableservice")) {
	        	// With an expired trial the switch is stored, but the service is neither started
	        	// nor stopped.
	        	if (BTCall.isTrialExpired(this) == false) {
		    		if (isServiceDisabled(this)) {
		    			stopService(new Intent(this, BTCallService.class));
		    		} else {
		    			startService(new Intent(this, BTCallService.class));
		    		}
	        	}
	        }
		}
	}

	/**
	 * Common library initialization.
	 */
	@Override
    protected void onStart() {
		super.onStart();
		Application.initCommonLibrary(this);
	}
	
	@Override
    protected void onStop() {
		super.onStop();
		CrashReporter.endFlurrySession(this);
	}
	
}
