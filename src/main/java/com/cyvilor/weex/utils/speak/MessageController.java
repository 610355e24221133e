/*
 * Queues incoming order messages and announces them one at a time on the main thread. Each
 * announcement plays a ding sound, then invokes a JavaScript callback, then posts a notification,
 * and about 500 ms later the voice text is spoken through SpeakManager. broadcastMessage skips
 * order ids that were already received and may queue one message several times, as the saved
 * settings ask. The isSpeaking flag and the head of mMessageQueue are shared by the ding listener,
 * the delayed speech and the synthesis callback, and these keep one announcement in progress at a
 * time.
 */
package com.cyvilor.weex.utils.speak;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.aliyun.svideo.common.utils.SharedPreferenceUtil;
import com.cyvilor.weex.R;
import com.cyvilor.weex.WXApplication;
import com.cyvilor.weex.bean.MessageManageBean;
import com.cyvilor.weex.receiver.WXNotifyClickBroadcastReceiver;
import com.cyvilor.weex.socket.bean.MessageBean;
import com.cyvilor.weex.utils.WXUtils;
import com.cyvilor.weex.view.WeexPageActivity;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.jetbrains.annotations.NotNull;

/**
 * Single shared instance; the constructor loads the saved message settings, so the volume is
 * applied on the first getInstance call.
 */
public class MessageController {

    private Handler mHandler;
    // Filled from the socket and push threads, read and emptied on the main thread.
    private ConcurrentLinkedDeque<MessageBean.MessageData> mMessageQueue;
    /**
     * True from the ding's start until the head message is removed from the queue;
     * startPlayMessageQueue returns early while it is set.
     */
    private boolean isSpeaking;
    private MediaPlayer mMedialPlayer;

    private static MessageController sInstance;

    private static final int ACCESS_WEBSOCKET = 3;
    private static final int ACCESS_XINGER = 53;

    /**
     * Parsed message settings, or null when none are saved; when null, every message is queued
     * once and is always spoken.
     */
    private MessageManageBean messageManageBean;

    private int time = 1;

    private MessageController() {
        mHandler = new Handler(Looper.getMainLooper());
        mMessageQueue = new ConcurrentLinkedDeque<>();
        initMessageManage();
    }

    /**
     * Lazily creates the instance under a class lock; the second null check stops two threads that
     * passed the first check from each creating one.
     */
    public static MessageController getInstance() {
        if (sInstance == null) {
            synchronized (MessageController.class) {
                if (sInstance == null) {
                    sInstance = new MessageController();
                }
            }
        }
        return sInstance;
    }

    /**
     * 推送接收到订单信息
     *
     * @param messageData
     */
    public void broadcastMessage(MessageBean.MessageData messageData) {
        // A null message is ignored and no playback is posted.
        if (messageData == null)
            return;
        queueMessageData(messageData);
        // Playback is started on the main looper, so the caller's thread only touches the
        // concurrent queue.
        mHandler.post(() -> startPlayMessageQueue());
    }

    public void broadcastMessage(List<MessageBean.MessageData> messageDatas) {
        if (messageDatas == null || messageDatas.isEmpty())
            return;
        for (MessageBean.MessageData data : messageDatas) {
            queueMessageData(data);
        }
        // One post starts the whole batch, because each finished message restarts the queue
        // itself.
        mHandler.post(() -> startPlayMessageQueue());
    }

