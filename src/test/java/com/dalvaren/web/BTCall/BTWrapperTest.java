/*
 * Tests the call-button wrapper against two fake dialers, with priorities 1 and 0, and the
 * call-button setting on. It checks the forward target, the stored choice, skipping itself,
 * switching Bluetooth on inside a configured period, and what happens when the setting is off.
 * Each press() builds a fresh wrapper activity from a call-button intent.
 */
package com.dalvaren.web.BTCall;

import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BTWrapperTest extends AppTestBase {
	/**
	 * Runs before every test, so each one starts with both dialers registered and the wrapper
	 * enabled.
	 */
	@Before
	public void dialers() {
		addDialer("com.example.phone", 1);
		addDialer("com.example.dialer", 0);
		prefs().putBoolean("settings_callbutton", true).commit();
	}

	private BTWrapper press() {
		return Robolectric.buildActivity(BTWrapper.class, new Intent("android.intent.action.CALL_BUTTON")
				.setClass(app, BTWrapper.class)).setup().get();
	}

	/**
	 * Asserts the forwarded intent keeps the call-button action and returns only the target's
	 * package, so tests compare package names.
	 */
	private String forwardedTo(BTWrapper wrapper) {
		Intent forwarded = shadowOf(wrapper).getNextStartedActivity();
		assertEquals("android.intent.action.CALL_BUTTON", forwarded.getAction());
		return forwarded.getComponent().getPackageName();
	}

	@Test
	public void forwardsToTheStoredDialerElseTheFirst() {
		Intent button = new Intent("android.intent.action.CALL_BUTTON").addCategory(Intent.CATEGORY_DEFAULT);
		// The expected target is read from the package manager's own ordering rather than assumed,
		// and the other dialer is then chosen as the stored choice.
		String first = app.getPackageManager().queryIntentActivities(button, PackageManager.MATCH_DEFAULT_ONLY).get(0).activityInfo.packageName;
		String other = first.equals("com.example.phone") ? "com.example.dialer" : "com.example.phone";
		assertEquals(first, forwardedTo(press()));
		// A stored forward activity overrides the first match on the next press.
		prefs().putString("settings_forwardactivity", other).commit();
		assertEquals(other, forwardedTo(press()));
	}

	@Test
	public void neverForwardsToItselfWhenItComesFirst() {
		// With the priority-1 phone's filter cleared, the forward must still land on the remaining
		// dialer and not on the wrapper itself.
		shadowOf(app.getPackageManager()).clearIntentFilterForActivity(new ComponentName("com.example.phone", "com.example.phone.Dialer"));
		assertEquals("com.example.dialer", forwardedTo(press()));
	}

	@Test
	public void turnsBluetoothOnInsideAPeriodWithBluetooth() {
		// Device "1" with an off delay of "60" is expected to enable the adapter, mark a call
		// active, schedule an alarm and finish the wrapper.
		prefs().putString("settings_device", "1").putString("settings_off", "60").commit();
		BTWrapper wrapper = press();
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("call_active", false));
		assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
		assertTrue(wrapper.isFinishing());
	}

	@Test
	public void settingOffClearsTheChoiceAndEnds() {
		IntentFilter filter = new IntentFilter("android.intent.action.CALL_BUTTON");
		ComponentName wrapper = new ComponentName(app, BTWrapper.class);
		// A preferred activity for the wrapper is registered first so the test can see the off
		// setting remove it.
		app.getPackageManager().addPreferredActivity(filter, IntentFilter.MATCH_CATEGORY_EMPTY, new ComponentName[] { wrapper }, wrapper);
		prefs().putBoolean("settings_callbutton", false).commit();
		BTWrapper ended = press();
		assertTrue(ended.isFinishing());
		assertNull(shadowOf(ended).getNextStartedActivity());
		List<ComponentName> preferred = new ArrayList<ComponentName>();
		app.getPackageManager().getPreferredActivities(new ArrayList<IntentFilter>(), preferred, app.getPackageName());
		assertTrue(preferred.isEmpty());
		assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
	}
}
