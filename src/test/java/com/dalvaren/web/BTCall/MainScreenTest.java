/*
 * Launches the main screen of a user past the wizard and checks the status line, service start and
 * buy dialog inside the trial. It checks the expired title with no service after the trial, and
 * the Bluetooth status dialog before and after a named, bonded adapter is set up.
 */
package com.dalvaren.web.BTCall;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestBase {
	private String status(BTCall main) {
		return ((TextView) main.findViewById(R.id.main_current_status)).getText().toString();
	}

	@Test
	public void startInsideTheTrial() {
		// The adapter is enabled before launch, so the status line must read it at startup.
		BluetoothAdapter.getDefaultAdapter().enable();
		BTCall main = launchMain();
		assertEquals("Bluetooth is enabled.", status(main));
		assertEquals(BTCallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Inside the trial an unregistered start opens the buy dialog as well as the service.
		assertEquals("Unregistered version", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void startAfterTheTrial() {
		// Eight days back puts the start after the trial; the title then says so and no service is
		// started.
		prefs().putLong("settings_time_0000", System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000).commit();
		BTCall main = launchMain();
		assertEquals("BTCall - the trial has expired", main.getTitle().toString());
		assertEquals("Bluetooth is disabled.", status(main));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void statusShowsTheAdapter() {
		BTCall main = launchMain();
		// With the adapter off, the status dialog shows only the disabled line.
		shadowOf(main).clickMenuItem(R.id.menu_status);
		assertEquals("Bluetooth is disabled.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		adapter.enable();
		adapter.setName("Phone");
		BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:66");
		shadowOf(headset).setName("Headset");
		// One bonded device named Headset is given, so the status lists exactly one remote device,
		// numbered from 0.
		shadowOf(adapter).setBondedDevices(Collections.singleton(headset));
		shadowOf(adapter).setAddress("00:11:22:33:44:55");
		shadowOf(main).clickMenuItem(R.id.menu_status);
		String status = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(status, status.startsWith("Current Bluetooth status:\nName: Phone\n"));
		// The expected layout has one field per line, with the company shown as N/A and each
		// remote device's name indented four spaces under its numbered heading.
		assertTrue(status, status.contains("Address: 00:11:22:33:44:55\nCompany: N/A\nEnabled: true\nDiscovering: false\nRemote device#0:\n    Headset\n"));
	}
}
