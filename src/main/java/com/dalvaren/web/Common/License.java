package com.dalvaren.web.Common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class License {
	
    /**
     * Class variables
     */
	protected static Context appContext;
	protected static boolean checking = false;
	public static int licenseStatus = 0;
	public static long licenseTimestamp = 0;
	private static long storedVersionCode = 0;
	private static String andAppStoreAccount = "";
	@SuppressWarnings("unused")
	private static String appStoreId;
	protected static int emulatorMode = 0;
	public static int licenseError = 0;

    /**
	 * checkLicense
	 * 
	 * This method is used to check the license of the application.
	 * 
	 * It will check if the application has a valid license for the current
	 * device by sending a configuration string to a remote server.
	 * 
	 * @param context The application context.
	 */
	public static void checkLicense(Context context) {
		appContext = context;
		
		// Are we already in a checking procedure?
		if(checking)
			return;
		
		// Get the application version code
		int code2;
		try {
			PackageInfo pi = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
			code2 = pi.versionCode;
		} catch (PackageManager.NameNotFoundException nnfe) {
			code2 = -1;
		}
		
		// Run the server license check only if the application version has changed
		if(code2 != storedVersionCode) {
	    	Thread thread =  new Thread(new LicenseChecker());
			checking = true;
	    	thread.start();
		}
    }
    
    /**
	 * loadLicense
	 * 
	 * This method is used to load the license of the application.
	 * 
	 * It will load from the application preferences the license status
	 * of the application.
	 * 
	 * @param context The application context.
	 */
	public static void loadLicense(Context context, String url) {
		appStoreId = url;
		
		// Are we already in a checking procedure?
		if(checking)
			return;

		licenseStatus = PreferenceManager.getDefaultSharedPreferences(context).getInt("settings_license_status", 0);
		storedVersionCode = PreferenceManager.getDefaultSharedPreferences(context).getInt("settings_license_versioncode", 0);
		licenseTimestamp = PreferenceManager.getDefaultSharedPreferences(context).getLong("settings_license_timestamp", 0);
		andAppStoreAccount = PreferenceManager.getDefaultSharedPreferences(context).getString("settings_license_andappstore", "");
    }
    
    public static void saveKnownStatus(Context context, boolean status) {
    	PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("settings_last_known_status", status).commit();
    }
	
	public static String getDeviceId(Context context) {
    	String imei;

    	TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	if(emulatorMode == 1)
    		imei = "98765";
    	else
    		imei = tManager.getDeviceId();
    	if(imei == null)
    		imei = "0000000000000000";
    	return imei;
	}
 
	// MD5 hex digest, left-padded with zeros to 32 chars
	static String md5(String s) {
		String digest = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(s.getBytes());
			BigInteger hash = new BigInteger(1, md.digest());
			digest = hash.toString(16);}
		catch (NoSuchAlgorithmException e) {}
		while(digest.length() < 32) {
			digest = "0" + digest;
		}
		return digest;
	}
	
}
