/*
 * Queues order beans and prints them on a Bluetooth LE printer, one ticket at a time.
 * queueOrderData accepts a bean only while the application's BleDevice is connected, appends it to
 * mOrderList and posts startPrintOrderInfo to a single-thread executor. startPrintOrderInfo takes
 * the head of the queue and picks a layout method from the bean's class and its getMold() value.
 * Each layout method joins M3BlueCmd byte arrays into one ticket, or builds a LabelCommand label
 * for table beans, and passes the result to printText. printText writes it to a fixed service and
 * characteristic, and its callbacks clear isPrinting and call startPrintOrderInfo again, so the
 * queue drains by chaining from each finished write.
 */
package com.cyvilor.weex.utils;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.cyvilor.printer.M3BlueCmd;
import com.cyvilor.weex.WXApplication;
import com.cyvilor.weex.bean.CmrepastTicketBeanGoods;
import com.cyvilor.weex.bean.TableInfoBean;
import com.cyvilor.weex.bean.TakeoutFoodBean;
import com.cyvilor.weex.bean.TangFoodBean;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.gprinter.command.EscCommand;
import com.gprinter.command.LabelCommand;

import java.util.LinkedList;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;

/**
 * 需要打印的信息缓存在这里
 */
public class ESCPrintManager
{
    /**
     * GATT service that printText writes every ticket to, paired with UUID_CHARACTERISTIC_WRITE
     * below. Both fields are public and not final, so code elsewhere can change the target before
     * the next write is started.
     */
    public static String UUID_SERVICE = "49535343-fe7d-4ae5-8fa9-9fafd205e455";
    /**
     * Characteristic inside UUID_SERVICE that receives the bytes of every ticket, receipt and
     * label alike, through BleManager.write in printText.
     */
    public static String UUID_CHARACTERISTIC_WRITE = "49535343-8841-43f4-a8d4-ecbe34729bb3";

    /**
     * FIFO of pending beans. It is raw-typed because it holds TableInfoBean, TangFoodBean and
     * TakeoutFoodBean side by side. queueOrderData appends at the tail and startPrintOrderInfo
     * removes from the head, both while holding this object's monitor, so each entry is taken once
     * and in the order it was added.
     */
    protected LinkedList mOrderList = new LinkedList();

    /**
     * Worker for the tasks posted by queueOrderData. Only the first ticket of a burst is started
     * from here. Later ones are started from the write callbacks in printText, which run outside
     * this executor.
     */
    protected ExecutorService mThreadPool;

    /**
     * Shared instance created on the first getInstance call and reused afterwards.
     */
    private static ESCPrintManager sInstance;
    /**
     * This flag is true from the moment a ticket is taken off the queue until its last packet is
     * written, its write fails or building it throws.
     */
    protected volatile boolean isPrinting;

    /**
     * Protected, so outside code normally obtains the shared instance through getInstance, while
     * subclasses can still construct their own.
     */
    protected ESCPrintManager()
    {
        // One thread runs posted tasks in posting order and never two at once, so executor-side
        // calls to startPrintOrderInfo never overlap each other.
        mThreadPool = Executors.newSingleThreadExecutor(); //创建单独的线程处理打印任务
    }

