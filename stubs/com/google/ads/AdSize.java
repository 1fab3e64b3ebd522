/*
 * Stand-in for the AdMob ad service's ad sizes: only the banner size that Help uses.
 */
package com.google.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize();
}
