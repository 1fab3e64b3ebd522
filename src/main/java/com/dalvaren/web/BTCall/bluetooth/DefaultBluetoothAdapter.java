/*
 * Binds the base class to android.bluetooth.BluetoothAdapter. The constructor sets the newer
 * action names, takes the default adapter and looks up its methods by reflection for the shared
 * helpers. Device names come from the bonded-device set, while version, status and label are fixed
 * "N/A" and discovery always reports false.
 */
package com.dalvaren.web.BTCall.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Set;

public final class DefaultBluetoothAdapter extends BluetoothAdapterBase {
	
	public DefaultBluetoothAdapter() {
		
		// Broadcast action names
		actionDiscoveryStarted = "android.bluetooth.adapter.action.DISCOVERY_STARTED";
		actionScanModeChanged = "android.bluetooth.adapter.action.SCAN_MODE_CHANGED";
		actionStateChanged = "android.bluetooth.adapter.action.STATE_CHANGED";
		actionAclConnected = "android.bluetooth.device.action.ACL_CONNECTED";
		actionBondStateChanged = "android.bluetooth.device.action.BOND_STATE_CHANGED";
		
		adapter = BluetoothAdapter.getDefaultAdapter();
		// A null default adapter means the device has no Bluetooth, so the constructor returns
		// before looking up any handle.
		if(adapter == null)
			return;
		
		Class<?> btAdapterClass;
		try {
			btAdapterClass = Class.forName("android.bluetooth.BluetoothAdapter");
		} catch (ClassNotFoundException e) {
			return;
		}
		
		// One missing method ends this chain and leaves every handle after it null, so this order
		// decides which helpers still work.
		try {
			enableMethod = btAdapterClass.getMethod("enable");
			disableMethod = btAdapterClass.getMethod("disable");
			isEnabledMethod = btAdapterClass.getMethod("isEnabled");
			getNameMethod = btAdapterClass.getMethod("getName");
			getAddressMethod = btAdapterClass.getMethod("getAddress");
			getScanModeMethod = btAdapterClass.getMethod("getScanMode");
			isDiscoveringMethod = btAdapterClass.getMethod("isDiscovering");
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {}
	}
	
	@Override
	public String[] getDeviceNames(){
		// Throws here if the adapter is null, and fails this cast if the legacy constructor set
		// the adapter.
		Set<BluetoothDevice> devices = ((BluetoothAdapter)adapter).getBondedDevices();
		String []deviceNames = new String[devices.size()];
		int i = 0;
		for(BluetoothDevice device : devices) {
			deviceNames[i++] = device.getName();
		}
		return deviceNames;
	}
	@Override
	public String getVersion(){
		return "N/A";
	}
	@Override
	public String getStatus(){
		return "N/A";
	}
	@Override
	public boolean isDiscovering(){
		return false;
	}
	@Override
	public String getLabel(){
		return "N/A";
	}
}
