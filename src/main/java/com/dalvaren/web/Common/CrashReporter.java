/*
 * Installs a process-wide uncaught-exception handler that records each crash twice: as a
 * FlurryAgent event with the stack traces split into numbered chunks, and as a text file in the
 * app's files directory. It then passes the crash on to the handler that was there before. install
 * must run first, because it sets the file path and the device and package fields that the handler
 * and the support email read. Each install call also starts a Flurry session and, if a crash file
 * is waiting, shows a notice and starts ReportUploader to send it.
 */
package com.dalvaren.web.Common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.flurry.android.FlurryAgent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class CrashReporter implements Thread.UncaughtExceptionHandler {

	public static String deviceModel;
	public static String buildDisplay;
	public static String androidRelease;
	public static String packageName;
	public static String versionName;
	public static int versionCode;
	private static String appName;
	private static Thread.UncaughtExceptionHandler previousHandler;
	
	static String stackTraceFile;
	
	// Joins the first frames into chunks of at most 240 chars, at most 4 chunks stored in the report
	private static String formatStackTrace(String prefix, Map<String, String> report, StackTraceElement[] stackTrace) {
		String traceString = "";
		int max = 4;
		int i = 0;
		String trace = "";
		for(int j=0; j<stackTrace.length; j++) {
			// Native and unknown-source frames have no file name: their class stands in for it.
			String line = (stackTrace[j].getFileName() == null ? stackTrace[j].getClassName() : stackTrace[j].getFileName().replace(".java","")) + ":" + stackTrace[j].getLineNumber() + "." + stackTrace[j].getMethodName();
			// The frame that would push a chunk past 240 chars closes the chunk together with
			// itself, so a stored chunk can be longer than 240. Example with 100-char frames:
			// after two frames the chunk holds 202 chars, each frame adding a comma; the third
			// frame gives 302 > 240, so entry #0 gets all three frames, 303 chars.
			if(trace.length() + line.length() > 240) {
    			traceString += "," + trace + "," + line;
				report.put(prefix + "#" + i, trace + "," + line);
    			// Stops after min(4, frame count) chunks, so any later frames are left out of both
    			// the report and the returned string.
    			if(++i == Math.min(max, stackTrace.length))
    				break;
    			trace = "";
			} else {
				trace += "," + line;
			}
			// The last frame flushes the open chunk under the next index; if that frame has just
			// closed a chunk, an empty entry is stored.
			if(j == stackTrace.length - 1) {
				traceString += trace;
				report.put(prefix + "#" + i, trace);
			}
		}
		return traceString;
	}

	public static void endFlurrySession(Context context) {
		FlurryAgent.onEndSession(context);
	}
	
	public static void install(Context context, String appName, String apiKey) {
		// Only the first call installs the handler and collects the details; later calls just
		// start the session again and check for a waiting report.
		if(previousHandler == null) {
			CrashReporter.appName = appName;
			
			previousHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(new CrashReporter());
			
    		// Collect device info
    		stackTraceFile = context.getFilesDir().getAbsolutePath() + "/" + "stacktrace.001";
    		deviceModel = android.os.Build.MODEL;
    		// Build.DISPLAY is read by reflection only from SDK level 3 up; older levels get a
    		// fixed label, and a failed read leaves buildDisplay null.
    		if (Integer.valueOf(android.os.Build.VERSION.SDK).intValue() >= 3) {
                try {
                    Class<?> pbClass = Class.forName("android.os.Build");
                    Field builder = pbClass.getDeclaredField("DISPLAY");
                    buildDisplay = (String)builder.get(null);
                } catch (Exception e) {              
                }
            } else {
                buildDisplay = "1.0/1.1";
            }
    		androidRelease = android.os.Build.VERSION.RELEASE;
        	try {
				PackageManager pm = context.getPackageManager();
				packageName = context.getPackageName();
				PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
				versionName = pi.versionName.split(" ")[0];
				versionCode = pi.versionCode;
			} catch (PackageManager.NameNotFoundException nnfe) {
				versionName = "0.0.0";
				versionCode = 0;
			}
		}
		// Track crash rate with flurry
		FlurryAgent.onStartSession(context, apiKey);
		File file = new File(stackTraceFile);
		if(!file.exists())
			return;

		// If the dialog cannot be shown, the upload is skipped and the file stays for a later
		// install call.
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("Exception handled!");
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setMessage("An unknown exception has been stored for further analisys. Please contact developer to submit more details.");
			builder.setPositiveButton("Ok", null);
			builder.show();
		} catch (Exception e) {
			return;
		}
		
		// Send the stored report to the server
		(new ReportUploader()).start();
	}
	
    /**
     * Called when an exception is not handled by the thread that threw it.
     *
     * @param thread			The thread that threw the exception
     * @param exception		The exception thrown
     */
    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
    	
        Map<String, String> report = new HashMap<String, String>();
        report.put("device", deviceModel + "/" + buildDisplay + "#" + packageName + "/" + versionName + "/" + versionCode);
        report.put("reason", exception.getClass().getName() + ":" + exception.getMessage());
        String stackTrace1 = formatStackTrace("stack", report, exception.getStackTrace());
        String stackTrace2 = null;
        Throwable cause = null;
        // Only one level of cause is recorded.
        if((cause = exception.getCause()) != null)
         	stackTrace2 = formatStackTrace("cause", report, cause.getStackTrace());
        FlurryAgent.logEvent("FLURRY_EVENT_UNCAUGHT_EXCEPTION", report);

    	try {
			// FileWriter replaces the file, so only the latest crash is kept, written in the line
			// order ReportUploader reads back.
			BufferedWriter bw = new BufferedWriter(new FileWriter(stackTraceFile));
			bw.write(deviceModel + "/" + buildDisplay + "\n");
			bw.write(packageName + "/" + versionName + "/" + versionCode + "\n");
			bw.write(exception.getClass().getName() + ":" + exception.getMessage() + "\n");
			bw.write(stackTrace1 + "\n");
			if(stackTrace2 != null) {
				bw.write(cause.getClass().getName() + ":" + cause.getMessage() + "\n");
				bw.write(stackTrace2 + "\n");
			}
			bw.close();
    	} catch (Exception e) {
    		// ignore
    	}
    	previousHandler.uncaughtException(thread, exception);
    }
}
