/*
 * On any broadcast delivered to it, starts BTCallService unless BTCallSettings reports the service
 * as disabled; the intent is not inspected.
 */
package com.dalvaren.web.BTCall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BTCallBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    	// Start service on boot.
        if (!BTCallSettings.isServiceDisabled(context))
            context.startService(new Intent(context, BTCallService.class));
    }
}
