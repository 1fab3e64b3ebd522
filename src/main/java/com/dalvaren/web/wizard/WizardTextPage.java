package com.dalvaren.web.wizard;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/**
 * A page with a title and a text from the strings.
 */
public class WizardTextPage extends WizardPage {
	private final int textId;

	public WizardTextPage(int titleId, int textId) {
		this.titleId = titleId;
		this.textId = textId;
	}

	@Override
	View createView(Activity activity) {
		TextView text = new TextView(activity);
		text.setText(textId);
		return text;
	}
}
