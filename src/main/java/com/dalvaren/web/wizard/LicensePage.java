package com.dalvaren.web.wizard;

import com.dalvaren.web.BTCall.R;

/**
 * The licence text; its button is Agree.
 */
public final class LicensePage extends WizardTextPage {
	public LicensePage() {
		super(R.string.wizard_license_title, R.string.wizard_license);
	}

	@Override
	int buttonLabel() {
		return Wizard.agreeLabel;
	}
}
