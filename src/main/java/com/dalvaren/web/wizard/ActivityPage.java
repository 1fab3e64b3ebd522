package com.dalvaren.web.wizard;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

/**
 * Hands over to another activity: when shown it sends its handler a message, and the wizard goes
 * on when that activity's result comes back.
 */
public final class ActivityPage extends WizardPage {
	private final Handler handler;

	public ActivityPage(Handler handler) {
		this.handler = handler;
	}

	@Override
	View createView(Activity activity) {
		handler.sendEmptyMessage(0);
		return new View(activity);
	}
}
