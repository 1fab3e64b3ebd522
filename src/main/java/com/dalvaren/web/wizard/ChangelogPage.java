package com.dalvaren.web.wizard;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

/**
 * Shows a page, such as the changelog, in a WebView.
 */
public final class ChangelogPage extends WizardPage {
	private final String url;

	public ChangelogPage(String url) {
		this.url = url;
	}

	@Override
	View createView(Activity activity) {
		WebView browser = new WebView(activity);
		browser.loadUrl(url);
		return browser;
	}
}
