/*
 * Reacts to phone-state broadcasts by switching Bluetooth or the speakerphone for calls. After the
 * trial check, it reads the call state and the device setting. Setting 1 turns the Bluetooth
 * adapter on while ringing or off-hook within the scheduled time, and off again at idle, possibly
 * after a delay; setting 2 only drives the speakerphone through handleCallState. The controller
 * and audio manager are static and shared with BTCall and EventAlarmReceiver, and lastCallState
 * carries the call state from one broadcast to the next. Delayed switch-offs are alarms from
 * scheduleStop, which EventAlarmReceiver carries out and which each new broadcast cancels first.
 */
package com.dalvaren.web.BTCall;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.dalvaren.web.BTCall.bluetooth.BluetoothAdapterBase;
import com.dalvaren.web.BTCall.bluetooth.DefaultBluetoothAdapter;
import com.dalvaren.web.BTCall.bluetooth.LegacyBluetoothAdapter;

public class BTCallServiceReceiver extends BroadcastReceiver {
    /**
     * Created lazily by getController and read directly by EventAlarmReceiver; one instance serves
     * the whole process.
     */
    static BluetoothAdapterBase bluetoothController;
    /**
     * Set on the first onReceive; until then handleCallState does nothing.
     */
    static AudioManager audioManager;
    
    /** The phone call state seen at the previous broadcast. */
    private static int lastCallState = TelephonyManager.CALL_STATE_IDLE;
    
    public static BluetoothAdapterBase getController(Context context) {
        // Build.VERSION.SDK is a string and is parsed on every call. A value such as "4" picks
        // LegacyBluetoothAdapter, and 5 or more picks DefaultBluetoothAdapter. The choice is made
        // only on the first call.
        int api = new Integer(Build.VERSION.SDK).intValue();
        if (bluetoothController == null) {
            // Initialize controller.
            if (api < 5) {
                bluetoothController = new LegacyBluetoothAdapter(context);
            } else {
                bluetoothController = new DefaultBluetoothAdapter();
            }
        }
        return bluetoothController;
    }
    