    /**
     * Skips any order id already in the saved list; otherwise it queues the message and saves the
     * id at the front of the list, so a repeated push of the same order is never announced twice.
     */
    private void queueMessageData(MessageBean.MessageData messageData) {
        List<String> hasBeenReceivedOrderList = WXUtils.getSavedOrderList();//已经接受过的订单列表
        String orderId = messageData.getOrder_id();//当前接受到的订单id
        if (!hasBeenReceivedOrderList.contains(orderId)) {//未接收过的订单才加入播报
            //setting 多次播报
            if (messageManageBean != null) {
                // Mold 4, 9 and 0 each take a repeat count from their own setting, and any other
                // mold is queued once; for example, a count of "3" queues the same message three
                // times in a row. A count that is not numeric throws NumberFormatException from
                // Integer.valueOf.
                if (messageData.getMold() == 4) {//收款
                    Integer num = Integer.valueOf(messageManageBean.getSuccess_order_num());
                    // Zero or negative counts are raised to 1, so a new order is always queued at
                    // least once.
                    if (num < 1) {
                        num = 1;
                    }
                    for (int i = 0; i < num; i++) {//收款 播报 次数
                        mMessageQueue.add(messageData);
                    }
                } else if (messageData.getMold() == 9) {//退款
                    Integer num = Integer.valueOf(messageManageBean.getRefund_order_num());
                    if (num < 1) {
                        num = 1;
                    }
                    for (int i = 0; i < num; i++) {//退款 播报 次数
                        mMessageQueue.add(messageData);
                    }
                } else if (messageData.getMold() == 0) {// 新订单
                    Integer num = Integer.valueOf(messageManageBean.getNew_order_num());
                    if (num < 1) {
                        num = 1;
                    }
                    for (int i = 0; i < num; i++) {//新订单 播报 次数
                        mMessageQueue.add(messageData);
                    }
                } else {
                    mMessageQueue.add(messageData);//加入播放队列
                }
            } else {
                mMessageQueue.add(messageData);// 加入播放队列
            }


            // The id is recorded only after queueing, and it is put first so the most recent
            // orders lead the saved list.
            hasBeenReceivedOrderList.add(0, orderId);
            WXUtils.saveOrderList(hasBeenReceivedOrderList);
        }
    }


