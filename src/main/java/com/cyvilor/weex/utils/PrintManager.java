/*
 * A lazily created singleton that reuses the inherited queue and layout. queueOrderData does both
 * the append and the start on the pool thread. printText writes straight to the PrintCmd stream
 * and frees the printer as soon as the write returns.
 */
package com.cyvilor.weex.utils;

import com.cyvilor.weex.utils.print.PrintCmd;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 商米内置打印机的打印队列：小票版式与 ESCPrintManager 相同（继承它的排版），
 * 只是字节写到 PrintCmd 的输出流，而不是 BLE 设备。
 */
public class PrintManager extends ESCPrintManager
{
    private static PrintManager sInstance;

    private PrintManager()
    {
    }

    public static PrintManager getInstance()
    {
        if (sInstance == null)
        {
            synchronized (PrintManager.class)
            {
                if (sInstance == null)
                {
                    sInstance = new PrintManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 不需要 BLE 设备：由单独的打印线程放进队列并按顺序取出打印（队列只在这个线程上读写）
     */
    @Override
    public void queueOrderData(Object bean)
    {
        if (bean == null) return;
        mThreadPool.execute(() -> {
            mOrderList.add(bean);
            startPrintOrderInfo();
        });
    }

    /**
     * 写到 PrintCmd 的输出流。写完即可打印下一张，由队列中下一个任务取出。
     */
    @Override
    public void printText(final byte[] data)
    {
        try
        {
            OutputStream outputStream = PrintCmd.getOutputStream();
            outputStream.write(data);
            outputStream.flush();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        // The flag is cleared whether or not the write succeeded. A failed write is only logged,
        // and its ticket is not retried.
        isPrinting = false;
    }
}
