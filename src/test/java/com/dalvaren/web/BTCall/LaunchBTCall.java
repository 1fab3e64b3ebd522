/*
 * Starts the main activity the way the launcher would, with the app's permissions granted, and
 * prints what appears instead of asserting anything. It prints the title, then every non-empty
 * text in the window's view tree, then the same for each dialog shown during startup, such as the
 * wizard or buy dialog.
 */
package com.dalvaren.web.BTCall;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher's part: installs the app's permissions, starts BTCall as the launcher does and
 * prints what the screen shows. Run: mvn test -Dtest=LaunchBTCall
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchBTCall {
	@Test
	public void launch() {
		// Unlike the shared test base, this grant also includes RECEIVE_BOOT_COMPLETED.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH,
				Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECEIVE_BOOT_COMPLETED,
				Manifest.permission.INTERNET, Manifest.permission.SET_PREFERRED_APPLICATIONS);
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), BTCall.class);
		// setup() takes the activity through create, start and resume, so dialogs shown on start
		// already exist below.
		BTCall activity = Robolectric.buildActivity(BTCall.class, intent).setup().get();
		System.out.println("Title: " + activity.getTitle());
		print(activity.getWindow().getDecorView());
		// Dialogs have their own windows, so their text is not part of the activity's decor view
		// and is printed separately.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			System.out.println("Dialog:");
			print(dialog.getWindow().getDecorView());
		}
	}

	/**
	 * Depth-first walk that prints each TextView with text, including buttons, indented by two
	 * spaces, then descends into groups.
	 */
	private static void print(View view) {
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
