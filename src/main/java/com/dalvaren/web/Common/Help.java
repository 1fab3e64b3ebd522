package com.dalvaren.web.Common;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.dalvaren.web.wizard.IconIds;
import com.dalvaren.web.wizard.LayoutIds;

public class Help extends Activity {
	
	public static String adUnitId = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(LayoutIds.layoutId);
	    
	    int adMobLayout = IconIds.dialogIconAlt;
	    if(adUnitId!=null && adUnitId.length() != 0) {
			// Create the adView
			AdView adView = new AdView(this, AdSize.a, adUnitId);
			// Add the adView to it
			((LinearLayout)findViewById(adMobLayout)).addView(adView, 0);
			// Initiate a generic request to load it with an ad
			adView.loadAd(new AdRequest());
	    }
	    
        WebView browser = (WebView) findViewById(IconIds.dialogIcon);
        DialogHelper.loadChangelog(browser, getIntent(), "Changelog.html", "Help.html");
	}
	
}