    /**
     * Double-checked creation. The outer check skips the lock once the instance exists. The inner
     * check, made under the class lock, stops two first callers from each building an instance
     * with its own queue and executor.
     */
    public static ESCPrintManager getInstance()
    {
        if (sInstance == null)
        {
            synchronized (ESCPrintManager.class)
            {
                if (sInstance == null)
                {
                    sInstance = new ESCPrintManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Entry point for callers. A null bean, a missing device, or a device that BleManager reports
     * as not connected makes the call return without storing the bean. Nothing is kept for a later
     * connection, and the caller gets no signal either way.
     */
    public void queueOrderData(Object bean)
    {
        if (bean == null) return;
        // Reads the application's shared BleDevice. printText reads the same field again when the
        // ticket is actually written, so a device swapped in between is the one that receives the
        // bytes.
        if (WXApplication.getInstance().bleDevice == null)
        {
            return;
        }


        if (!BleManager.getInstance().isConnected(WXApplication.getInstance().bleDevice))
        {
            return;
        }
        // Appends under the same monitor that the synchronized startPrintOrderInfo holds, so an
        // add cannot interleave with the isEmpty check and removeFirst there.
        synchronized (this)
        {
            mOrderList.add(bean);
        }
        // Posts one drain attempt per bean. If a ticket is already in flight, the task finds
        // isPrinting set and returns at once, and the entry waits for the chained call from the
        // write callback.
        mThreadPool.execute(() -> startPrintOrderInfo());
    }

    /**
     * Routes one bean to its layout by class, then by getMold(). For example, a TangFoodBean with
     * mold 9 goes to printRefundAfterMealTicket, and a TakeoutFoodBean with mold 18 goes to
     * printKitchenTicket. Each layout method reached here ends in a single printText call, and
     * that call's callbacks clear isPrinting and pull the next entry.
     */
    protected synchronized void startPrintOrderInfo()
    {
        // Called on the print thread and on the write callback's thread; the lock keeps the
        // isPrinting check and the take from the queue together. The isPrinting flag keeps at
        // most one ticket in flight. It is set here and cleared in the write callbacks or in the
        // catch below. Tasks posted while a ticket is printing return here, and their entries
        // stay queued for the chained call after the current write completes.
        if (mOrderList == null || mOrderList.isEmpty() || isPrinting) return; //正在打印
        // Set inside the lock and before the entry is removed, so whichever caller gets the lock
        // next sees the flag and returns.
        isPrinting = true;

        // The bean leaves the queue here whatever happens next. A build failure below or a write
        // failure in printText does not put it back.
        Object bean = mOrderList.removeFirst();
        try
        {
            // Table beans get the QR label from printOrderInfo, built with LabelCommand rather
            // than the M3BlueCmd receipt bytes used by every other layout.
            if (bean instanceof TableInfoBean)
            {
                printOrderInfo((TableInfoBean) bean);
            } else if (bean instanceof TangFoodBean)
            {
                TangFoodBean info = (TangFoodBean) bean;
                // Several targets take more than one mold and branch on it again inside. Molds 2
                // and 3 both reach printCheckOutTicket, where commonTicketTop chooses the title
                // from the same value. Molds 8, 9 and 10 share printRefundAfterMealTicket, which
                // picks the title and the time label there.
                if (info.getMold() == 1)
                {
                    printCustomerOrdersSmallTicket(info);
                } else if (info.getMold() == 2 || info.getMold() == 3)
                {
                    printCheckOutTicket(info);
                } else if (info.getMold() == 5 || info.getMold() == 6)
                {
                    printRefundTicket(info);
                } else if (info.getMold() == 8 || info.getMold() == 9 || info.getMold() == 10)
                {
                    printRefundAfterMealTicket(info);
                } else if (info.getMold() == 15 || info.getMold() == 16)
                {
                    printKitchenTicket(info);
                } else if (info.getMold() == 20 || info.getMold() == 21)
                {
                    printKitchenAddRetreatTicket(info);
                }
            } else if (bean instanceof TakeoutFoodBean)
            {
                TakeoutFoodBean info = (TakeoutFoodBean) bean;
                // printRefundTicket and printKitchenTicket are shared with the TangFoodBean branch
                // above. They take Object and tell the two bean types apart with instanceof. Mold
                // 14 reaches the same checkout layout as 4, and there it adds an address-changed
                // line and relabels the address.
                if (info.getMold() == 4 || info.getMold() == 14)
                {
                    printCheckOutTakeOutTicket(info);
                } else if (info.getMold() == 7 || info.getMold() == 11)
                {
                    printRefundTicket(info);
                } else if (info.getMold() == 12 || info.getMold() == 13 || info.getMold() == 22 || info.getMold() == 23 || info.getMold() == 24)
                {
                    printTakeOutOwnTicket(info);
                } else if (info.getMold() == 17 || info.getMold() == 18 || info.getMold() == 19 || info.getMold() == 25)
                {
                    printKitchenTicket(info);
                }
            }
        } catch (Exception e)
        {
            // Any exception thrown while building the bytes ends here. Examples are a null goods
            // list, or a phone number shorter than seven characters in getPhone. The bean is
            // already removed, so clearing the flag and calling again moves on to the next entry.
            // The call re-enters this synchronized method on the same thread, which Java's
            // reentrant monitor allows.
            e.printStackTrace();
            isPrinting = false;
            startPrintOrderInfo();
        }
    }

    /**
     * 顾客下单订单，小票
     */
    private void printCustomerOrdersSmallTicket(TangFoodBean bean)
    {
        if (bean == null) return;
        // Starts as an empty array, so an empty goods list produces a ticket with no item rows
        // instead of failing in the merge.
        byte[] goodsByte = new byte[0];

        // For mold 1, commonTicketTop gives the order-slip title and labels the time from
        // getCreatetime.
        byte[] topByte = commonTicketTop(bean);

        if (bean.getGoodsList().size() > 0)
        {
            for (CmrepastTicketBeanGoods outBean : bean.getGoodsList())
            {
                // Each call returns a new, longer array holding the previous bytes plus this
                // item's rows, so goodsByte is rebound on every pass.
                goodsByte = prinTangFoodGoods(goodsByte, outBean);
            }
        }
        // Header, items, totals and footer are merged into one array, so the whole slip goes out
        // in a single printText call. The totals come before setTextSize(0), so they print at the
        // size 1 that commonTicketTop leaves set. A blank remark becomes a lone newline rather
        // than an empty label.
        printText(
                byteMergerAll(
                        topByte,
                        goodsByte,
                        M3BlueCmd.printText("————————————————\n"),
                        M3BlueCmd.printTwoData("总数量", bean.getTotalNumber() + "\n"),
                        M3BlueCmd.printTwoData("优惠", bean.getDiscount() + "\n"),
                        M3BlueCmd.printTwoData("合计", "￥" + bean.getPayAmount() + "\n"),
                        M3BlueCmd.setTextSize(0),
                        M3BlueCmd.printText("————————————————\n"),
                        M3BlueCmd.setAlign(0),
                        M3BlueCmd.printText(TextUtils.isEmpty(bean.getRemark()) ? "\n" : "备注：" + bean.getRemark() + "\n"),
                        M3BlueCmd.setAlign(1),
                        M3BlueCmd.printText("本次服务由示例商城提供\n"),
                        M3BlueCmd.printLine(1),
                        M3BlueCmd.printLine(1)));
    }


    /**
     * 堂食每个商品打印的数据
     */
    private byte[] prinTangFoodGoods(byte[] gBytes, CmrepastTicketBeanGoods goodsBean)
    {
        // Appends to the array passed in and returns a new array, leaving the argument unchanged.
        // It builds the same rows as prinGoods: a three-column line of name, count followed by 份,
        // and total price. Each byteMergerAll copies the whole accumulated buffer, so a list of n
        // items copies the growing array n or more times.
        gBytes = byteMergerAll(gBytes, M3BlueCmd.printThreeData(goodsBean.getGoodsName(), goodsBean.getGoodsNumber() + "份", goodsBean.getTotalPrice()));
        // The parenthesised property line appears only when the property is non-empty.
        // TextUtils.isEmpty treats null as empty too, so a null property prints nothing rather
        // than "(null)".
        if (!TextUtils.isEmpty(goodsBean.getProperty()))
        {
            gBytes = byteMergerAll(gBytes, M3BlueCmd.printTwoData("(" + goodsBean.getProperty() + ")", "\n"));
        }
        // One closing feed after every item, whether or not a property line was added.
        gBytes = byteMergerAll(gBytes, M3BlueCmd.printLine(1));
        return gBytes;
    }


    /**
     * 堂食结账小票
     */
    private void printCheckOutTicket(TangFoodBean bean)
    {
        if (bean == null) return;
        byte[] goodsByte = new byte[0];

        // Reached with mold 2 or 3. commonTicketTop titles the ticket from that value and uses
        // getFinishtime under the 结账时间 label for both.
        byte[] topByte = commonTicketTop(bean);

        if (bean.getGoodsList().size() > 0)
        {
            for (CmrepastTicketBeanGoods outBean : bean.getGoodsList())
            {
                goodsByte = prinTangFoodGoods(goodsByte, outBean);
            }
        }

        // Unlike the order slip, the size drops to 0 right after the item count, so all money
        // lines print at size 0. getPayAmount appears under both 付款 and 收款. getNoteGeneral and
        // getNoteSpecial are sent as they are, with no newline added after them.
        printText(
                byteMergerAll(
                        topByte,
                        goodsByte,
                        M3BlueCmd.printTwoData("总数量", bean.getTotalNumber() + "\n"),
                        M3BlueCmd.setTextSize(0),
                        M3BlueCmd.printText("————————————————\n"),
                        M3BlueCmd.printTwoData("消费金额", "￥" + bean.getTotalAmount() + "\n"),
                        M3BlueCmd.printTwoData("优惠", "￥" + bean.getDiscount() + "\n"),
                        M3BlueCmd.printTwoData("付款", "￥" + bean.getPayAmount() + "\n"),
                        M3BlueCmd.printText("————————————————\n"),
                        M3BlueCmd.printTwoData("现金实收", "￥" + bean.getCashAmount() + "\n"),
                        M3BlueCmd.printTwoData("找零", "￥" + bean.getChangeBack() + "\n"),
                        M3BlueCmd.printTwoData("收款", "￥" + bean.getPayAmount() + "\n"),
                        M3BlueCmd.setAlign(0),
                        M3BlueCmd.printText(TextUtils.isEmpty(bean.getRemark()) ? "\n" : "备注：" + bean.getRemark() + "\n"),
                        M3BlueCmd.printText(bean.getNoteGeneral()),
                        M3BlueCmd.printText(bean.getNoteSpecial()),
                        M3BlueCmd.setAlign(1),
                        M3BlueCmd.printText("本次服务由示例商城提供\n"),
                        M3BlueCmd.printLine(1),
                        M3BlueCmd.printLine(1)));
    }


    /**
     * 外卖结账小票
     */
    private void printCheckOutTakeOutTicket(TakeoutFoodBean bean)
    {
        if (bean == null) return;
        byte[] goodsByte = new byte[0];

        // Takeout headers do not use commonTicketTop. The serial number and shop name print
        // centred at size 1 before any mold-specific lines are added.
        byte[] topByte = byteMergerAll(
                M3BlueCmd.initPrinter(),
                M3BlueCmd.setAlign(1),
                M3BlueCmd.setTextSize(1),
                M3BlueCmd.printTwoData("#" + bean.getSerialNum(), "示例商城\n"),
                M3BlueCmd.printText("---" + bean.getShopName() + "---\n")
        );
        // Mold 14 inserts this line here and, further down, prints the address under 新地址. Mold 4
        // gets neither.
        if (bean.getMold() == 14)
        {
            topByte = byteMergerAll(topByte, M3BlueCmd.printText("用户地址发生变更\n"));
        }

        // In this layout the remark sits in the header, above the column titles. The titles print
        // at size 0, and setTextSize(1) then applies to the item rows that follow.
        topByte = byteMergerAll(
                topByte,
                M3BlueCmd.printText("---外卖客户单---\n"),
                M3BlueCmd.printText(TextUtils.isEmpty(bean.getRemark()) ? "\n" : "备注：" + bean.getRemark() + "\n"),
                M3BlueCmd.setTextSize(0),
                M3BlueCmd.printThreeData("商品", "数量", "小计\n"),
                M3BlueCmd.setTextSize(1));

        if (bean.getGoodsList().size() > 0)
        {
            for (CmrepastTicketBeanGoods outBean : bean.getGoodsList())
            {
                goodsByte = prinGoods(goodsByte, outBean);
            }
        }

        // The customer block starts after setAlign(0) and the footer returns to centre with
        // setAlign(1). The name goes through getStartUserName and the phone through getPhone, so
        // neither is printed in full. The user-content line under the name appears only when it is
        // non-empty. The virtual number joins getVirtualMobile and getExtendMobile with 转.
        printText(
                byteMergerAll(
                        topByte,
                        goodsByte,
                        M3BlueCmd.printTwoData("总数量", bean.getTotalNum() + "\n"),
                        M3BlueCmd.setTextSize(0),
                        M3BlueCmd.printText("————————————————\n"),
                        M3BlueCmd.printTwoData("配送费", bean.getDeliveryCost() + "\n"),
                        M3BlueCmd.printTwoData("打包费", bean.getPackingCharges() + "\n"),
                        M3BlueCmd.printText("————————————————\n"),
                        M3BlueCmd.printTwoData("订单号:", bean.getOrderId() + "\n"),
                        M3BlueCmd.printTwoData("下单时间：", bean.getPayTime() + "\n"),
                        M3BlueCmd.printLine(1),
                        M3BlueCmd.printText("————————————————\n"),
                        M3BlueCmd.setTextSize(1),
                        M3BlueCmd.printTwoData("优惠", "￥" + bean.getDiscount() + "\n"),
                        M3BlueCmd.setTextSize(0),
                        M3BlueCmd.printTwoData("付款", "￥" + bean.getPayAmount() + "\n"),
                        M3BlueCmd.printText("————————————————\n"),
                        M3BlueCmd.setAlign(0),
                        M3BlueCmd.printText((bean.getMold() == 14 ? "新地址：" : "地址：") + bean.getAddress() + "\n"),
                        M3BlueCmd.printTwoData("姓名：", getStartUserName(bean) + "\n" + (TextUtils.isEmpty(bean.getUserContent()) ? "" : bean.getUserContent() + "\n")),
                        M3BlueCmd.printTwoData("电话：", getPhone(bean.getUserMobile()) + "\n"),
                        M3BlueCmd.printTwoData("虚拟号码：", bean.getVirtualMobile() + "转" + bean.getExtendMobile() + "\n"),
                        M3BlueCmd.printText("【若号码无法拨通，请打开APP-订单管理中查询最新号码】\n"),
                        M3BlueCmd.printLine(1),
                        M3BlueCmd.setAlign(1),
                        M3BlueCmd.printText("本次服务由示例商城提供\n"),
                        M3BlueCmd.printLine(1),
                        M3BlueCmd.printLine(1)
                )
        );
    }


    /**
     * 商品打印的数据
     */
    private byte[] prinGoods(byte[] gBytes, CmrepastTicketBeanGoods goodsBean)
    {
        // Shared item builder for every layout except the two dine-in tickets that use
        // commonTicketTop. It appends name, count with 份 and total price, then an optional
        // parenthesised property line and one feed. It returns the enlarged array for the caller
        // to rebind.
        gBytes = byteMergerAll(gBytes, M3BlueCmd.printThreeData(goodsBean.getGoodsName(), goodsBean.getGoodsNumber() + "份", goodsBean.getTotalPrice()));
        if (!TextUtils.isEmpty(goodsBean.getProperty()))
        {
            gBytes = byteMergerAll(gBytes, M3BlueCmd.printTwoData("(" + goodsBean.getProperty() + ")", "\n"));
        }
        gBytes = byteMergerAll(gBytes, M3BlueCmd.printLine(1));
        return gBytes;
    }


    /**
     * 退款订单 小票
     */
    private void printRefundTicket(Object object)
    {
        if (object == null) return;
        // Takes Object because both bean types reach it: TakeoutFoodBean with mold 7 or 11, and
        // TangFoodBean with mold 5 or 6. Anything that is not a TakeoutFoodBean is cast to
        // TangFoodBean in the else branch, so any other type would throw ClassCastException into
        // startPrintOrderInfo's catch.
        if ((object instanceof TakeoutFoodBean))
        {
            TakeoutFoodBean bean = (TakeoutFoodBean) object;
            byte[] goodsByte = new byte[0];
            String refundName = "";
            // The refund title comes from the mold. Mold 7 and mold 11 each get their own wording,
            // and any other value leaves the title empty, printed as ------ with nothing inside.
            if (bean.getMold() == 7)
            {
                refundName = "外卖订单退款";
            } else if (bean.getMold() == 11)
            {
                refundName = "外卖/自取部分退款";
            }

            // The takeout header starts at size 1 and the dine-in header below starts at size 0.
            // Both end at size 1, so the item rows print alike.
            byte[] topByte = byteMergerAll(
                    M3BlueCmd.initPrinter(),
                    M3BlueCmd.setAlign(1),
                    M3BlueCmd.setTextSize(1),
                    M3BlueCmd.printTwoData("#" + bean.getSerialNum(), "示例商城\n"),
                    M3BlueCmd.printText("---" + bean.getShopName() + "---\n"),
                    M3BlueCmd.printLine(1),
                    M3BlueCmd.printText("---" + refundName + "---\n"),
                    M3BlueCmd.printText("————————————————\n"),
                    M3BlueCmd.printText("原因：" + bean.getSellerCancelReason() + "\n"),
                    M3BlueCmd.printText("————————————————\n"),
                    M3BlueCmd.printThreeData("商品", "数量", "小计\n"),
                    M3BlueCmd.setTextSize(1)
            );

            if (bean.getGoodsList().size() > 0)
            {
                for (CmrepastTicketBeanGoods outBean : bean.getGoodsList())
                {
                    goodsByte = prinGoods(goodsByte, outBean);
                }
            }
            // The takeout refund prints getRefundAmount under 退款, along with rider, operator and
            // masked customer details. The dine-in branch below prints getPayment under the same
            // label instead.
            printText(
                    byteMergerAll(
                            topByte,
                            goodsByte,
                            M3BlueCmd.printTwoData("总数量", bean.getTotalNum() + "\n"),
                            M3BlueCmd.setTextSize(0),
                            M3BlueCmd.printText("————————————————\n"),
                            M3BlueCmd.printTwoData("配送费", bean.getDeliveryCost() + "\n"),
                            M3BlueCmd.printTwoData("打包费", bean.getPackingCharges() + "\n"),
                            M3BlueCmd.printText("————————————————\n"),
                            M3BlueCmd.printTwoData("订单号:", bean.getOrderId() + "\n"),
                            M3BlueCmd.printTwoData("下单时间：", bean.getPayTime() + "\n"),
                            M3BlueCmd.printTwoData("退款时间：", bean.getUserCancelCreatetime() + "\n"),
                            M3BlueCmd.printTwoData("操作员", bean.getAccountName() + "\n"),
                            M3BlueCmd.printTwoData("配送员", bean.getRiderName() + "\n"),
                            M3BlueCmd.printText("————————————————\n"),
                            M3BlueCmd.printTwoData("退款", "￥" + bean.getRefundAmount() + "\n"),
                            M3BlueCmd.printText("————————————————\n"),
                            M3BlueCmd.printText((TextUtils.isEmpty(bean.getRemark()) ? "\n" : "备注：" + bean.getRemark() + "\n")),
                            M3BlueCmd.printText("————————————————\n"),
                            M3BlueCmd.printText("地址：" + bean.getAddress() + "\n"),
                            M3BlueCmd.setAlign(0),
                            M3BlueCmd.printText("姓名：" + getStartUserName(bean) + "\n"),
                            M3BlueCmd.printText("电话：" + getPhone(bean.getUserMobile()) + "\n"),
                            M3BlueCmd.setAlign(1),
                            M3BlueCmd.printText("本次服务由示例商城提供\n"),
                            M3BlueCmd.printLine(1),
                            M3BlueCmd.printLine(1)
                    )
            );
        } else
        {
            TangFoodBean bean = (TangFoodBean) object;
            byte[] goodsByte = new byte[0];
            String refundName = "";
            // Mold 5 and mold 6 pick different titles, and any other value leaves the title empty.
            if (bean.getMold() == 5)
            {
                refundName = "堂食订单退款";
            } else if (bean.getMold() == 6)
            {
                refundName = "外带订单退款";
            }

            byte[] topByte = byteMergerAll(
                    M3BlueCmd.initPrinter(),
                    M3BlueCmd.setAlign(1),
                    M3BlueCmd.setTextSize(0),
                    M3BlueCmd.printTwoData("#" + bean.getSerialNum(), "示例商城\n"),
                    M3BlueCmd.printText("---" + bean.getShopName() + "---\n"),
                    M3BlueCmd.printLine(1),
                    M3BlueCmd.printText("---" + refundName + "---\n"),
                    M3BlueCmd.printText("————————————————\n"),
                    M3BlueCmd.printText("原因：" + bean.getSellerCancelReason() + "\n"),
                    M3BlueCmd.printText("————————————————\n"),
                    M3BlueCmd.printThreeData("商品", "数量", "小计\n"),
                    M3BlueCmd.setTextSize(1)
            );

            if (bean.getGoodsList().size() > 0)
            {
                for (CmrepastTicketBeanGoods outBean : bean.getGoodsList())
                {
                    goodsByte = prinGoods(goodsByte, outBean);
                }
            }
            // Dine-in refunds show the table number and the employee name as operator. They print
            // no address, name or phone, and use getCreatetime and getFinishtime as the order and
            // refund times.
            printText(
                    byteMergerAll(
                            topByte,
                            goodsByte,
                            M3BlueCmd.printTwoData("总数量:", bean.getTotalNumber() + "\n"),
                            M3BlueCmd.setTextSize(0),
                            M3BlueCmd.printText("————————————————\n"),
                            M3BlueCmd.printTwoData("订单号:", bean.getOrderId() + "\n"),
                            M3BlueCmd.printTwoData("下单时间：", bean.getCreatetime() + "\n"),
                            M3BlueCmd.printTwoData("退款时间：", bean.getFinishtime() + "\n"),
                            M3BlueCmd.printTwoData("操作员", bean.getEmployeeName() + "\n"),
                            M3BlueCmd.printTwoData("桌号", bean.getBoardNum() + "\n"),
                            M3BlueCmd.printText("————————————————\n"),
                            M3BlueCmd.printTwoData("退款", "￥" + bean.getPayment() + "\n"),
                            M3BlueCmd.printText("————————————————\n"),
                            M3BlueCmd.printText(TextUtils.isEmpty(bean.getRemark()) ? "\n" : "备注：" + bean.getRemark() + "\n"),
                            M3BlueCmd.setAlign(1),
                            M3BlueCmd.printText("本次服务由示例商城提供\n"),
                            M3BlueCmd.printLine(1),
                            M3BlueCmd.printLine(1)
                    )
            );
        }
    }




    /**
     * 退菜订单+堂食部分退款 小票
     */
    private void printRefundAfterMealTicket(TangFoodBean bean)
    {
        if (bean == null) return;
        byte[] goodsByte = new byte[0];
        String refundName = "";
        // Reached with molds 8, 9 and 10, each with its own title. Mold 9 with serial 12, for
        // example, prints #12 with the 加菜单 title under the shop name.
        if (bean.getMold() == 8)
        {
            refundName = "退菜单";
        } else if (bean.getMold() == 9)
        {
            refundName = "加菜单";
        } else if (bean.getMold() == 10)
        {
            refundName = "堂食/外带部分退款";
        }

        // Only mold 8 gets the 退菜时间 label for getFinishtime. Molds 9 and 10 both fall to 加菜时间.
        byte[] topByte = byteMergerAll(
                M3BlueCmd.initPrinter(),
                M3BlueCmd.setAlign(1),
                M3BlueCmd.setTextSize(0),
                M3BlueCmd.printTwoData("#" + bean.getSerialNum(), "示例商城\n"),
                M3BlueCmd.printText("---" + bean.getShopName() + "---\n"),
                M3BlueCmd.printLine(1),
                M3BlueCmd.printText("---" + refundName + "---\n"),
                M3BlueCmd.printText("————————————————\n"),
                M3BlueCmd.printText("桌号   " + bean.getBoardNum() + "\n"),
                M3BlueCmd.printText("————————————————\n"),
                M3BlueCmd.printTwoData("订单号:", bean.getOrderId() + "\n"),
                M3BlueCmd.printTwoData("下单时间：", bean.getCreatetime() + "\n"),
                M3BlueCmd.printTwoData((bean.getMold() == 8) ? "退菜时间：" : "加菜时间：", bean.getFinishtime() + "\n"),
                M3BlueCmd.printTwoData("操作员", bean.getEmployeeName() + "\n"),
                M3BlueCmd.printText("————————————————\n"),
                M3BlueCmd.printThreeData("商品", "数量", "小计\n"),
                M3BlueCmd.setTextSize(1)
        );

        if (bean.getGoodsList().size() > 0)
        {
            for (CmrepastTicketBeanGoods outBean : bean.getGoodsList())
            {
                goodsByte = prinGoods(goodsByte, outBean);
            }
        }

        // The closing line shows the seller's cancel reason for mold 10 and the remark for molds 8
        // and 9. That text carries no newline of its own and is followed by printLine(1). Totals
        // here include getTotalAmount as well as the count, both at size 1.
        printText(
                byteMergerAll(
                        topByte,
                        goodsByte,
                        M3BlueCmd.printText("————————————————\n"),
                        M3BlueCmd.printTwoData("总数量", bean.getTotalNumber() + "\n"),
                        M3BlueCmd.printTwoData("总计", bean.getTotalAmount() + "\n"),
                        M3BlueCmd.setTextSize(0),
                        M3BlueCmd.printText("————————————————\n"),
                        M3BlueCmd.printText((bean.getMold() == 10 ? "原因：" + bean.getSellerCancelReason() : "备注：" + bean.getRemark())),
                        M3BlueCmd.printLine(1),
                        M3BlueCmd.printText("本次服务由示例商城提供\n"),
                        M3BlueCmd.printLine(1),
                        M3BlueCmd.printLine(1)
                )
        );
    }


    /**
     * 外卖/自取 小票
     */
    private void printTakeOutOwnTicket(TakeoutFoodBean bean)
    {
        // Reached with molds 12, 13, 22, 23 and 24. Each value has its own branch and layout
        // below, and a call makes at most one printText call.
        if (bean == null) return;


        /**
         * 配送预订单
         */
        if (bean.getMold() == 12)
        {
            // Mold 12 prefixes the serial number with 预 and shows getBookingTime as the expected
            // arrival. Delivery and packing fees come after the items, followed by the masked
            // customer block.
            byte[] goodsByte = new byte[0];

            byte[] topByte = byteMergerAll(
                    M3BlueCmd.initPrinter(),
                    M3BlueCmd.setAlign(1),
                    M3BlueCmd.setTextSize(1),
                    M3BlueCmd.printTwoData("预  #" + bean.getSerialNum(), "示例商城\n"),
                    M3BlueCmd.printText("---" + bean.getShopName() + "---\n"),
                    M3BlueCmd.printText("---外卖预订单---\n"),
                    M3BlueCmd.printText("预计" + bean.getBookingTime() + "送达\n"),
                    M3BlueCmd.printText("————————————————\n"),
                    M3BlueCmd.printText("备注：" + bean.getRemark() + "\n"),
                    M3BlueCmd.printText("————————————————\n"),
                    M3BlueCmd.printThreeData("商品", "数量", "小计\n"),
                    M3BlueCmd.setTextSize(1)
            );

            if (bean.getGoodsList().size() > 0)
            {
                for (CmrepastTicketBeanGoods outBean : bean.getGoodsList())
                {
                    goodsByte = prinGoods(goodsByte, outBean);
                }
            }
            // After the fees and order data, the customer block follows: address, masked name with
            // optional user content, masked phone, and the virtual number joined to its extension
            // by 转.
            printText(
                    byteMergerAll(
                            topByte,
                            goodsByte,
                            M3BlueCmd.printTwoData("总数量", bean.getTotalNum() + "\n"),
                            M3BlueCmd.setTextSize(0),
                            M3BlueCmd.printText("————————————————\n"),
                            M3BlueCmd.printTwoData("配送费", bean.getDeliveryCost() + "\n"),
                            M3BlueCmd.printTwoData("打包费", bean.getPackingCharges() + "\n"),
                            M3BlueCmd.printText("————————————————\n"),
                            M3BlueCmd.printTwoData("订单号:", bean.getOrderId() + "\n"),
                            M3BlueCmd.printTwoData("下单时间：", bean.getPayTime() + "\n"),
                            M3BlueCmd.printLine(1),
                            M3BlueCmd.printText("————————————————\n"),
                            M3BlueCmd.printTwoData("优惠", bean.getDiscount() + "￥\n"),
                            M3BlueCmd.printTwoData("付款", bean.getPayAmount() + "￥\n"),
                            M3BlueCmd.printText("————————————————\n"),
                            M3BlueCmd.printText("地址：" + bean.getAddress() + "\n"),
                            M3BlueCmd.printText("姓名：" + getStartUserName(bean) + "\n" + (TextUtils.isEmpty(bean.getUserContent()) ? "" : bean.getUserContent() + "\n")),
                            M3BlueCmd.printTwoData("电话：", getPhone(bean.getUserMobile()) + "\n"),
                            M3BlueCmd.printTwoData("虚拟号码：", bean.getVirtualMobile() + "转" + bean.getExtendMobile() + "\n"),
                            M3BlueCmd.printLine(1),
                            M3BlueCmd.printText("本次服务由示例商城提供\n"),
                            M3BlueCmd.printLine(1),
                            M3BlueCmd.printLine(1)
                    )
            );
            /**
             * 外卖预订单
             */
        } else if (bean.getMold() == 13)
        {
            // Mold 13 moves the order number and pay time into the header, before the items.
            // Remark, discount and payment come after the customer details, with the remark and
            // discount at size 1.
            byte[] goodsByte = new byte[0];

            byte[] topByte = byteMergerAll(
                    M3BlueCmd.initPrinter(),
                    M3BlueCmd.setAlign(1),
                    M3BlueCmd.setTextSize(1),
                    M3BlueCmd.printTwoData("预订单", "#" + bean.getSerialNum() + "外卖\n"),
                    M3BlueCmd.printText("---" + bean.getShopName() + "---\n"),
                    M3BlueCmd.printText("预计" + bean.getBookingTime() + "送达\n"),
                    M3BlueCmd.setTextSize(0),
                    M3BlueCmd.printText("————————————————\n"),
                    M3BlueCmd.printTwoData("订单号:", bean.getOrderId() + "\n"),
                    M3BlueCmd.printTwoData("下单时间：", bean.getPayTime() + "\n"),
                    M3BlueCmd.printText("————————————————\n"),
                    M3BlueCmd.printThreeData("商品", "数量", "小计\n"),
                    M3BlueCmd.setTextSize(1)
            );

            if (bean.getGoodsList().size() > 0)
            {
                for (CmrepastTicketBeanGoods outBean : bean.getGoodsList())
                {
                    goodsByte = prinGoods(goodsByte, outBean);
                }
            }
            printText(
                    byteMergerAll(
                            topByte,
                            goodsByte,
                            M3BlueCmd.setAlign(0),
                            M3BlueCmd.setTextSize(1),
                            M3BlueCmd.printTwoData("总数量", bean.getTotalNum() + "\n"),
                            M3BlueCmd.setTextSize(0),
                            M3BlueCmd.printText("————————————————\n"),
                            M3BlueCmd.printText("地址：" + bean.getAddress() + "\n"),
                            M3BlueCmd.printText("姓名：" + getStartUserName(bean) + "\n" + (TextUtils.isEmpty(bean.getUserContent()) ? "" : bean.getUserContent() + "\n")),
                            M3BlueCmd.printTwoData("电话：", getPhone(bean.getUserMobile()) + "\n"),
                            M3BlueCmd.printTwoData("虚拟号码：", bean.getVirtualMobile() + "转" + bean.getExtendMobile() + "\n"),
                            M3BlueCmd.setTextSize(1),
                            M3BlueCmd.printText((TextUtils.isEmpty(bean.getRemark()) ? "\n" : "备注：" + bean.getRemark() + "\n")),
                            M3BlueCmd.printTwoData("优惠", "￥" + bean.getDiscount() + "\n"),
                            M3BlueCmd.setTextSize(0),
                            M3BlueCmd.printTwoData("付款", "￥" + bean.getPayAmount() + "\n"),
                            M3BlueCmd.printLine(1),
                            M3BlueCmd.setAlign(1),
                            M3BlueCmd.printText("本次服务由示例商城提供\n"),
                            M3BlueCmd.printLine(1),
                            M3BlueCmd.printLine(1)
                    )
            );

            /**
             * 自取订单
             */
        } else if (bean.getMold() == 22)
        {
            // Mold 22 prints getBookingTime as the pickup time. It has no address or name lines,
            // only the masked phone and the virtual number, then remark, discount and payment.
            byte[] goodsByte = new byte[0];
            byte[] topByte = byteMergerAll(
                    M3BlueCmd.initPrinter(),
                    M3BlueCmd.setAlign(1),
                    M3BlueCmd.setTextSize(1),
                    M3BlueCmd.printTwoData("#" + bean.getSerialNum(), "示例商城\n"),
                    M3BlueCmd.printText("自取订单\n"),
                    M3BlueCmd.setTextSize(0),
                    M3BlueCmd.printText("---" + bean.getShopName() + "---\n"),
                    M3BlueCmd.printText("自取时间" + bean.getBookingTime() + "\n"),
                    M3BlueCmd.printText("————————————————\n"),
                    M3BlueCmd.printTwoData("订单号:", bean.getOrderId() + "\n"),
                    M3BlueCmd.printTwoData("下单时间：", bean.getPayTime() + "\n"),
                    M3BlueCmd.printText("————————————————\n"),
                    M3BlueCmd.printThreeData("商品", "数量", "小计\n"),
                    M3BlueCmd.setTextSize(1)
            );

            if (bean.getGoodsList().size() > 0)
            {
                for (CmrepastTicketBeanGoods outBean : bean.getGoodsList())
                {
                    goodsByte = prinGoods(goodsByte, outBean);
                }
            }
            printText(
                    byteMergerAll(
                            topByte,
                            goodsByte,
                            M3BlueCmd.setAlign(0),
                            M3BlueCmd.printTwoData("总数量", bean.getTotalNum() + "\n"),
                            M3BlueCmd.setTextSize(0),
                            M3BlueCmd.printText("————————————————\n"),
                            M3BlueCmd.printTwoData("电话：", getPhone(bean.getUserMobile()) + "\n"),
                            M3BlueCmd.printTwoData("虚拟号码：", bean.getVirtualMobile() + "转" + bean.getExtendMobile() + "\n"),
                            M3BlueCmd.setTextSize(1),
                            M3BlueCmd.printText((TextUtils.isEmpty(bean.getRemark()) ? "\n" : "备注：" + bean.getRemark() + "\n")),
                            M3BlueCmd.printTwoData("优惠", "￥" + bean.getDiscount() + "\n"),
                            M3BlueCmd.setTextSize(0),
                            M3BlueCmd.printTwoData("付款", "￥" + bean.getPayAmount() + "\n"),
                            M3BlueCmd.printLine(1),
                            M3BlueCmd.setAlign(1),
                            M3BlueCmd.printText("本次服务由示例商城提供\n"),
                            M3BlueCmd.printLine(1),
                            M3BlueCmd.printLine(1)
                    )
            );

            /**
             * 申请取消订单
             */
        } else if (bean.getMold() == 23)
        {
            // Molds 23 and 24 list no goods, so the whole ticket is one merge and one printText
            // call. Mold 23 ends with the customer's cancel reason from getUserCancelReason,
            // printed left-aligned at size 1.
            byte[] ticketByte = byteMergerAll(
                    M3BlueCmd.initPrinter(),
                    M3BlueCmd.setAlign(1),
                    M3BlueCmd.setTextSize(1),
                    M3BlueCmd.printTwoData("#" + bean.getSerialNum(), "示例商城\n"),
                    M3BlueCmd.printText("---申请取消订单---\n"),
                    M3BlueCmd.printLine(1),
                    M3BlueCmd.setTextSize(0),
                    M3BlueCmd.printText("---" + bean.getShopName() + "---\n"),
                    M3BlueCmd.printLine(1),
                    M3BlueCmd.printText("------------------------------\n"),
                    M3BlueCmd.printTwoData("订单号:", bean.getOrderId() + "\n"),
                    M3BlueCmd.setAlign(0),
                    M3BlueCmd.printTwoData("地址:", bean.getAddress() + "\n"),
                    M3BlueCmd.setAlign(1),
                    M3BlueCmd.printTwoData("姓名:", getStartUserName(bean) + "\n" + (TextUtils.isEmpty(bean.getUserContent()) ? "" : bean.getUserContent() + "\n")),
                    M3BlueCmd.printTwoData("电话：", getPhone(bean.getUserMobile()) + "\n"),
                    M3BlueCmd.printTwoData("虚拟号码：", bean.getVirtualMobile() + "转" + bean.getExtendMobile() + "\n"),
                    M3BlueCmd.printLine(1),
                    M3BlueCmd.setAlign(0),
                    M3BlueCmd.setTextSize(1),
                    M3BlueCmd.printText("原因：" + bean.getUserCancelReason() + "\n"),
                    M3BlueCmd.setTextSize(0),
                    M3BlueCmd.setAlign(1),
                    M3BlueCmd.printLine(1),
                    M3BlueCmd.printText("本次服务由示例商城提供\n"),
                    M3BlueCmd.printLine(1),
                    M3BlueCmd.printLine(1)
            );
            printText(ticketByte);

            /**
             * 配送失败
             */
        } else if (bean.getMold() == 24)
        {
            // Mold 24 follows the mold 23 layout with the pay time added. It drops the virtual
            // number and the reason line.
            byte[] ticketByte = byteMergerAll(
                    M3BlueCmd.initPrinter(),
                    M3BlueCmd.setAlign(1),
                    M3BlueCmd.setTextSize(1),
                    M3BlueCmd.printTwoData("#" + bean.getSerialNum(), "示例商城\n"),
                    M3BlueCmd.printText("---订单配送失败---\n"),
                    M3BlueCmd.printLine(1),
                    M3BlueCmd.setTextSize(0),
                    M3BlueCmd.printText("---" + bean.getShopName() + "---\n"),
                    M3BlueCmd.printLine(1),
                    M3BlueCmd.printText("------------------------------\n"),
                    M3BlueCmd.printTwoData("订单号:", bean.getOrderId() + "\n"),
                    M3BlueCmd.printTwoData("下单时间：", bean.getPayTime() + "\n"),
                    M3BlueCmd.setAlign(0),
                    M3BlueCmd.printTwoData("地址:", bean.getAddress() + "\n"),
                    M3BlueCmd.setAlign(1),
                    M3BlueCmd.printTwoData("姓名:", getStartUserName(bean) + "\n" + (TextUtils.isEmpty(bean.getUserContent()) ? "" : bean.getUserContent() + "\n")),
                    M3BlueCmd.printTwoData("电话：", getPhone(bean.getUserMobile()) + "\n"),
                    M3BlueCmd.printLine(1),
                    M3BlueCmd.setTextSize(0),
                    M3BlueCmd.setAlign(1),
                    M3BlueCmd.printLine(1),
                    M3BlueCmd.printText("本次服务由示例商城提供\n"),
                    M3BlueCmd.printLine(1),
                    M3BlueCmd.printLine(1)
            );
            printText(ticketByte);
        }
    }

    /**
     * Keeps the first three characters and everything from index 7 on, with four asterisks
     * between. 12345678901 becomes 123****8901, and a 7-character 1234567 becomes 123****. A
     * string shorter than seven characters throws StringIndexOutOfBoundsException and a null one
     * throws NullPointerException. During a print, either exception ends in startPrintOrderInfo's
     * catch.
     */
    public String getPhone(String phone)
    {
        String start = phone.substring(0, 3);
        String phoneBack = phone.substring(7);
        return start + "****" + phoneBack;
    }

    /**
     * 外卖/堂食的厨房小票
     */
    private void printKitchenTicket(Object object)
    {
        if (object == null) return;
        // Splits on instanceof like printRefundTicket: TangFoodBean arrives with mold 15 or 16,
        // and TakeoutFoodBean with 17, 18, 19 or 25.
        if (object instanceof TangFoodBean)
        {
            TangFoodBean bean = (TangFoodBean) object;
            String refundName = "";
            // The word after the serial number in the banner is 堂食 for mold 15 and 外带 for mold 16.
            // Mold 16 with serial 8 prints a banner containing #8外带 between the asterisks. Any
            // other value leaves the word out.
            if (bean.getMold() == 15)
            {
                refundName = "堂食";
            } else if (bean.getMold() == 16)
            {
                refundName = "外带";
            }


            byte[] goodsByte = new byte[0];
            // Dine-in kitchen slips show the table number, order number and creation time. Their
            // footer holds only the remark, with no customer details.
            byte[] topByte = byteMergerAll(
                    M3BlueCmd.initPrinter(),
                    M3BlueCmd.setAlign(1),
                    M3BlueCmd.setTextSize(0),
                    M3BlueCmd.printText("**********#" + bean.getSerialNum() + refundName + "***********\n"),
                    M3BlueCmd.printText("桌号   " + bean.getBoardNum() + "\n"),
                    M3BlueCmd.printText("————————————————\n"),
                    M3BlueCmd.printTwoData("订单号:", bean.getOrderId() + "\n"),
                    M3BlueCmd.printTwoData("下单时间：", bean.getCreatetime() + "\n"),
                    M3BlueCmd.printText("————————————————\n"),
                    M3BlueCmd.printThreeData("商品", "数量", "小计\n"),
                    M3BlueCmd.setTextSize(1)
            );

            if (bean.getGoodsList().size() > 0)
            {
                for (CmrepastTicketBeanGoods outBean : bean.getGoodsList())
                {
                    goodsByte = prinGoods(goodsByte, outBean);
                }
            }
            printText(
                    byteMergerAll(
                            topByte,
                            goodsByte,
                            M3BlueCmd.printTwoData("总数量", bean.getTotalNumber() + "\n"),
                            M3BlueCmd.setTextSize(0),
                            M3BlueCmd.printText("————————————————\n"),
                            M3BlueCmd.setAlign(0),
                            M3BlueCmd.printText((TextUtils.isEmpty(bean.getRemark()) ? "\n" : "备注：" + bean.getRemark() + "\n")),
                            M3BlueCmd.setAlign(1),
                            M3BlueCmd.printText("本次服务由示例商城提供\n"),
                            M3BlueCmd.printLine(1),
                            M3BlueCmd.printLine(1)
                    )
            );

        } else
        {
            TakeoutFoodBean bean = (TakeoutFoodBean) object;
            /**
             * 自取订单
             */
            if (bean.getMold() == 25)
            {
                byte[] goodsByte = new byte[0];
                byte[] topByte = byteMergerAll(
                        M3BlueCmd.initPrinter(),
                        M3BlueCmd.setAlign(1),
                        M3BlueCmd.setTextSize(0),
                        M3BlueCmd.printText("**********#" + bean.getSerialNum() + "外卖***********\n"),
                        M3BlueCmd.printText(bean.getBookingTime() + "自取\n"),
                        M3BlueCmd.printText("————————————————\n"),
                        M3BlueCmd.printTwoData("订单号:", bean.getOrderId() + "\n"),
                        M3BlueCmd.printText("————————————————\n"),
                        M3BlueCmd.printThreeData("商品", "数量", "小计\n"),
                        M3BlueCmd.setTextSize(1)
                );

                if (bean.getGoodsList().size() > 0)
                {
                    for (CmrepastTicketBeanGoods outBean : bean.getGoodsList())
                    {
                        goodsByte = prinGoods(goodsByte, outBean);
                    }
                }
                printText(
                        byteMergerAll(
                                topByte,
                                goodsByte,
                                M3BlueCmd.printTwoData("总数量", bean.getTotalNum() + "\n"),
                                M3BlueCmd.setTextSize(0),
                                M3BlueCmd.printText("————————————————\n"),
                                M3BlueCmd.setAlign(0),
                                M3BlueCmd.printText("地址：" + bean.getAddress() + "\n"),
                                M3BlueCmd.printText("姓名：" + getStartUserName(bean) + "\n" + (TextUtils.isEmpty(bean.getUserContent()) ? "" : bean.getUserContent() + "\n")),
                                M3BlueCmd.printText("电话：" + getPhone(bean.getUserMobile()) + "\n"),
                                M3BlueCmd.printText((TextUtils.isEmpty(bean.getRemark()) ? "\n" : "备注：" + bean.getRemark() + "\n")),
                                M3BlueCmd.setAlign(1),
                                M3BlueCmd.printText("本次服务由示例商城提供\n"),
                                M3BlueCmd.printLine(1),
                                M3BlueCmd.printLine(1)
                        )
                );
                /**
                 * 外卖订单
                 */
            } else if (bean.getMold() == 17)
            {
                byte[] goodsByte = new byte[0];
                byte[] topByte = byteMergerAll(
                        M3BlueCmd.initPrinter(),
                        M3BlueCmd.setAlign(1),
                        M3BlueCmd.setTextSize(0),
                        M3BlueCmd.printText("**********#" + bean.getSerialNum() + "外卖***********\n"),
                        M3BlueCmd.printText("————————————————\n"),
                        M3BlueCmd.printTwoData("订单号:", bean.getOrderId() + "\n"),
                        M3BlueCmd.printTwoData("下单时间：", bean.getPayTime() + "\n"),
                        M3BlueCmd.printText("————————————————\n"),
                        M3BlueCmd.printThreeData("商品", "数量", "小计\n"),
                        M3BlueCmd.setTextSize(1)
                );

                if (bean.getGoodsList().size() > 0)
                {
                    for (CmrepastTicketBeanGoods outBean : bean.getGoodsList())
                    {
                        goodsByte = prinGoods(goodsByte, outBean);
                    }
                }
                printText(
                        byteMergerAll(
                                topByte,
                                goodsByte,
                                M3BlueCmd.printTwoData("总数量", bean.getTotalNum() + "\n"),
                                M3BlueCmd.setTextSize(0),
                                M3BlueCmd.printText("————————————————\n"),
                                M3BlueCmd.setAlign(0),
                                M3BlueCmd.printText("地址：" + bean.getAddress() + "\n"),
                                M3BlueCmd.printText("姓名：" + getStartUserName(bean) + "\n" + (TextUtils.isEmpty(bean.getUserContent()) ? "" : bean.getUserContent() + "\n")),
                                M3BlueCmd.printText("电话：" + getPhone(bean.getUserMobile()) + "\n"),
                                M3BlueCmd.printText((TextUtils.isEmpty(bean.getRemark()) ? "\n" : "备注：" + bean.getRemark() + "\n")),
                                M3BlueCmd.setAlign(1),
                                M3BlueCmd.printText("本次服务由示例商城提供\n"),
                                M3BlueCmd.printLine(1),
                                M3BlueCmd.printLine(1)
                        )
                );

            } else
            {
                byte[] goodsByte = new byte[0];
                byte[] topByte = byteMergerAll(
                        M3BlueCmd.initPrinter(),
                        M3BlueCmd.setAlign(1),
                        M3BlueCmd.setTextSize(0),
                        M3BlueCmd.printText("**********#" + bean.getSerialNum() + "外卖***********\n"),
                        M3BlueCmd.printText((bean.getMold() == 19 ? "用户地址发生变更\n" : "预计" + bean.getBookingTime() + "送达\n")),
                        M3BlueCmd.printText("————————————————\n"),
                        M3BlueCmd.printTwoData("订单号:", bean.getOrderId() + "\n"),
                        M3BlueCmd.printTwoData("下单时间：", bean.getPayTime() + "\n"),
                        M3BlueCmd.printText("————————————————\n"),
                        M3BlueCmd.printThreeData("商品", "数量", "小计\n"),
                        M3BlueCmd.setTextSize(1)
                );

                if (bean.getGoodsList().size() > 0)
                {
                    for (CmrepastTicketBeanGoods outBean : bean.getGoodsList())
                    {
                        goodsByte = prinGoods(goodsByte, outBean);
                    }
                }
                printText(
                        byteMergerAll(
                                topByte,
                                goodsByte,
                                M3BlueCmd.printTwoData("总数量", bean.getTotalNum() + "\n"),
                                M3BlueCmd.setTextSize(0),
                                M3BlueCmd.printText("————————————————\n"),
                                M3BlueCmd.setAlign(0),
                                M3BlueCmd.printText("地址：" + bean.getAddress() + "\n"),
                                M3BlueCmd.printText("姓名：" + getStartUserName(bean) + "\n" + (TextUtils.isEmpty(bean.getUserContent()) ? "" : bean.getUserContent() + "\n")),
                                M3BlueCmd.printText("电话：" + getPhone(bean.getUserMobile()) + "\n"),
                                M3BlueCmd.printText((TextUtils.isEmpty(bean.getRemark()) ? "\n" : "备注：" + bean.getRemark() + "\n")),
                                M3BlueCmd.setAlign(1),
                                M3BlueCmd.printText("本次服务由示例商城提供\n"),
                                M3BlueCmd.printLine(1),
                                M3BlueCmd.printLine(1)
                        )
                );
            }
        }

    }


    @NotNull
    private String getStartUserName(TakeoutFoodBean bean)
    {
        if (!TextUtils.isEmpty(bean.getUserName()))
            return bean.getUserName().substring(0, 1) + "**";
        return "";
    }


    /**
     * 加退菜的厨房小票
     */
    private void printKitchenAddRetreatTicket(TangFoodBean bean)
    {
        if (bean == null) return;

        byte[] goodsByte = new byte[0];
        // Mold 21 titles the slip 加菜单 and any other value, in practice 20, gives 退菜单. The time
        // label is 退菜时间 for both, the operator comes from getAccountName, and the closing line
        // prints the seller's cancel reason.
        byte[] topByte = byteMergerAll(
                M3BlueCmd.initPrinter(),
                M3BlueCmd.setAlign(1),
                M3BlueCmd.setTextSize(0),
                M3BlueCmd.printText("——" + ((bean.getMold() == 21) ? "加菜单" : "退菜单") + "——\n"),
                M3BlueCmd.printText("桌号   " + bean.getBoardNum() + "\n"),
                M3BlueCmd.printText("————————————————\n"),
                M3BlueCmd.printTwoData("订单号:", bean.getOrderId() + "\n"),
                M3BlueCmd.printTwoData("退菜时间：", bean.getFinishtime() + "\n"),
                M3BlueCmd.printTwoData("操作员", bean.getAccountName() + "\n"),
                M3BlueCmd.printText("————————————————\n"),
                M3BlueCmd.printThreeData("商品", "数量", "小计\n"),
                M3BlueCmd.setTextSize(1)
        );

        if (bean.getGoodsList().size() > 0)
        {
            for (CmrepastTicketBeanGoods outBean : bean.getGoodsList())
            {
                goodsByte = prinGoods(goodsByte, outBean);
            }
        }

        printText(
                byteMergerAll(
                        topByte,
                        goodsByte,
                        M3BlueCmd.printTwoData("总数量", bean.getTotalNumber() + "\n"),
                        M3BlueCmd.setTextSize(0),
                        M3BlueCmd.printText("————————————————\n"),
                        M3BlueCmd.setAlign(0),
                        M3BlueCmd.printText("原因：" + bean.getSellerCancelReason()),
                        M3BlueCmd.printLine(1),
                        M3BlueCmd.setAlign(1),
                        M3BlueCmd.printText("本次服务由示例商城提供\n"),
                        M3BlueCmd.printLine(1),
                        M3BlueCmd.printLine(1)
                )
        );
    }

    /**
     * 公共小票
     */
    private byte[] commonTicketTop(TangFoodBean bean)
    {
        String title = "";
        String timeLabel = "";
        String timeValue = "";

        // Only molds 1, 2 and 3 reach this header, through printCustomerOrdersSmallTicket and
        // printCheckOutTicket. Mold 1 labels the creation time, while 2 and 3 label the finish
        // time under different titles. Any other mold would leave the title, label and time empty.
        if (bean.getMold() == 1)
        {
            title = "堂食下单小票";
            timeLabel = "下单时间";
            timeValue = bean.getCreatetime();
        } else if (bean.getMold() == 2)
        {
            title = "堂食结账单";
            timeLabel = "结账时间";
            timeValue = bean.getFinishtime();
        } else if (bean.getMold() == 3)
        {
            title = "外带结账单";
            timeLabel = "结账时间";
            timeValue = bean.getFinishtime();
        }

        // Ends with setTextSize(1), so the item rows and whatever the caller appends print at size
        // 1 until the caller switches back with setTextSize(0).
        byte[] topByte = byteMergerAll(
                M3BlueCmd.initPrinter(),
                M3BlueCmd.setAlign(1),
                M3BlueCmd.setTextSize(0),
                M3BlueCmd.printTwoData("#" + bean.getSerialNum(), "示例商城\n"),
                M3BlueCmd.printText("---" + bean.getShopName() + "---\n"),
                M3BlueCmd.printText("---" + title + "---\n"),
                M3BlueCmd.printText("————————————————\n"),
                M3BlueCmd.printText("---桌号" + bean.getBoardNum() + "---\n"),
                M3BlueCmd.printText("————————————————\n"),
                M3BlueCmd.printTwoData("订单号：", bean.getOrderId() + "\n"),
                M3BlueCmd.printTwoData(timeLabel + "：", timeValue + "\n"),
                M3BlueCmd.printTwoData("操作员：", bean.getAccountName() + "\n"),
                M3BlueCmd.printText("————————————————\n"),
                M3BlueCmd.printThreeData("商品", "数量", "小计"),
                M3BlueCmd.setTextSize(1)
        );
        return topByte;

    }

    /**
     * 多个byte数组的合并
     */
    private static byte[] byteMergerAll(byte[]... values)
    {
        // Works in two passes. The first sums the lengths to size the result once, and the second
        // copies each array in at a running offset. For inputs of 3 and 5 bytes, the result has 8,
        // with the second array starting at index 3. No arguments give an empty array, and a null
        // element throws NullPointerException in the first loop.
        int lengthByte = 0;
        for (int i = 0; i < values.length; i++)
        {
            lengthByte += values[i].length;
        }
        byte[] allByte = new byte[lengthByte];
        int countLength = 0;
        for (int i = 0; i < values.length; i++)
        {
            byte[] b = values[i];
            System.arraycopy(b, 0, allByte, countLength, b.length);
            countLength += b.length;
        }
        return allByte;
    }


    /**
     * 打印桌号二维码
     */
    private void printOrderInfo(TableInfoBean bean)
    {
        if (bean == null) return;

        // Builds a label command for table beans: size and gap in millimetres, forward direction,
        // origin at 0,0 and tear mode on. The drawing is a QR code of bean.url at error-correction
        // level Q, then three text fields for board_sn_id, board_num followed by 桌, and shop_name.
        LabelCommand tsc = new LabelCommand();
        tsc.addSize(50, 40); // 设置标签尺寸(单位mm)
        tsc.addGap(2); // 设置垂直间距 (单位mm)
        tsc.addDirection(LabelCommand.DIRECTION.FORWARD, LabelCommand.MIRROR.NORMAL);
        tsc.addQueryPrinterStatus(LabelCommand.RESPONSE_MODE.ON);
        tsc.addReference(0, 0);// 设置原点坐标
        tsc.addTear(EscCommand.ENABLE.ON); // 撕纸模式开启

        // 绘图
        tsc.addCls();// 清除打印缓冲区
        // 绘制二维码
        tsc.addQRCode(35, 25, LabelCommand.EEC.LEVEL_Q, 7, LabelCommand.ROTATION.ROTATION_0, bean.url);
        tsc.addText(250, 50, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_2, bean.board_sn_id);
        tsc.addText(250, 155, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_2, LabelCommand.FONTMUL.MUL_2, bean.board_num + "桌");
        tsc.addText(35, 250, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0, LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_2, bean.shop_name);
        tsc.addPrint(1, 1); // 打印标签
        tsc.addCashdrwer(LabelCommand.FOOT.F5, 255, 255);
        // getCommand returns boxed Bytes, and ByteTo_byte unboxes them into the primitive array
        // that printText needs.
        Vector<Byte> datas = tsc.getCommand(); // 获取指令数据
        byte[] bytes = ByteTo_byte(datas);
        String base64 = Base64.encodeToString(bytes, Base64.DEFAULT);
        byte[] decoded = Base64.decode(base64, Base64.DEFAULT);
        printText(decoded);
    }


    /**
     * byte转byte[]
     */
    public static byte[] ByteTo_byte(Vector<Byte> buff)
    {
        // Copies the Vector element by element into a primitive array of the same length. An empty
        // Vector gives an empty array, and a null element throws NullPointerException on
        // byteValue.
        int len = buff.size();
        byte[] b = new byte[len];
        for (int i = 0; i < len; i++)
        {
            b[i] = buff.get(i).byteValue();
        }
        return b;
    }

    /**
     * 蓝牙写入数据
     */
    public void printText(final byte[] data)
    {
        // The device is read when the ticket is written, not when it was queued, so a device
        // replaced in the application after queueOrderData is the one that receives this ticket.
        BleDevice bleDevice = WXApplication.getInstance().bleDevice;
        try
        {
            // The whole ticket is handed to BleManager in one call, and progress comes back
            // through the callback as packet current of total.
            BleManager.getInstance().write(
                    bleDevice,
                    UUID_SERVICE,
                    UUID_CHARACTERISTIC_WRITE,
                    data,
                    new BleWriteCallback()
                    {
                        @Override
                        public void onWriteSuccess(final int current, final int total, final byte[] justWrite)
                        {
                            // Intermediate packets do nothing here, and only the last one ends the
                            // ticket. A ticket sent as 5 packets clears the flag once, on the call
                            // with current 5 and total 5.
                            if (current == total)
                            {
                                isPrinting = false;
                                // The one-second pause runs on the callback's thread after the
                                // flag is cleared and before the next entry is taken. During that
                                // second, a newly posted executor task can find the flag clear and
                                // start the next ticket itself. The chained call below then sees
                                // isPrinting set and returns.
                                SystemClock.sleep(1000);
                                // Chains to the next queued entry. If the queue is empty the call
                                // returns, and printing resumes only when queueOrderData posts
                                // again.
                                startPrintOrderInfo();
                            }
                        }

                        // A failed write drops the ticket and goes on with the next, as a ticket
                        // that fails to build does.
                        @Override
                        public void onWriteFailure(final BleException exception)
                        {
                            Log.e("Fq", exception.toString());
                            isPrinting = false;
                            startPrintOrderInfo();
                        }
                    });
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


}
