package com.dalvaren.web.wizard;

import android.app.Activity;
import android.view.View;

/**
 * A page of the wizard: a title, a content view and the label of the button that goes on.
 */
public abstract class WizardPage {
	protected int titleId;

	abstract View createView(Activity activity);

	int buttonLabel() {
		return Wizard.nextLabel;
	}
}
