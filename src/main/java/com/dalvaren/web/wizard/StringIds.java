package com.dalvaren.web.wizard;

import com.dalvaren.web.BTCall.R;

/** Strings of the shared dialogs. */
public final class StringIds {
	public static int emailClientMissing = R.string.email_client_missing;
}
