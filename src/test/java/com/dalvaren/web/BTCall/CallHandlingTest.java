/*
 * Drives the call service through boot broadcasts, service creation and faked phone-state changes.
 * It checks when the receiver is registered, when Bluetooth or the speakerphone is switched on and
 * off, and how the trial and the alarms end things. Each call() sets the telephony state,
 * broadcasts the change and runs the main looper. The state is read back through the adapter, the
 * audio manager and the call_active preference. Speaker threads are joined after every test so
 * none outlives it.
 */
package com.dalvaren.web.BTCall;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CallHandlingTest extends AppTestBase {
	private final BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();

	/**
	 * Broadcast receivers and posted work run only when the main looper is idled, so every event
	 * is followed by this.
	 */
	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The state is set on the telephony shadow before the broadcast, because the receiver reads it
	 * rather than any intent extra.
	 */
	private void call(int state) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		idle();
	}

	/**
	 * Reads the flag that the service side keeps while it treats a call as in progress; it counts
	 * as false when absent.
	 */
	private boolean callActive() {
		return PreferenceManager.getDefaultSharedPreferences(app).getBoolean("call_active", false);
	}

	/** The speaker threads keep switching the speaker on for two seconds; they end with their test. */
	@After
	public void speakerThreadsEnd() throws InterruptedException {
		// Scans every live thread, so threads started by any receiver in the test are waited for.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof SpeakerEnableThread || t instanceof SpeakerLogThread)
				t.join();
	}

	@Test
	public void bootStartsTheServiceUnlessDisabled() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals(BTCallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		prefs().putBoolean("settings_disableservice", true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void serviceRegistersTheCallReceiverInsideTheTrial() {
		Robolectric.buildService(BTCallService.class).create();
		assertEquals("BTCall service started", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)));
	}

	@Test
	public void expiredServiceRegistersNothing() {
		// A value eight days in the past puts the app past its trial, as these tests use it.
		prefs().putLong("settings_time_0000", System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000).commit();
		Robolectric.buildService(BTCallService.class).create();
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)));
	}

	@Test
	public void receiverUnregistersOnceTheTrialHasExpired() {
		prefs().putString("settings_device", "1").putString("settings_call", "1").commit();
		Robolectric.buildService(BTCallService.class).create();
		// The expiry is written after the service has registered, so the receiver itself must
		// notice it on the next ring, leave Bluetooth off and unregister.
		prefs().putLong("settings_time_0000", System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000).commit();
		call(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(bluetooth.isEnabled());
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)));
	}

	@Test
	public void bluetoothIsOnForTheCallAndOffAtOnceAfterIt() {
		prefs().putString("settings_device", "1").putString("settings_call", "1").commit();
		Robolectric.buildService(BTCallService.class).create();
		call(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(bluetooth.isEnabled());
		assertTrue(callActive());
		call(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(bluetooth.isEnabled());
		assertFalse(callActive());
	}

	@Test
	public void bluetoothIsOffAfterTheDelayThroughTheAlarm() throws Exception {
		// An off delay of "30" keeps Bluetooth on after the call and leaves an alarm to switch it
		// off.
		prefs().putString("settings_device", "1").putString("settings_call", "1").putString("settings_off", "30").commit();
		Robolectric.buildService(BTCallService.class).create();
		call(TelephonyManager.CALL_STATE_OFFHOOK);
		call(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(bluetooth.isEnabled());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		long delay = alarm.triggerAtTime - System.currentTimeMillis();
		// The lower bound of 25000 allows for time spent between scheduling and this check; for
		// example, a delay of 29980 passes.
		assertTrue(String.valueOf(delay), delay > 25000 && delay <= 30000);
		// Sending the alarm's PendingIntent fires it at once instead of waiting.
		alarm.operation.send();
		idle();
		assertFalse(bluetooth.isEnabled());
		assertFalse(callActive());
	}

	@Test
	public void speakerphoneIsOnForTheCall() {
		prefs().putString("settings_device", "2").putString("settings_call", "1").commit();
		Robolectric.buildService(BTCallService.class).create();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		call(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(audio.isSpeakerphoneOn());
		assertFalse(bluetooth.isEnabled());
	}

	@Test
	public void internationalOverrideSpeakerIsOffAfterTheCall() throws Exception {
		// With the international setting on, a Bluetooth call also turns the speakerphone on.
		prefs().putString("settings_device", "1").putString("settings_call", "1").putBoolean("settings_intl_bt", true).commit();
		Robolectric.buildService(BTCallService.class).create();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		call(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(audio.isSpeakerphoneOn());
		assertTrue(bluetooth.isEnabled());
		// The speaker threads must finish before the idle call; otherwise one could switch the
		// speaker on again after the call has ended.
		speakerThreadsEnd();
		call(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(audio.isSpeakerphoneOn());
		assertFalse(bluetooth.isEnabled());
	}

	@Test
	public void callModesTellIncomingFromOutgoing() {
		// Call mode "0" enables Bluetooth for ringing only. An off-hook state that comes straight
		// from idle is an outgoing call and is ignored.
		prefs().putString("settings_device", "1").putString("settings_call", "0").commit();
		Robolectric.buildService(BTCallService.class).create();
		call(TelephonyManager.CALL_STATE_IDLE);
		call(TelephonyManager.CALL_STATE_OFFHOOK);
		assertFalse("never: no outgoing call", bluetooth.isEnabled());
		call(TelephonyManager.CALL_STATE_IDLE);
		call(TelephonyManager.CALL_STATE_RINGING);
		assertTrue("never: incoming calls still", bluetooth.isEnabled());
		call(TelephonyManager.CALL_STATE_IDLE);

		// Mode "2" is switched while the service runs, so the setting is read on every event. A
		// ring that is then answered leaves Bluetooth off, while off-hook straight from idle
		// enables it.
		prefs().putString("settings_call", "2").commit();
		call(TelephonyManager.CALL_STATE_RINGING);
		call(TelephonyManager.CALL_STATE_OFFHOOK);
		assertFalse("timed: not for an answered ring", bluetooth.isEnabled());
		call(TelephonyManager.CALL_STATE_IDLE);
		call(TelephonyManager.CALL_STATE_OFFHOOK);
		assertTrue("timed: straight from idle", bluetooth.isEnabled());
	}

	@Test
	public void stopServiceAlarmStopsTheService() throws Exception {
		// The stop action is delivered as a broadcast to the alarm receiver, the same way an alarm
		// would deliver it.
		Intent stop = new Intent(app, BTCallServiceReceiver.EventAlarmReceiver.class).setAction("com.dalvaren.web.BTCall.StopService");
		PendingIntent.getBroadcast(app, 1, stop, 0).send();
		idle();
		assertEquals(BTCallService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
