package com.dalvaren.web.wizard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalvaren.web.BTCall.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Setup wizard shown on the first start: its pages are shown one after another in the activity
 * it was started in, until the user has gone past the last one.
 */
public final class Wizard {
	public static Activity currentActivity;

	static int layout;
	static int nextLabel;
	static int agreeLabel;
	static String localePrefKey;

	private static final List<WizardPage> pages = new ArrayList<WizardPage>();
	private static int current;

	/**
	 * @return True while the wizard still has to be shown.
	 */
	public static boolean isIncomplete(Context context) {
		return !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("wizard_complete", false);
	}

	public static void clearPages() {
		pages.clear();
	}

	public static void addPage(WizardPage page) {
		pages.add(page);
	}

	public static void selectLayout() {
		layout = R.layout.wizard;
	}

	public static void selectNextLabel() {
		nextLabel = R.string.wizard_next;
	}

	public static void selectAgreeLabel() {
		agreeLabel = R.string.wizard_agree;
	}

	public static void setLocalePrefKey(String key) {
		localePrefKey = key;
	}

	public static void start(Activity activity) {
		currentActivity = activity;
		current = 0;
		showPage();
	}

	public static void advance() {
		if (++current < pages.size()) {
			showPage();
			return;
		}
		// Past the last page: the wizard is complete and the activity starts again without it.
		PreferenceManager.getDefaultSharedPreferences(currentActivity).edit().putBoolean("wizard_complete", true).commit();
		currentActivity.startActivity(new Intent(currentActivity, currentActivity.getClass()));
		currentActivity.finish();
	}

	private static void showPage() {
		WizardPage page = pages.get(current);
		currentActivity.setContentView(layout);
		TextView title = (TextView) currentActivity.findViewById(R.id.wizard_title);
		if (page.titleId != 0)
			title.setText(page.titleId);
		((ViewGroup) currentActivity.findViewById(R.id.wizard_content)).addView(page.createView(currentActivity));
		Button next = (Button) currentActivity.findViewById(R.id.wizard_next);
		next.setText(page.buttonLabel());
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				advance();
			}
		});
	}
}
