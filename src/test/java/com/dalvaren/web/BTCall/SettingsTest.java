/*
 * Checks the settings screen as it is reached from the main screen: its preference summaries, the
 * restart after a language change, the service toggle and the stored dialer. open() clicks the
 * settings menu item, captures the activity started for a result, and builds BTCallSettings from
 * that intent. As a result, each test works on the same intent and request code the app itself
 * produces. The language test then hands the settings result back to the main screen to show how
 * the two activities cooperate.
 */
package com.dalvaren.web.BTCall;

import android.app.Activity;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {
	/**
	 * Fails unless the menu started the settings activity with request code 4660, the same code
	 * later fed back to the main screen.
	 */
	private BTCallSettings open(BTCall main) {
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(4660, started.requestCode);
		return Robolectric.buildActivity(BTCallSettings.class, started.intent).setup().get();
	}

	@Test
	public void summariesFollowTheValues() {
		BTCallSettings settings = open(launchMain());
		ListPreference call = (ListPreference) settings.findPreference("settings_call");
		// Before any change the call preference shows its default summary; setting the value "2"
		// rewrites it.
		assertEquals("Incoming calls only", call.getSummary());
		call.setValue("2");
		assertEquals("Outgoing calls only, in the time periods", call.getSummary());
		ListPreference device = (ListPreference) settings.findPreference("settings_device");
		device.setValue("1");
		assertEquals("Bluetooth is switched on for calls", device.getSummary());
		ListPreference off = (ListPreference) settings.findPreference("settings_off");
		// The auto-off summary is built from the chosen value, so "30" reads as 30 seconds.
		off.setValue("30");
		assertEquals("After 30 seconds", off.getSummary());
		((CheckBoxPreference) settings.findPreference("settings_time_enabled_2")).setChecked(true);
		// The summary of slot 2's time-period entry follows that slot's enabled checkbox.
		assertEquals("Enabled", settings.findPreference("settings_time_2").getSummary());
	}

	@Test
	public void languageChangeRestartsTheScreenWithOk() {
		BTCall main = launchMain();
		BTCallSettings settings = open(main);
		((ListPreference) settings.findPreference("settings_locale")).setValue("en");
		// Changing the language starts a new settings activity, returns RESULT_OK and finishes the
		// current one.
		assertEquals(BTCallSettings.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		assertTrue(settings.isFinishing());

		((TextView) main.findViewById(R.id.main_current_status)).setText("");
		// The status text is blanked first, so the assertion below proves that handling request
		// 4660 with RESULT_OK refilled it.
		main.onActivityResult(4660, Activity.RESULT_OK, null);
		assertEquals("Bluetooth is disabled.", ((TextView) main.findViewById(R.id.main_current_status)).getText().toString());
	}

	@Test
	public void disableServiceStopsAndStartsIt() {
		BTCallSettings settings = open(launchMain());
		// Forgets the services started at launch, so the null check below sees only what the
		// checkbox caused.
		shadowOf(app).clearStartedServices();
		CheckBoxPreference disable = (CheckBoxPreference) settings.findPreference("settings_disableservice");
		// Checking stops the service and starts nothing; unchecking starts it again.
		disable.setChecked(true);
		assertEquals(BTCallService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedService());
		disable.setChecked(false);
		assertEquals(BTCallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void callButtonStoresTheDialerNotItself() {
		// Registers a dialer package so the call-button setting has something other than this app
		// to store.
		addDialer("com.example.dialer", 0);
		BTCallSettings settings = open(launchMain());
		((CheckBoxPreference) settings.findPreference("settings_callbutton")).setChecked(true);
		// The forward activity stored is the dialer's package, not this app's.
		assertEquals("com.example.dialer", PreferenceManager.getDefaultSharedPreferences(app).getString("settings_forwardactivity", null));
	}
}
