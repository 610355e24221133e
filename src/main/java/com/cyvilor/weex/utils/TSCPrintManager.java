/*
 * A singleton that prints one label per queued NewTableInfoBeans. queueOrderDataAll adds a batch
 * under the object's lock and schedules startPrintOrderInfo on the inherited pool. That method
 * takes the head job, sets isPrinting, builds a TSC command in printLabel and sends its bytes
 * through the inherited printText. A job that throws is dropped, and the next one is tried at
 * once.
 */
package com.cyvilor.weex.utils;

import android.text.TextUtils;

import com.cyvilor.weex.WXApplication;
import com.cyvilor.weex.bean.NewTableInfoBeans;
import com.clj.fastble.BleManager;
import com.gprinter.command.EscCommand;
import com.gprinter.command.LabelCommand;

import java.util.List;

/**
 * TSC 标签打印队列：每个 NewTableInfoBeans 打一张标签。队列、打印线程和蓝牙写入沿用
 * ESCPrintManager 的：写到已连接的 BLE 打印机，上一张的最后一包写完后再打下一张。
 */
public class TSCPrintManager extends ESCPrintManager
{
    private static TSCPrintManager sInstance;

    private TSCPrintManager()
    {
    }

    public static TSCPrintManager getInstance()
    {
        if (sInstance == null)
        {
            synchronized (TSCPrintManager.class)
            {
                if (sInstance == null)
                {
                    sInstance = new TSCPrintManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 没有已连接的 BLE 设备时不打印，也不排队
     */
    public void queueOrderDataAll(List<NewTableInfoBeans> list)
    {
        if (list == null || list.isEmpty()) return;
        if (WXApplication.getInstance().bleDevice == null
                || !BleManager.getInstance().isConnected(WXApplication.getInstance().bleDevice))
        {
            return;
        }
        // This is the same monitor that startPrintOrderInfo holds, so a batch is never added while
        // a job is being taken off.
        synchronized (this)
        {
            mOrderList.addAll(list);
        }
        mThreadPool.execute(() -> startPrintOrderInfo());
    }

    /**
     * 在打印线程和写完回调的线程上都会调用，加锁使取队列和 isPrinting 的判断不会交错
     */
    @Override
    protected synchronized void startPrintOrderInfo()
    {
        // The lock on this method makes the empty check, the isPrinting check and removeFirst one
        // step.
        if (mOrderList.isEmpty() || isPrinting) return; //正在打印
        isPrinting = true;
        // removeFirst keeps queue order: batch [A,B] queued before [C] prints A, B, C.
        NewTableInfoBeans bean = (NewTableInfoBeans) mOrderList.removeFirst();
        try
        {
            printLabel(bean);
        } catch (Exception e)
        {
            e.printStackTrace();
            // The flag is cleared before the recursive call so that call passes the isPrinting
            // check. Java monitors are reentrant, so the nested synchronized call doesn't block.
            // Each failure removes one job, so the recursion ends by the time the queue is empty.
            isPrinting = false;
            startPrintOrderInfo();
        }
    }

    /**
     * 50 x 40 mm 标签：左边文字，右下角二维码
     */
    private void printLabel(NewTableInfoBeans bean)
    {
        LabelCommand tsc = new LabelCommand();
        tsc.addSize(50, 40); // 设置标签尺寸(单位mm)
        tsc.addGap(2); // 设置垂直间距 (单位mm)
        tsc.addDirection(LabelCommand.DIRECTION.FORWARD, LabelCommand.MIRROR.NORMAL);
        tsc.addReference(0, 0);// 设置原点坐标
        tsc.addTear(EscCommand.ENABLE.ON); // 撕纸模式开启
        tsc.addCls();// 清除打印缓冲区
        // Seven text lines all start at x=20 and step 35 units down from y=20 to y=230.
        addText(tsc, 20, bean.getBp_title());
        addText(tsc, 55, bean.getBp_order_id());
        addText(tsc, 90, bean.getTitle());
        addText(tsc, 125, bean.getSpecification());
        addText(tsc, 160, bean.getDesc());
        addText(tsc, 195, bean.getBp_shop_name());
        // Java string concatenation turns a null date or time into the text "null".
        addText(tsc, 230, bean.getBp_date() + " " + bean.getBp_time());
        if (!TextUtils.isEmpty(bean.getBp_qrcode()))
        {
            // The QR code is skipped when its text is null or empty.
            tsc.addQRCode(280, 190, LabelCommand.EEC.LEVEL_Q, 4, LabelCommand.ROTATION.ROTATION_0, bean.getBp_qrcode());
        }
        tsc.addPrint(1, 1); // 打印标签
        printText(ByteTo_byte(tsc.getCommand()));
    }

    private void addText(LabelCommand tsc, int y, String text)
    {
        tsc.addText(20, y, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1, text);
    }
}
