/*
 * Opens the Help screen whenever any message reaches this handler, starting it from the activity
 * stored in Wizard.currentActivity; the request code 4661 routes the result back to that activity.
 */
package com.dalvaren.web.BTCall;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.dalvaren.web.Common.Help;
import com.dalvaren.web.wizard.Wizard;

/**
 * Handler for the "Help" post message.
 *
 */
final class HelpHandler extends Handler {
	private BTCall call;
	private Context context;

	HelpHandler(BTCall call, Context context) {
		super();
		this.call = call;
		this.context = context;
	}
    
    @Override
    public final void handleMessage(Message m) {
    	// The message content is ignored, so every message triggers one Help launch.
    	Wizard.currentActivity.startActivityForResult(new Intent(context,Help.class), 4661);
    }
}
