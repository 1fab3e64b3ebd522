/*
 * Reads the store account e-mail that the licence settings keep and passes the device id through
 * from License, both for support requests.
 */
package com.dalvaren.web.Common;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The AndAppStore account that License keeps, for support requests.
 */
final class AndAppStoreUser {
	static String getUserEmail(Context context) {
		String account = PreferenceManager.getDefaultSharedPreferences(context).getString("settings_license_andappstore", "");
		// The empty-string default for a missing preference is returned as null, so callers only
		// need a null check.
		return account.length() == 0 ? null : account;
	}

	static String getDeviceId(Context context) {
		return License.getDeviceId(context);
	}
}
