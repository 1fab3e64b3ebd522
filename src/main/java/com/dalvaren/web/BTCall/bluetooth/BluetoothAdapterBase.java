/*
 * Lets the app reach the Bluetooth adapter through either of two platform APIs. A subclass
 * constructor stores the adapter object, the broadcast action names and reflective Method handles
 * in static fields, and the static helpers here call through those handles. Because the fields are
 * static, the constructor that last assigned a field decides what every helper sees. A helper does
 * nothing, or returns "N/A" or false, when its handle is null or the call throws.
 */
package com.dalvaren.web.BTCall.bluetooth;

import java.lang.reflect.Method;

public abstract class BluetoothAdapterBase {
	
	// Broadcast action names
	public static String actionDiscoveryStarted;
	public static String actionScanModeChanged;
	public static String actionStateChanged;
	public static String actionAclConnected;
	public static String actionBondStateChanged;
	
	// The platform's own adapter object; the status dialog reads its mode.
	public static Object adapter;
	/**
	 * Each handle stays null until a subclass constructor finds its method, which is why every
	 * helper tests it first.
	 */
	protected static Method enableMethod, disableMethod, isEnabledMethod,
		isDiscoveringMethod, getNameMethod, getScanModeMethod, getBondStateMethod,
		getBluetoothStateMethod, getAddressMethod;
	
	public abstract String[] getDeviceNames();
	public abstract String getVersion();
	public abstract String getLabel();
	
	// --- generic methods ---------------------------------------------
	
	public static void disable() {
		if(disableMethod != null) {
			try {
				disableMethod.invoke(adapter);
			} catch (Exception e) {}
		}
	}
	public static void enable() {
		if(enableMethod != null) {
			try {
				enableMethod.invoke(adapter);
			} catch (Exception e) {}
		}
	}
	public static String getName() {
		String name = "N/A";
		if(getNameMethod != null) {
			try {
				name = (String) getNameMethod.invoke(adapter);
			} catch (Exception e) {}
		}
		return name;
	}
	public static String getAddress() {
		String address = "N/A";
		if(getAddressMethod != null) {
			try {
				address = (String) getAddressMethod.invoke(adapter);
			} catch (Exception e) {}
		}
		return address;
	}
	public static boolean isEnabled() {
		boolean enabled = false;
		if(isEnabledMethod != null) {
			try {
				// A null or non-Boolean result fails the cast or the unboxing inside the try, so
				// it also gives false.
				enabled = (Boolean) isEnabledMethod.invoke(adapter);
			} catch (Exception e) {}
		}
		return enabled;
	}
	public boolean isDiscovering() {
		boolean discovering = false;
		if(isDiscoveringMethod != null) {
			try {
				discovering = (Boolean) isDiscoveringMethod.invoke(adapter);
			} catch (Exception e) {}
		}
		return discovering;
	}
	
	public abstract String getStatus();
}
