/*
 * Builds the shared dialogs and store intents. The buy dialog is shown only while
 * License.licenseStatus is 0, and its button opens the store chooser. The chooser turns the picked
 * row and useAmazonStore into a view intent for this package. The about dialog reads the version
 * from the package manager. loadChangelog picks the changelog or help asset by the intent's
 * action.
 */
package com.dalvaren.web.Common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;

import com.dalvaren.web.BTCall.R;

/**
 * Dialogs shared by the applications: buy, store chooser, about and help.
 */
public final class DialogHelper {
	/**
	 * Decides both the first row's label in the store chooser and which URL that row opens.
	 */
	public static boolean useAmazonStore = false;
	public static boolean isAltBuild = false;

	public static void showBuyDialog(final Activity activity) {
		// Registered applications don't get the dialog.
		if (License.licenseStatus != 0)
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.buy_title);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage(R.string.buy_text);
		// The chooser opens only from the buy button; closing the dialog starts nothing.
		builder.setPositiveButton(R.string.buy, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				showMarketChooser(activity);
			}
		});
		builder.setNegativeButton(R.string.close, null);
		builder.show();
	}

	public static void showMarketChooser(final Activity activity) {
		// Row order matters: index 0 is the primary store chosen by useAmazonStore, and index 1 is
		// always the second store matched in onClick below.
		String[] stores = { useAmazonStore ? "Amazon Appstore" : "Android Market", "AndAppStore" };
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.market_title);
		builder.setItems(stores, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String packageName = activity.getPackageName();
				String url;
				// For example, picking row 1 gives the second store's apps page for this package
				// name. Row 0 gives the first store's details page, or the market: scheme while
				// useAmazonStore is false.
				if (which == 1)
					url = "http://www.andappstore.com/AndroidApplications/apps/" + packageName;
				else if (useAmazonStore)
					url = "http://www.amazon.com/gp/mas/dl/android?p=" + packageName;
				else
					url = "market://details?id=" + packageName;
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
		builder.show();
	}

	public static void showAbout(Activity activity) {
		// If the package lookup throws, versionName stays empty and the message is formatted with
		// an empty version.
		String versionName = "";
		try {
			PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage(activity.getString(R.string.about_version, versionName));
		builder.setPositiveButton("Ok", null);
		builder.show();
	}

	public static void showHelp(Activity activity, Class targetActivity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.help);
		builder.setItems(R.array.help_items, new DialogClickListener(activity, targetActivity));
		builder.show();
	}

	public static void loadChangelog(WebView browser, Intent intent, String changelogFile, String helpFile) {
		// Any other action, including a null one, falls through to the help file, because the
		// constant is the receiver of equals.
		if ("com.dalvaren.web.ShowChangelog".equals(intent.getAction()))
			browser.loadUrl("file:///android_asset/" + changelogFile);
		else
			browser.loadUrl("file:///android_asset/" + helpFile);
	}
}