    //以排队的方式处理各种推送信息
    private synchronized void startPlayMessageQueue() {
        // Re-entry guard: all calls made while a message is in progress return here, and the chain
        // from that message continues the queue.
        if (mMessageQueue.isEmpty() || isSpeaking)
            return;
        isSpeaking = true;
        // A new player is created for each message and released in its completion listener.
        mMedialPlayer = MediaPlayer.create(WXApplication.getInstance(), R.raw.wx_ding);

        if (mMedialPlayer == null) {
            // Without a player the queue waits for the next message to try again.
            isSpeaking = false;
            return;
        }

        mMedialPlayer.setOnCompletionListener(mediaPlayer -> {

            mediaPlayer.release();

            // peekFirst leaves the message at the head; it is removed only once speech synthesis
            // finishes or speaking is turned off, so a failure before then leaves it queued.
            MessageBean.MessageData messageData = mMessageQueue.peekFirst();

            // The queue emptied while the ding played, so the flag is cleared and the recursive
            // call returns at once.
            if (messageData == null) {
                isSpeaking = false;
                startPlayMessageQueue();
            } else {

                HashMap<String, String> params = new HashMap<>();
                params.put("key", new Gson().toJson(messageData));

                // The ways value picks which JavaScript callback gets the text: ACCESS_XINGER goes
                // to webSockCallBack and every other value goes to xingePush. Each call is skipped
                // when its callback is null.
                int ways = messageData.getWays();
                if (ways == ACCESS_XINGER) {
                    if (WXApplication.webSockCallBack != null) {
                        WXApplication.webSockCallBack.invokeAndKeepAlive(messageData.getText());// js回调
                    }

                } else {
                    if (WXApplication.xingePush != null) {
                        WXApplication.xingePush.invokeAndKeepAlive(messageData.getText());// js回调
                    }

                }

                //展示订单信息
                showOrderNotification(WXApplication.getInstance(), messageData.getVoice_msg(), ways, new Gson().toJson(messageData));

                // With the new-order notice set to "0", the notification and callback above still
                // run but nothing is spoken; the message leaves the queue and the next one plays.
                if (messageManageBean != null) {
                    // This check applies to every mold, not only new orders.
                    if ("0".equals(messageManageBean.getNew_order_notice())) {//设置关闭新订单播报
                        mMessageQueue.pollFirst();
                        isSpeaking = false;
                        startPlayMessageQueue();
                        return;
                    }
                }

                // The 500 ms delay runs on the main handler and puts a gap between the ding and
                // the spoken text.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startSpeak(messageData.getVoice_msg());
                    }
                }, 500);

            }
        });


        mMedialPlayer.start();

    }

    //开始播放语音
    final void startSpeak(String voiceMsg) {
        SpeakManager.getInstance().startSpeak(voiceMsg, new SpeakListener() {
            @Override
            public void onSynthesizeFinish(String s) {
                super.onSynthesizeFinish(s);
                mMessageQueue.pollFirst();
                MessageController.this.isSpeaking = false;
                startPlayMessageQueue();
            }
        });

    }


    /**
     * 展示订单消息弹窗
     *
     * @param context 上下文
     * @param text    文案
     * @param ways    推送方式
     * @param json    消息数据
     */
    private void showOrderNotification(Context context, String text, int ways, String json) {
        // The title string depends on whether appName is "retail"; the same check picks the icons
        // in showNotification.
        int id = "retail".equals(WXApplication.getInstance().appName) ? R.string.wx_text_receive_money_notification_retail : R.string.wx_text_receive_money_notification;
        showNotification(context, WeexPageActivity.class
                , context.getString(id), text, ways, json);
    }


    /**
     * Id of the last posted notification; it keeps its old value when cls is null.
     */
    private int notifyId;

    /**
     * Builds a high-priority notification with the default notification sound. cls is only checked
     * for null: when it is set, a tap always sends a broadcast to WXNotifyClickBroadcastReceiver
     * carrying the notification id and the message JSON.
     */
    public void showNotification(Context context, Class<?> cls, String title
            , String text, int ways, String json) {
        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(context);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "com.cyvilor.cmfoodchain.ANDROID");

        //设置声音
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        notificationBuilder.setSmallIcon("retail".equals(WXApplication.getInstance().appName) ? R.drawable.wx_retail_notify : R.drawable.wx_icon_logo_about_us);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), "retail".equals(WXApplication.getInstance().appName) ? R.drawable.wx_retail_notify : R.drawable.wx_icon_logo_about_us));
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(text);
        notificationBuilder.setSound(soundUri);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setColor(ContextCompat.getColor(context, R.color.wx_color_ffffff));

        if (cls != null) {
            Intent intent = new Intent(context, WXNotifyClickBroadcastReceiver.class);
            // The id is seconds since the epoch, so two notifications posted within the same
            // second share an id and the later one replaces the earlier one.
            notifyId = (int) (System.currentTimeMillis() / 1000);
            intent.putExtra("notificationId", notifyId);
            intent.putExtra("json", json);
            // The request code equals the notification id, which keeps PendingIntents from
            // different seconds apart; FLAG_UPDATE_CURRENT replaces the extras when the id
            // repeats.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            notificationBuilder.setContentIntent(pendingIntent);
        }

        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        notificationBuilder.setColor(ContextCompat.getColor(context, R.color.wx_color_ffffff));

        // 8.0以后要添加 channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // On Android 8.0 and later a notification is only shown on a channel; creating a
            // channel that already exists with the same id leaves its importance as the user set
            // it.
            NotificationChannel channel = new NotificationChannel("com.cyvilor.cmfoodchain.ANDROID",
                    "com.cyvilor.cmfoodchain.CHANNEL.NAME",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            channel.setDescription("DemoMerchant notification channel.");

            NotificationManager systemNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            systemNotificationManager.createNotificationChannel(channel);
        }


        notificationManager.notify(notifyId, notificationBuilder.build());


    }


    public void broadcastMessage(@NotNull MessageBean.MessageData messageData, boolean isRecentMessage) {
    }


    /**
     * Reloads the settings from shared preferences and sets the music stream volume; when no JSON
     * is saved, both the bean and the volume stay as they were.
     */
    public void initMessageManage() {
        String manageJson = SharedPreferenceUtil.getInstance().getString("kMessageManage");
        if (!TextUtils.isEmpty(manageJson)) {
            messageManageBean = new Gson().fromJson(manageJson, MessageManageBean.class);
            AudioManager audioManager = (AudioManager) WXApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); //获取系统最大音量
            if ("1".equals(messageManageBean.getMax_volume())) { //设置成最大音量
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
            } else {
                // Scales the maximum by a percentage, for example max 15 and volume "60" give 15 ×
                // 0.6 = 9.0, which becomes 9; a volume that is not numeric throws
                // NumberFormatException.
                double current = max * ((double) Integer.valueOf(messageManageBean.getVolume()) / 100);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) current, 0);
            }


        }
    }

}
