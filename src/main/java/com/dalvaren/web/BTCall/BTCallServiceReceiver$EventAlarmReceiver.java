package com.dalvaren.web.BTCall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvaren.web.BTCall.bluetooth.BluetoothAdapterBase;

/**
 * Handles alarms: StopBluetooth from scheduleStop turns Bluetooth off; StopService stops the
 * service.
 */
public class BTCallServiceReceiver$EventAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.dalvaren.web.BTCall.StopService")) {
            context.stopService(new Intent(context, BTCallService.class));
        } else if (intent.getAction().equals("com.dalvaren.web.BTCall.StopBluetooth")) {
            // The process may have restarted since the alarm was set, so the static controller is
            // created again before disabling.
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
