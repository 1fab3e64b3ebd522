/*
 * Builds a radio group with one button per entry of the locale arrays and checks the one whose
 * value is stored under Wizard.localePrefKey, falling back to the first value. Every later change
 * commits the matching value straight away. Wizard.setLocalePrefKey must have run before the view
 * is built.
 */
package com.dalvaren.web.wizard;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalvaren.web.BTCall.R;

/**
 * Lets the user choose the language, stored under the wizard's locale preference key with the
 * values of the language setting.
 */
public final class LocalePage extends WizardPage {
	public void setLocaleTitle() {
		titleId = R.string.wizard_locale_title;
	}

	@Override
	View createView(Activity activity) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		final String[] values = activity.getResources().getStringArray(R.array.settings_locale_values);
		String[] entries = activity.getResources().getStringArray(R.array.settings_locale_entries);
		String selected = prefs.getString(Wizard.localePrefKey, values[0]);
		RadioGroup group = new RadioGroup(activity);
		for (int i = 0; i < values.length; i++) {
			RadioButton button = new RadioButton(activity);
			// Ids are the index plus one, so the listener subtracts one: the third entry gets id 3
			// and writes values[2].
			button.setId(i + 1);
			button.setText(entries[i]);
			group.addView(button);
			// If the stored value matches no entry, no button starts checked.
			if (values[i].equals(selected))
				group.check(i + 1);
		}
		// The listener is attached only after the loop, so the initial check() does not rewrite
		// the preference.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup g, int checkedId) {
				prefs.edit().putString(Wizard.localePrefKey, values[checkedId - 1]).commit();
			}
		});
		return group;
	}
}
