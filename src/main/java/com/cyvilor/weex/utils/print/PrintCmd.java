/*
 * Holds one process-wide output stream in a static field. The setter replaces it outright, and the
 * getter returns null until a stream is set.
 */
package com.cyvilor.weex.utils.print;

import java.io.OutputStream;

/**
 * 商米内置打印机的输出流。BluetoothManager.connectBluetoothDevice 连接后设置，断开时置 null；
 * 不为 null 时小票交给 PrintManager 写到这个流。
 */
public class PrintCmd
{
    private static OutputStream sOutputStream;

    public static OutputStream getOutputStream()
    {
        return sOutputStream;
    }

    public static void setOutputStream(OutputStream outputStream)
    {
        sOutputStream = outputStream;
    }
}
