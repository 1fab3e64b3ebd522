package com.dalvaren.web.wizard;

import com.dalvaren.web.BTCall.R;

/** Views of the Help layout: its WebView, and the layout that takes the ad view. */
public final class IconIds {
	public static int dialogIcon = R.id.help_web;
	public static int dialogIconAlt = R.id.help_layout;
}
