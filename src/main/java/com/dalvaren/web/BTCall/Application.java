/*
 * Holds a static hook, called from onStart of the activity and service, that installs this app's
 * crash reporter.
 */
package com.dalvaren.web.BTCall;

import android.content.Context;

import com.dalvaren.web.Common.CrashReporter;

public class Application extends android.app.Application {
    public static void initCommonLibrary(Context context) {
    	// Install crash reporter.
        CrashReporter.install(context, "BTCall", "YOUR_API_KEY");
    }
}
