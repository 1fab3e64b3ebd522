/*
 * Turns the speakerphone on through the shared BTCallServiceReceiver.audioManager four times, each
 * after a 500 ms wait.
 */
package com.dalvaren.web.BTCall;

final class SpeakerEnableThread extends Thread {
	private BTCallServiceReceiver receiver;
    SpeakerEnableThread(BTCallServiceReceiver receiver) {
		super();
		this.receiver = receiver;
	}

	@Override
	public final void run() {
        int tries;
        for (tries = 4; tries > 0; tries--) {
            // An interrupt is swallowed; it only cuts that wait short and the loop goes on.
            try {
            	Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            BTCallServiceReceiver.audioManager.setSpeakerphoneOn(true);
        }
    }
}
