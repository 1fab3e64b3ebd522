/*
 * Checks the shared dialogs as reached from the main screen's menus: the about text, the store
 * chooser and the four help items. It also covers the support mail and its fallback toast, and a
 * refused licence check that keeps the buy dialog usable. choose() clicks a menu item, then a row
 * of the newest alert dialog, and returns the activity that row started.
 */
package com.dalvaren.web.BTCall;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalvaren.web.Common.Help;
import com.dalvaren.web.Common.License;
import com.google.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommonDialogsTest extends AppTestBase {
	/**
	 * Relies on the menu item opening an alert dialog with rows; the returned intent is null if
	 * the row started nothing.
	 */
	private Intent choose(BTCall main, int menuItem, int item) {
		shadowOf(main).clickMenuItem(menuItem);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void aboutShowsNameAndVersion() {
		BTCall main = launchMain();
		shadowOf(main).clickMenuItem(R.id.menu_about);
		ShadowAlertDialog about = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("BTCall", about.getTitle().toString());
		// The version text is the about_version string filled with the package's versionName.
		assertEquals("Version 1.0.0 beta", about.getMessage().toString());
	}

	@Test
	public void registerOpensTheChosenStore() {
		// Row 1 of the register chooser is always the second store, whatever the primary-store
		// flag says.
		Intent store = choose(launchMain(), R.id.menu_register, 1);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("http://www.andappstore.com/AndroidApplications/apps/com.dalvaren.web.BTCall", store.getDataString());
	}

	private String helpPage(Intent intent) {
		// Every help page is expected to put an ad view first in its layout and to load its
		// content into the web view.
		Help help = Robolectric.buildActivity(Help.class, intent).setup().get();
		assertTrue(((ViewGroup) help.findViewById(R.id.help_layout)).getChildAt(0) instanceof AdView);
		return shadowOf((WebView) help.findViewById(R.id.help_web)).getLastLoadedUrl();
	}

	@Test
	public void helpItems() {
		BTCall main = launchMain();
		// Help rows 0 to 3 are, in order, the help asset, the changelog asset, a web page, and a
		// support mail whose subject and body carry the app name, version and stored account.
		assertEquals("file:///android_asset/Help.html", helpPage(choose(main, R.id.help_menu, 0)));
		assertEquals("file:///android_asset/Changelog.html", helpPage(choose(main, R.id.help_menu, 1)));
		assertEquals("http://web.example/android/", choose(main, R.id.help_menu, 2).getDataString());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("settings_license_andappstore", "user@mail.example").commit();
		Intent mail = choose(main, R.id.help_menu, 3);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("[BTCall] Support request", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.contains("Version:com.dalvaren.web.BTCall/1.0.0/1\n"));
		assertTrue(body, body.contains("AndAppStore email:user@mail.example\n"));

		// Without an e-mail client the user is told so.
		shadowOf(app).checkActivities(true);
		choose(main, R.id.help_menu, 3);
		assertEquals("No e-mail client is installed.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusedLicenceKeepsTheBuyDialog() throws Exception {
		// The local server answers the licence request that starts with the main screen, so this
		// test exercises a real refusal.
		startServer();
		BTCall main = launchMain();
		AlertDialog buy = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Unregistered version", shadowOf(buy).getTitle().toString());
		// The licence check finishes on another thread, so the test polls up to 100 times at 50
		// ms, about five seconds, until an error is recorded.
		for (int i = 0; i < 100 && License.licenseError == 0; i++)
			Thread.sleep(50);
		assertEquals(1, License.licenseError);
		assertEquals(0, License.licenseStatus);
		buy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(main.getMainLooper()).idle();
		// Row 0 opens the primary store's market: URL while useAmazonStore keeps its default of
		// false.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("market://details?id=com.dalvaren.web.BTCall", shadowOf(main).getNextStartedActivity().getDataString());
	}
}
