package com.dalvaren.web.wizard;

import com.dalvaren.web.BTCall.R;

/** Layout of the Help activity. */
public final class LayoutIds {
	public static int layoutId = R.layout.help;
}
