/*
 * Walks the first-start wizard page by page and then checks that a later start shows the main
 * screen. The pages run from language through licence, purchase, changelog and welcome to help.
 * title() reads the wizard heading, and next() asserts the label on the next button before
 * clicking it. Together they check both the page and its button at every step. Returning from
 * Help, even cancelled, restarts BTCall and finishes the wizard activity.
 */
package com.dalvaren.web.BTCall;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalvaren.web.Common.Help;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WizardTest extends AppTestBase {
	private String title(Activity a) {
		return ((TextView) a.findViewById(R.id.wizard_title)).getText().toString();
	}

	/**
	 * Asserting the label first catches a page whose button text differs, such as the licence
	 * page's "Agree".
	 */
	private void next(Activity a, String label) {
		Button button = (Button) a.findViewById(R.id.wizard_next);
		assertEquals(label, button.getText().toString());
		button.performClick();
	}

	@Test
	public void firstStartRunsTheWizardThenTheMainScreen() {
		// With nothing stored yet, launching shows the language page.
		BTCall activity = launch().get();
		assertEquals("Which language do you want to use?", title(activity));
		RadioGroup languages = (RadioGroup) ((android.view.ViewGroup) activity.findViewById(R.id.wizard_content)).getChildAt(0);
		// Clicking the second radio option stores "en" immediately, before Next is pressed.
		languages.getChildAt(1).performClick();
		assertEquals("en", PreferenceManager.getDefaultSharedPreferences(app).getString("settings_locale", null));
		next(activity, "Next");

		assertEquals("Licence", title(activity));
		next(activity, "Agree");
		assertEquals("Buy BTCall", title(activity));
		next(activity, "Next");
		// The changelog page's content is a WebView loading the bundled Changelog.html asset.
		WebView changelog = (WebView) ((android.view.ViewGroup) activity.findViewById(R.id.wizard_content)).getChildAt(0);
		assertEquals("file:///android_asset/Changelog.html", shadowOf(changelog).getLastLoadedUrl());
		next(activity, "Next");
		assertEquals("Welcome", title(activity));
		next(activity, "Next");

		// The help page opens Help for result 4661; coming back completes the wizard.
		shadowOf(activity.getMainLooper()).idle();
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.IntentForResult help = shadow.getNextStartedActivityForResult();
		assertEquals(4661, help.requestCode);
		assertEquals(Help.class.getName(), help.intent.getComponent().getClassName());
		// A cancelled result is enough to complete the wizard: it starts BTCall again and finishes
		// itself.
		shadow.receiveResult(help.intent, Activity.RESULT_CANCELED, null);
		assertEquals(BTCall.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// The next start shows the main screen with its menu.
		BTCall main = launch().get();
		assertEquals("Bluetooth status:", ((TextView) main.findViewById(R.id.main_status)).getText().toString());
		// RoboMenu lets the options menu be built without a real action bar.
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.menu_settings));
		assertNotNull(menu.findItem(R.id.help_menu));
	}
}
