package com.dalvaren.web.BTCall;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** A fresh install with its permissions granted; starts BTCall as the launcher does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Application app;

	@Before
	public void install() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.MODIFY_AUDIO_SETTINGS,
				Manifest.permission.INTERNET, Manifest.permission.SET_PREFERRED_APPLICATIONS);
		// Android's runtime always has a default handler for uncaught exceptions.
		if (Thread.getDefaultUncaughtExceptionHandler() == null)
			Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {});
		// The process lives on between tests: a new install starts without the old adapter.
		BTCallServiceReceiver.bluetoothController = null;
		BTCallServiceReceiver.audioManager = null;
	}

	/** Starts the web.example stand-in server (stubs/WebExampleServer.java) in this process, once. */
	protected static synchronized void startServer() throws Exception {
		if (!serverStarted)
			Class.forName("WebExampleServer").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
		serverStarted = true;
	}

	private static boolean serverStarted;

	protected ActivityController<BTCall> launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, BTCall.class);
		return Robolectric.buildActivity(BTCall.class, intent).setup();
	}

	/** A dialer for the call button; with priority 1, like the phone's own, it comes before BTWrapper. */
	protected void addDialer(String packageName, int priority) {
		ComponentName dialer = new ComponentName(packageName, packageName + ".Dialer");
		IntentFilter filter = new IntentFilter("android.intent.action.CALL_BUTTON");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.setPriority(priority);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(dialer);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(dialer, filter);
		// Without a default the phone asks the user: the call button resolves to the system.
		shadowOf(app.getPackageManager()).setShouldShowActivityChooser(true);
	}

	protected SharedPreferences.Editor prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app).edit();
	}

	/** Starts the main screen of a user who went through the wizard earlier. */
	protected BTCall launchMain() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("wizard_complete", true).commit();
		return launch().get();
	}
}
