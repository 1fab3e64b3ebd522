/*
 * Binds the base class to the older Bluetooth API, reached as the context's Bluetooth system
 * service, with its methods looked up by reflection on android.bluetooth.BluetoothDevice. The
 * constructor sets the older intent-style action names, leaves the ACL-connected one empty, and
 * fills the shared handles plus three private ones for listing remote devices and naming them.
 * Device names come from listing remote addresses and resolving each one. Version, status and
 * label are fixed strings, and discovery always reports false.
 */
package com.dalvaren.web.BTCall.bluetooth;

import android.content.Context;

import java.lang.reflect.Method;

public final class LegacyBluetoothAdapter extends BluetoothAdapterBase {

	private static Method listAclConnectionsMethod;
	private static Method listRemoteDevicesMethod;
	private static Method getRemoteNameMethod;	
	
	public LegacyBluetoothAdapter(Context context) {
		
		// Broadcast action names
		actionDiscoveryStarted = "android.bluetooth.intent.action.DISCOVERY_STARTED";
		actionScanModeChanged = "android.bluetooth.intent.action.SCAN_MODE_CHANGED";
		actionStateChanged = "android.bluetooth.intent.action.BLUETOOTH_STATE_CHANGED";
		actionAclConnected = "";
		actionBondStateChanged = "android.bluetooth.intent.action.BOND_STATE_CHANGED_ACTION";
		
		adapter = context.getSystemService(Context.BLUETOOTH_SERVICE);
		if(adapter == null)
			return;
		
		Class<?> btAdapterClass;
		try {
			btAdapterClass = Class.forName("android.bluetooth.BluetoothDevice");
		} catch (ClassNotFoundException e) {
			return;
		}
		
		// A failed lookup jumps to the outer catch and leaves every later handle null, the
		// scan-mode one included.
		try {
			enableMethod = btAdapterClass.getMethod("enable");
			disableMethod = btAdapterClass.getMethod("disable");
			isEnabledMethod = btAdapterClass.getMethod("isEnabled");
			getNameMethod = btAdapterClass.getMethod("getName");
			getAddressMethod = btAdapterClass.getMethod("getAddress");
			getBondStateMethod = btAdapterClass.getMethod("getBondState", String.class);
			getRemoteNameMethod = btAdapterClass.getMethod("getRemoteName", String.class);
			getBluetoothStateMethod = btAdapterClass.getMethod("getBluetoothState");
			isDiscoveringMethod = btAdapterClass.getMethod("isDiscovering");
			listRemoteDevicesMethod = btAdapterClass.getMethod("listRemoteDevices");
			listAclConnectionsMethod = btAdapterClass.getMethod("listAclConnections");
			
			try {
				// getMode is tried first and getScanMode only when getMode is absent; if both are
				// missing, the scan-mode handle stays null.
				getScanModeMethod = btAdapterClass.getMethod("getMode");
			} catch (NoSuchMethodException nsme) {
				try {
					// Fall back to getScanMode when getMode is missing
					getScanModeMethod = btAdapterClass.getMethod("getScanMode");
				} catch (NoSuchMethodException nsme2) {}
			}
		} catch (Exception e) {}
	}

	@Override
	public String[] getDeviceNames() {
		String []deviceNames = null;
		// Returns null, not an empty array, when either of the two needed handles is missing.
		if(listRemoteDevicesMethod == null || getRemoteNameMethod == null)
			return deviceNames;
		
		try {
			String [] deviceAddrs = (String[]) listRemoteDevicesMethod.invoke(adapter);
			deviceNames = new String[deviceAddrs.length];
			int i = 0;
			// A single failed name lookup throws away the whole array, and the method returns
			// null.
			for(String deviceAddr : deviceAddrs) {
				deviceNames[i++] = (String) getRemoteNameMethod.invoke(adapter, deviceAddr);
			}
		} catch (Exception e) {
			deviceNames = null;
		}
		return deviceNames;
	}
	
	@Override
	public String getVersion() {
		return "N/A";
	}
	
	@Override
	public String getStatus() {
		return "N/A"; 
	}
	
	@Override
	public boolean isDiscovering(){
		return false;
	}
	
	@Override
	public String getLabel() {
		return "";
	}
}
