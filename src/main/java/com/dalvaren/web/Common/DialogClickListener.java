/*
 * Acts on the item picked in a dialog list, by index: 0 opens the target activity, 1 opens it with
 * a changelog action, 2 opens a web page in a viewer, and 3 builds a support email. The email body
 * carries the device and version details that CrashReporter.install collects, so install must have
 * run for them to be filled in. Any other index does nothing.
 */
package com.dalvaren.web.Common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.dalvaren.web.BTCall.R;

final class DialogClickListener implements DialogInterface.OnClickListener {
	private final Context context;
	private final Class targetActivity;
	
	DialogClickListener(Context parentContext, Class targetActivityClass) {
		context = parentContext;
		targetActivity = targetActivityClass;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		switch(which) {
		case 0:
			// Help
			context.startActivity(new Intent(context, targetActivity));
			break;
		case 1:
			// Changelog
			Intent i = new Intent(context, targetActivity);
			// Only the action differs from case 0, so the target activity has to check it to show
			// the changelog.
			i.setAction("com.dalvaren.web.ShowChangelog");
			context.startActivity(i);
			break;
		case 2:
			// Web page
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://web.example/android/"));
				context.startActivity(intent);
			} catch(Exception e) {}
			break;
		case 3:
    		// Support request
    		String appName = "";
    		// If the package lookup fails, the subject shows empty brackets where the app name
    		// would go.
    		try
    		{
    			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    			appName = context.getString(pi.applicationInfo.labelRes);
    		}
    		catch (PackageManager.NameNotFoundException e1) {}
    		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
    		String aEmailList[] = { "support@mail.example" };
    		String subject = "[" + appName + "] Support request";
    		String body = "<write here your question or press back to return to the application>\n\n";
    		body +=       "Device:" + CrashReporter.deviceModel + "/" + CrashReporter.buildDisplay + "\n";
    		body +=       "Android:" + CrashReporter.androidRelease + "\n";
    		body +=       "Version:" + CrashReporter.packageName + "/" + CrashReporter.versionName  + "/" + CrashReporter.versionCode + "\n";
    		// The store account lines are added only when a user email is found.
    		if(AndAppStoreUser.getUserEmail(context) != null) {
    			body +=       "AndAppStore email:" + AndAppStoreUser.getUserEmail(context) + "\n";
    			body +=       "AndAppStore deviceId:" + AndAppStoreUser.getDeviceId(context) + "\n";
    		}
    		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
    		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body );
    		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject );
    		// The rfc822 type offers apps that handle email instead of every sharing target.
    		emailIntent.setType("message/rfc822");
    		// If no app can take the intent, a short toast is shown instead.
    		try {
    			context.startActivity(emailIntent);
    		} catch(Exception anfe) {
    			Toast.makeText(context, R.string.email_client_missing, Toast.LENGTH_SHORT).show();
    		}
			break;
		}
	}
}
