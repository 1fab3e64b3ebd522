/*
 * Runs on the thread started by License.checkLicense. It reports this install to a license server
 * over HTTP and reads back lines made of a keyword and a number. The request carries the
 * manufacturer, model, build, package name, version code, a hashed device id, the SIM country and
 * the operator. Results go into License's static fields, and into the default shared preferences
 * when a status arrived with no error; License.checking is cleared at the end so a later check can
 * start.
 */
package com.dalvaren.web.Common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;

public final class LicenseChecker implements Runnable {
	// Lets the next start check again when a check died or is still out.
	public static void stopChecking() {
		License.checking = false;
	}

	public final void run() {
		try {
        	String code = Build.VERSION.SDK;
    		String manufacturer;
    		// Above SDK 3, Build.MANUFACTURER is read by reflection. At 3 or below, the vendor is
    		// guessed by testing model substrings in order, and "cupcake" is the fallback on both
    		// paths.
    		if(Integer.valueOf(code).intValue() > 3) {
    			try {
    				Class<?> pbClass = Class.forName("android.os.Build");
    				Field builder = pbClass.getDeclaredField("MANUFACTURER");
    				manufacturer = (String)builder.get(null);
    			} catch (Exception e) {
    				manufacturer = "cupcake";
    			}}
    		else
    			manufacturer = Build.MODEL.contains("HTC") ? "HTC" :
    				Build.MODEL.contains("T-Mobile G1") ? "HTC" :
    				Build.MODEL.contains("HERO") ? "HTC" :
    				Build.MODEL.contains("Eris") ? "HTC" :
    				Build.MODEL.contains("Galaxy") ? "SAMSUNG" :
    				Build.MODEL.contains("GT-I5700") ? "SAMSUNG" :
    				Build.MODEL.contains("SPH-M900") ? "SAMSUNG" :
    				Build.MODEL.contains("LG") ? "LG" :
    				Build.MODEL.contains("MB200") ? "MOTOROLA" :
    				Build.MODEL.contains("Droid") ? "MOTOROLA" :
    				Build.MODEL.contains("sdk") ? "SDK" : "cupcake";
    				
			// Only spaces are replaced by %20 before the value goes into the query string.
			String device = (manufacturer + "/" + Build.MODEL + "/" + Build.DISPLAY).replace(" ", "%20");
        	String tag = License.appContext.getPackageName();
			
        	int code2;
			try {
				PackageInfo pi = License.appContext.getPackageManager().getPackageInfo(License.appContext.getPackageName(), 0);
				code2 = pi.versionCode;
			} catch (PackageManager.NameNotFoundException nnfe) {
				code2 = -1;
			}
        	TelephonyManager tManager = (TelephonyManager) License.appContext.getSystemService(Context.TELEPHONY_SERVICE);
        	String imei = tManager.getDeviceId();
        	// The Android id and the IMEI are joined and sent only as an MD5 digest.
        	String id = Settings.Secure.getString(License.appContext.getContentResolver(), Settings.Secure.ANDROID_ID) + "-" + imei;
        	String location = tManager.getSimCountryIso();  
        	String provider = tManager.getNetworkOperatorName().replace(" ", "%20");
        	
        	// Reset before each request so that an error from an earlier run does not block
        	// saving.
        	License.licenseError = 0;
	    	URL my_url = new URL("http://web.example/license.php?TAG=" + tag + "&CODE=" + code2 + "&ID=" + License.md5(id) + "&LOC=" + location + "&OP=REG&VER=V1&OPR=" + provider + "&DEV=" + device);
			BufferedReader br = new BufferedReader(new InputStreamReader(my_url.openStream()));
	        String line;
	    	while ((line = br.readLine()) != null) {
	    		String [] token = line.split(" ");
	    		// For example, the line "REG 5" sets status 1 and timestamp 5000, turning seconds
	    		// into milliseconds; "FOUND 5" does the same with status 2, and "ERROR 3" stores 3
	    		// as the error.
	    		if(token[0].equals("REG")) {
	    			License.licenseStatus = 1;
	    			License.licenseTimestamp = Long.valueOf(token[1]).longValue() * 1000;
	    		} else if(token[0].equals("FOUND")) {
	    			License.licenseStatus = 2;
	    			License.licenseTimestamp = Long.valueOf(token[1]).longValue() * 1000;
	    		} else if(token[0].equals("ERROR")) {
	    			License.licenseError = Integer.valueOf(token[1]).intValue();
	    		}
	    	}
	    	br.close();
			
			
    		// The stored version code lets License.checkLicense skip the server call until the app
    		// version changes.
    		if(License.licenseStatus != 0 && License.licenseError == 0) {
    			SharedPreferences.Editor edit;
        		edit = PreferenceManager.getDefaultSharedPreferences(License.appContext).edit();
        		edit.putInt("settings_license_status", License.licenseStatus);
        		edit.putLong("settings_license_timestamp", License.licenseTimestamp);
        		edit.putInt("settings_license_versioncode", code2);
        		edit.commit();
    		}
    	}catch(MalformedURLException mue) {
    		// -1 marks a failure to build the URL or to connect and read.
    		License.licenseError = -1;
   	 	} catch (IOException ioe) {
   	 		License.licenseError = -1;
   	 	}
    	License.checking = false;
	}

}
