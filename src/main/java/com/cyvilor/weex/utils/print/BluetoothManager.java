/*
 * Keeps one lazily created instance that finds a bonded device by address and opens an RFCOMM
 * socket to it on the serial-port UUID. After a successful connect, the socket becomes the current
 * one and its output stream is handed to PrintCmd, which is where printing code reads the stream
 * from. connectBluetoothDevice blocks until connect returns or throws.
 */
package com.cyvilor.weex.utils.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

/**
 * 经典蓝牙（SPP）连接商米内置打印机
 */
public class BluetoothManager
{
    /**
     * 串口服务（SPP）UUID
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static BluetoothManager sInstance;

    private BluetoothSocket curBluetoothSocket;

    private BluetoothManager()
    {
    }

    /**
     * The method is synchronized, so two threads asking for the first time still get a single
     * instance.
     */
    public static synchronized BluetoothManager getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new BluetoothManager();
        }
        return sInstance;
    }

    /**
     * 在已配对的设备里按物理地址查找，没有则返回 null
     */
    public BluetoothDevice getDevice(BluetoothAdapter adapter, String address)
    {
        // Only bonded devices are searched, and the address must match exactly, case included.
        for (BluetoothDevice device : adapter.getBondedDevices())
        {
            if (device.getAddress().equals(address))
            {
                return device;
            }
        }
        return null;
    }

    /**
     * 打开 RFCOMM 连接，并把它的输出流设为 PrintCmd 的输出流
     */
    public void connectBluetoothDevice(BluetoothDevice device) throws IOException
    {
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
        // If connect throws, the current socket and PrintCmd's stream are left unchanged, because
        // both are set only after it succeeds.
        socket.connect();
        curBluetoothSocket = socket;
        PrintCmd.setOutputStream(socket.getOutputStream());
    }

    public BluetoothSocket getCurBluetoothSocket()
    {
        return curBluetoothSocket;
    }
}
