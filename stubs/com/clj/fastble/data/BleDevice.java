// Stand-in for the FastBle library's device (com.clj.fastble.data.BleDevice, not served): a found
// or connected device of the plain stand-in radio in BleManager.
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

public class BleDevice {

    private final BluetoothDevice mDevice;

    public BleDevice(BluetoothDevice device) {
        mDevice = device;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public String getMac() {
        return mDevice.getAddress();
    }
}
