/*
 * Repeats the speakerphone-on step four times, 500 ms apart, logging after each attempt whether
 * the shared audioManager reports the speaker as on.
 */
package com.dalvaren.web.BTCall;

import android.util.Log;

final class SpeakerLogThread extends Thread {
	private BTCallServiceReceiver receiver;
    SpeakerLogThread(BTCallServiceReceiver receiver) {
		super();
		this.receiver = receiver;
	}

	@Override
	public final void run() {
        int tries;
        for (tries = 4; tries > 0; tries--) {
            try {
            	Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            BTCallServiceReceiver.audioManager.setSpeakerphoneOn(true);
            // tries-1 counts down 3, 2, 1, 0, so the final log line carries #0.
            Log.d("BTCall", "BTCallServiceReceiver.deviceSpeaker #"+(tries-1)+" speaker:"+BTCallServiceReceiver.audioManager.isSpeakerphoneOn());
        }
    }
}
