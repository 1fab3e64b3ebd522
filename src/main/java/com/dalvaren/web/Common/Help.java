/*
 * Shows the help screen: an optional banner ad at the top, then a web view whose page
 * DialogHelper.loadChangelog picks from the launching intent and the two page names.
 */
package com.dalvaren.web.Common;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.dalvaren.web.BTCall.R;

public class Help extends Activity {
	
	/**
	 * Null or empty means no ad view is added.
	 */
	public static String adUnitId = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.help);
	    
	    if(adUnitId!=null && adUnitId.length() != 0) {
			// Create the adView
			AdView adView = new AdView(this, AdSize.BANNER, adUnitId);
			// Add the adView to it
			((LinearLayout)findViewById(R.id.help_layout)).addView(adView, 0);
			// Initiate a generic request to load it with an ad
			adView.loadAd(new AdRequest());
	    }
	    
        WebView browser = (WebView) findViewById(R.id.help_web);
        DialogHelper.loadChangelog(browser, getIntent(), "Changelog.html", "Help.html");
	}
	
}