    /**
     * time is in seconds. The intent, action and request code 0 are the same on each call, so
     * cancel removes any earlier stop and at most one is pending. A value of -1 only cancels,
     * while 30 sets a wake-up alarm 30,000 ms from now.
     */
    public static void scheduleStop(Context context, int time) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, EventAlarmReceiver.class);
        intent.setAction("com.dalvaren.web.BTCall.StopBluetooth");
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent, 0);
        am.cancel(operation);
        if (time != -1) {
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time * 1000, operation);
        }
    }
    
    /**
     * Idle always turns the speaker off and clears the call flag. Ringing acts for the none or
     * always setting. Off-hook acts for always, or for timed only when the previous broadcast saw
     * idle, so answering a ringing call does not trigger it. Ringing and off-hook act only within
     * the scheduled time.
     */
    private void handleCallState(Context context, int state) {
        if (audioManager != null) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // Set status.
                    audioManager.setSpeakerphoneOn(false);
                    BTCallSettings.clearCallActive(context);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    if (BTCallSettings.isInScheduledTime(context)) {
                        if (BTCallSettings.isCallNone(context) || BTCallSettings.isCallAlways(context)) {
                            // Activate speaker.
                            audioManager.setSpeakerphoneOn(true);
                            new SpeakerEnableThread(this).start();
                            BTCallSettings.setCallActive(context);
                        }
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (BTCallSettings.isInScheduledTime(context)) {
                        if (BTCallSettings.isCallAlways(context) || (lastCallState == TelephonyManager.CALL_STATE_IDLE && BTCallSettings.isCallTimed(context))) {
                            // Activate speaker.
                            audioManager.setSpeakerphoneOn(true);
                            new SpeakerLogThread(this).start();
                            BTCallSettings.setCallActive(context);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * On an expired trial, the receiver unregisters itself from the delivering context and returns
     * before lastCallState is updated.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    	// Detect end of trial period.
        if (BTCall.isTrialExpired(context)) {
            // Unregister receiver.
            context.unregisterReceiver(this);

            return;
        }
        
        // Get some services.
        BluetoothAdapterBase controller = getController(context);
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }        
        TelephonyManager tmgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        
        // Abort schedule stop.
        scheduleStop(context, -1);
        
        // Act on device selected.
        switch (BTCallSettings.getDevice(context)) {
            // Because the pending stop was cancelled above, a new call within the delay keeps
            // Bluetooth on; value 0 then does nothing more.
            case 0:
                break;
                
            case 1:
            	// Get current state.
                int state = tmgr.getCallState();
                
                // Act on current Bluetooth status and call state.
                if (controller != null) {
                    switch (state) {
                        case TelephonyManager.CALL_STATE_RINGING:
                            // With the international override and Bluetooth off, the speaker is
                            // handled first. The adapter check below still sees Bluetooth off, so
                            // it is enabled too when the setting is none or always.
                            if (BTCallSettings.isInScheduledTime(context)) {
                                // Activate on international override.
                                if (BTCallSettings.isInternationalBt(context)) {
                                    if (!BluetoothAdapterBase.isEnabled()) {
                                        handleCallState(context, state);
                                    }
                                }
                                
                                // Activate.
                                if (!BluetoothAdapterBase.isEnabled()) {
                                    if (BTCallSettings.isCallNone(context) || BTCallSettings.isCallAlways(context)) {
                                        BluetoothAdapterBase.enable();
                                        BTCallSettings.setCallActive(context);
                                    }
                                }
                            }
                            break;

                        case TelephonyManager.CALL_STATE_IDLE:
                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                            // Acts only if the call_active preference is set. With an off delay,
                            // for example 30 seconds, the stop alarm clears the flag when it
                            // fires; with 0 or less, Bluetooth goes off and the flag is cleared at
                            // once.
                            if (sp.getBoolean("call_active", false)) {
                                // The speaker that the international override switched on goes
                                // off with the call.
                                if (BTCallSettings.isInternationalBt(context)) {
                                    audioManager.setSpeakerphoneOn(false);
                                }
                                // Disable.
                                if (BTCallSettings.getOff(context) > 0) {
                                    scheduleStop(context, BTCallSettings.getOff(context));
                                } else {
                                    BluetoothAdapterBase.disable();
                                    BTCallSettings.clearCallActive(context);
                                }
                            }
                            break;

                        case TelephonyManager.CALL_STATE_OFFHOOK:
                            // Unlike ringing, the override calls handleCallState whether or not
                            // Bluetooth is already on; enabling follows the same always-or-timed
                            // rule as handleCallState.
                            if (BTCallSettings.isInScheduledTime(context)) {
                                // Activate on international override.
                                if (BTCallSettings.isInternationalBt(context)) {
                                    handleCallState(context, state);
                                }

                                // Activate
                                if (!BluetoothAdapterBase.isEnabled()) {
                                    if (BTCallSettings.isCallAlways(context) || (lastCallState == TelephonyManager.CALL_STATE_IDLE && BTCallSettings.isCallTimed(context))) {
                                        BluetoothAdapterBase.enable();
                                        BTCallSettings.setCallActive(context);
                                    }
                                }
                            }
                            break;
                    }
                }
                break;
                
            case 2:
            	handleCallState(context, tmgr.getCallState());
            	break;
        }
        
        // Keep track of latest state..
        lastCallState = tmgr.getCallState();
    }

    public static class EventAlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles two actions: StopService stops BTCallService, and StopBluetooth, the action
            // scheduleStop sets, switches Bluetooth off.
            if (intent.getAction().equals("com.dalvaren.web.BTCall.StopService")) {
                context.stopService(new Intent(context, BTCallService.class));
            } else if (intent.getAction().equals("com.dalvaren.web.BTCall.StopBluetooth")) {
                // The static controller may still be null in this process, so it is created before
                // disabling; the call flag is cleared either way.
                if (BTCallServiceReceiver.bluetoothController == null) {
                    BTCallServiceReceiver.getController(context);
                }
                if (BTCallServiceReceiver.bluetoothController != null) {
                    BluetoothAdapterBase.disable();
                }
                BTCallSettings.clearCallActive(context);
            }
        }

    }
}
