/*
 * Keeps one app-wide WebSocket connection, authenticates it, and runs a request and reply protocol
 * over JSON text frames. init opens the socket without blocking; the listener's onConnected starts
 * authentication, and a successful AUTH reply sets AUTH_SUCCESS and starts a 30-second heartbeat.
 * sendRequest stamps each request with a sequence id and registers a callback plus a timeout task
 * under that id; processSocketText later matches replies by id and hands results to the
 * main-thread Handler. Timeouts retry up to three sends before forcing a reconnect, and drops or
 * connect errors schedule a delayed reconnect unless the drop followed disConnectWebSocket. Pushed
 * messages are forwarded to a Weex callback, acknowledged and broadcast through MessageController.
 */
package com.cyvilor.weex.socket;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.svideo.common.utils.SharedPreferenceUtil;
import com.cyvilor.weex.WXApplication;
import com.cyvilor.weex.bean.SockeAuthBean;
import com.cyvilor.weex.socket.bean.Action;
import com.cyvilor.weex.socket.bean.AuthInfo;
import com.cyvilor.weex.socket.bean.MessageBean;
import com.cyvilor.weex.socket.bean.OrderData;
import com.cyvilor.weex.socket.bean.Request;
import com.cyvilor.weex.socket.bean.WebSocketState;
import com.cyvilor.weex.socket.callback.CallbackDataWrapper;
import com.cyvilor.weex.socket.callback.CallbackWrapper;
import com.cyvilor.weex.socket.callback.ICallback;
import com.cyvilor.weex.socket.callback.ITempCallback;
import com.cyvilor.weex.utils.WXUtils;
import com.cyvilor.weex.utils.speak.MessageController;
import com.google.gson.Gson;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.appfram.storage.IWXStorageAdapter;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXWebSocketManager {
    private final String TAG = "WXWebSocketManager";
    private static WXWebSocketManager sInstance;
    /**
     * Read once when the class is first loaded, so later changes to the application config are not
     * picked up.
     */
    private final static String WEBSOCKET_URL = WXApplication.getInstance().appConfigBean.getWebsocket_url();
    /**
     * Connection timeout in milliseconds, passed to createSocket.
     */
    private final static int CONNECT_TIMEOUT = 5000;
    /**
     * Per-attempt wait for a reply before handleTimeOut runs; with three attempts a request can
     * wait about 30 seconds before a reconnect is forced.
     */
    private final static int REQUEST_TIMEOUT = 10 * 1000;
    /**
     * Limit on frames nv-websocket-client queues for sending before its send calls block.
     */
    private final static int FRAME_QUEUE_SIZE = 5;
    private final static long HEARTBEAT_INTERVAL = 30 * 1000L;
    private final static long RECONNECT_INTERVAL = 15 * 1000L;
    /**
     * Message codes for mHandler; both carry a CallbackDataWrapper, and an error's data is cast to
     * String.
     */
    private final static int SUCCESS_HANDLE = 1;
    private final static int ERROR_HANDLE = 2;
    /**
     * Drives two gates: sendRequest refuses anything but AUTH until this is AUTH_SUCCESS, and
     * reconnectWebSocket does nothing while it is CONNECTING.
     */
    private WebSocketState mSocketState;

    private WebSocket mWebSocket;
    private Gson mGson;
    private Handler mHandler;
    private LinkedList<MessageBean.MessageData> mMessageQueue = new LinkedList<>();
    private boolean isSpeaking;
    private MediaPlayer mMedialPlayer;
    // Heartbeats (main thread), replies (socket thread) and timeouts (executor) all touch this map.
    private Map<String, CallbackWrapper> mCallbackMap = new ConcurrentHashMap<>();
    /**
     * Seeded from uptime; for example a seed of 987654 gives "987654" to the first request and
     * "987655" to the next, and getAndIncrement keeps ids distinct across threads.
     */
    private AtomicLong seqId = new AtomicLong(SystemClock.uptimeMillis());
    private ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Incremented for each scheduled reconnect and reset on a successful connect or when there is
     * no network.
     */
    private int reconnectCount;
    /**
     * Counts consecutive heartbeat onFail calls; three trigger a reconnect, and a success or
     * cancelHeartbeat resets it.
     */
    private int heartbeatFailureCount;
    /**
     * Raised by disConnectWebSocket so onDisconnected skips its reconnect; cleared when a new
     * socket is created.
     */
    private boolean isLoginOut;

    private WXWebSocketManager() {
        // Bound to the main looper, so callbacks for replies, which arrive on the socket's reading
        // thread or the timeout executor, run on the UI thread.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SUCCESS_HANDLE:
                        CallbackDataWrapper successData = (CallbackDataWrapper) msg.obj;
                        ICallback successCallback = successData.getCallback();
                        if (successCallback != null) {
                            successCallback.onSuccess(successData.getData());
                        }
                        break;
                    case ERROR_HANDLE: //传递错误码
                        CallbackDataWrapper errorData = (CallbackDataWrapper) msg.obj;
                        ICallback errorCallback = errorData.getCallback();
                        if (errorCallback != null) {
                            errorCallback.onFail((String) errorData.getData());
                        }
                        break;
                }
            }
        };
    }

    /**
     * Double-checked creation of the single instance; later calls return the same object.
     */
    public static WXWebSocketManager getInstance() {
        if (sInstance == null) {
            synchronized (WXWebSocketManager.class) {
                if (sInstance == null) {
                    sInstance = new WXWebSocketManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * If a socket already exists this only asks for a reconnect, which reconnectWebSocket performs
     * just when that socket is closed and not connecting; otherwise it builds a socket and starts
     * connecting, with results arriving through mWebSocketListener.
     */
    public void init() {
        try {
            if (mWebSocket != null) {
                Log.e(TAG, "Can not init WebSocket, because WebSocket already init. and reconnect it.");
                reconnectWebSocket();
                return;
            }
            // CONNECTING is set before the connect starts, so a quick result on the socket thread
            // is not overwritten.
            setWebSocketState(WebSocketState.CONNECTING);
            // connectAsynchronously returns at once, and onConnected or onConnectError fires later
            // on a library thread; setMissingCloseFrameAllowed(false) makes a connection that ends
            // without a close frame count as an error.
            mWebSocket = new WebSocketFactory().setSSLSocketFactory(getSSLSocketFactory())
                    .createSocket(WEBSOCKET_URL, CONNECT_TIMEOUT)
                    .setFrameQueueSize(FRAME_QUEUE_SIZE)
                    .setMissingCloseFrameAllowed(false)
                    .addListener(mWebSocketListener).connectAsynchronously();
            isLoginOut = false;
            Log.i(TAG, "Init WebSocket...");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null key managers and random source take the platform defaults; any failure is rethrown as
     * an unchecked AssertionError, so init's IOException handler does not catch it.
     */
    public SSLSocketFactory getSSLSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // 使用系统默认的证书校验
            sslContext.init(null, null, null);

            return sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Posted on the main Handler after RECONNECT_INTERVAL by reconnectWebSocket and removed by
     * cancelReconnect; it builds a fresh socket with the same settings as init in place of the
     * closed one.
     */
    private Runnable mReconnectRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                setWebSocketState(WebSocketState.CONNECTING);
                // A socket that an explicit disconnect replaced reconnects again when it drops.
                isLoginOut = false;
                mWebSocket = new WebSocketFactory().setSSLSocketFactory(getSSLSocketFactory())
                        .createSocket(WEBSOCKET_URL, CONNECT_TIMEOUT)
                        .setFrameQueueSize(FRAME_QUEUE_SIZE)
                        .setMissingCloseFrameAllowed(false)
                        .addListener(mWebSocketListener).connectAsynchronously();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs on the socket's reading thread and dispatches on the message type: 0 to 2 are matched
     * to pending requests by seqId, 4 is answered with PING, 5 is a pushed message, and anything
     * else goes straight to the Weex callback.
     */
    private void processSocketText(String text) {
        Log.i(TAG, "Received server response: " + text + WXApplication.webSockCallBack);
        if (TextUtils.isEmpty(text)) {
            return;
        }

        if (mGson == null) {
            mGson = new Gson();
        }
        // Text that is not valid JSON makes Gson throw, and the exception leaves onTextMessage; a
        // JSON null yields null and is handled below.
        MessageBean allData = mGson.fromJson(text, MessageBean.class);
        if (allData == null) {//后台乱发
            Log.i(TAG, "Server data error.");
            return;
        }
        int type = allData.getType();
        switch (type) {
            case 0:
            case 1:
            case 2:
                // remove is atomic in the ConcurrentHashMap, so for each seqId exactly one of this
                // reply or the timeout task gets the wrapper; a reply after a timeout, or to an
                // attempt that was re-sent under a new id, finds nothing and is only logged.
                CallbackWrapper callbackWrapper = mCallbackMap.remove(allData.getSeqId());
                if (callbackWrapper == null) {
                    Log.i(TAG, "Not found the callback -> action: " + allData.getAction());
                } else {
                    try {
                        // Cancelling stops the pending retry; the temp callback then posts
                        // SUCCESS_HANDLE, so the caller's onSuccess receives the whole MessageBean
                        // on the main thread.
                        callbackWrapper.getTimeoutTask().cancel(true);
                        ITempCallback callback = callbackWrapper.getTempCallback();
                        callback.onSuccess(allData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case 4:
                // Answers under the server's own seqId so the server can match the reply; the
                // empty callback ignores the outcome.
                responseServer(allData);
                break;
            case 5:
                if (WXApplication.webSockCallBack != null) {
                    // invokeAndKeepAlive keeps the Weex callback usable, so every pushed message
                    // reaches the same JS handler.
                    WXApplication.webSockCallBack.invokeAndKeepAlive(text);
                }
                Log.e("fqmessage", "套接字：" + text);
                // The raw frame text is passed along so each broadcast message carries it.
                playVoice(allData, text);

                break;
            default:
                if (WXApplication.webSockCallBack != null) {
                    WXApplication.webSockCallBack.invokeAndKeepAlive(text);
                }
        }
    }

    private void responseServer(MessageBean allData) {
        sendRequest(Action.PING, null, REQUEST_TIMEOUT, 1, allData.getSeqId(), new ICallback() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onFail(String msg) {
            }
        });
    }

    /**
     * Acknowledges one order by sending a MESSAGE whose body wraps the id; an empty or null id
     * sends nothing, and a failure is only logged.
     */
    public void responseReceivedOrder(String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            return;
        }

        sendRequest(Action.MESSAGE, buildOrderInfo(orderId), REQUEST_TIMEOUT, new ICallback() {
            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onFail(String msg) {
                Log.i(TAG, "Send message failure.");
            }
        });
    }

    /**
     * Only the first entry's order id is used; a null or empty list gives a null body. Example:
     * entries for orders A and B produce OrderData for A.
     */
    private OrderData buildOrderInfo(List<MessageBean.MessageData> messageDataList) {
        if (messageDataList != null && !messageDataList.isEmpty()) {
            MessageBean.MessageData messageData = messageDataList.get(0);
            return buildOrderInfo(messageData.getOrder_id());
        }
        return null;
    }

    private OrderData buildOrderInfo(String orderId) {
        return new OrderData(orderId);
    }

    /**
     * Used for SYNC replies, which have no raw frame text, so their messages get an empty text.
     */
    private void playVoice(MessageBean data) {
        playVoice(data, "");
    }

    private void playVoice(MessageBean data, String text) {
        if (data == null) {
            return;
        }
        // The acknowledgement reuses the server's seqId and goes out before any broadcast, even
        // when the list is empty.
        sendRequest(Action.MESSAGE, buildOrderInfo(data.getResponse()), REQUEST_TIMEOUT, 1, data.getSeqId(), new ICallback() {
            @Override
            public void onSuccess(Object data) {
                Log.e(TAG, "Message is already arrive");
            }

            @Override
            public void onFail(String msg) {
                Log.i(TAG, "Send message failure.");
            }
        });
        List<MessageBean.MessageData> messageDataList = data.getResponse();
        if (messageDataList == null || messageDataList.isEmpty()) {
            return;
        }
        MessageBean.MessageData messageData;
        // Example: entries with mold 20 and is_play false, mold 21 and is_play true, and mold 5
        // broadcast the second and third; molds 11 and 20 to 24 need is_play, all others always go
        // out.
        for (int i = 0; i < messageDataList.size(); i++) {
            messageData = messageDataList.get(i);
            messageData.setText(text);
            if (messageData.getMold() == 20 || messageData.getMold() == 21 || messageData.getMold() == 22 ||
                    messageData.getMold() == 23 || messageData.getMold() == 24 ||  messageData.getMold() == 11) {
                if (messageData.isIs_play()) {
                    // Each qualifying message is broadcast once, on its own.
                    MessageController.getInstance().broadcastMessage(messageData);
                }
            } else {
                MessageController.getInstance().broadcastMessage(messageData);
            }
        }
    }

    /**
     * These callbacks run on nv-websocket-client's own threads, not the main thread.
     */
    private WebSocketAdapter mWebSocketListener = new WebSocketAdapter() {

        @Override
        public void onTextMessage(WebSocket websocket, String text) throws Exception {
            super.onTextMessage(websocket, text);
            processSocketText(text);
        }

        @Override
        public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
            super.onConnected(websocket, headers);
            Log.i(TAG, "onConnected: connect success.");
            //此时建立连接接
            setWebSocketState(WebSocketState.CONNECT_SUCCESS);
            // Removes any reconnect still waiting out its delay, so it does not replace the socket
            // that just connected.
            cancelReconnect();
            // Authentication starts at once; until its reply arrives, sendRequest accepts no
            // action other than AUTH.
            doAuthAction();
        }

        @Override
        public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception {
            super.onDisconnected(websocket, serverCloseFrame, clientCloseFrame, closedByServer);
            Log.e(TAG, "onDisconnected: connect failure.");
            // The state leaves CONNECTING before the reconnect call because reconnectWebSocket
            // refuses to act while the state is CONNECTING.
            setWebSocketState(WebSocketState.CONNECT_FAIL); // 只能代表断开连接，不能代表连接失败
            if (!isLoginOut) {
                reconnectWebSocket();
            }
        }

        @Override
        public void onConnectError(WebSocket websocket, WebSocketException exception) throws Exception {
            super.onConnectError(websocket, exception);
            Log.e(TAG, "onConnectError: connect failure.");
            // Unlike onDisconnected this ignores isLoginOut, so a failed connect always asks for
            // another try.
            setWebSocketState(WebSocketState.CONNECT_FAIL);
            reconnectWebSocket();
        }

        @Override
        public void onPingFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {
            super.onPingFrame(websocket, frame);
            Log.e(TAG, "Received ping frame...");
        }

        @Override
        public void onPongFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {
            super.onPongFrame(websocket, frame);
            Log.e(TAG, "Received pong frame...");
        }
    };

    /**
     * Takes credentials from one of two places: a saved "kWebSocketAuth" JSON is parsed and its
     * body refreshed with the current push token and Android ID, otherwise the member record is
     * read from Weex storage asynchronously and an AuthInfo is built from it. Either way, success
     * sets AUTH_SUCCESS and starts heartbeats, and failure asks for a reconnect.
     */
    private void doAuthAction() {
        String kWebSocketAuth = SharedPreferenceUtil.getInstance().getString("kWebSocketAuth");
        if (TextUtils.isEmpty(kWebSocketAuth)) {
            WXSDKManager.getInstance().getIWXStorageAdapter().getItem("SHILIAN_menber_info", new IWXStorageAdapter.OnResultReceivedListener() {
                @Override
                public void onReceived(Map<String, Object> data) {
                    String version;
                    String imei;
                    version = WXUtils.getVersionName(WXApplication.getInstance());
                    imei = WXUtils.getAndroidId(WXApplication.getInstance().getApplicationContext());
                    Log.e("TG", data.keySet().toString());
                    // The record must be a JSON object with uid, suid and token_data.token; a
                    // missing key throws JSONException, which is caught below, so no AUTH is sent.
                    String memberInfo = (String) data.get("data");
                    try {
                        SharedPreferenceUtil.getInstance().getString("KEY_DEVICE_TOKE");
                        Log.d("onReceived", "member info received");
                        JSONObject jsonObject = new JSONObject(memberInfo);
                        String uid = jsonObject.getString("uid");
                        String phone = jsonObject.getString("suid");
                        JSONObject token_data = jsonObject.getJSONObject("token_data");
                        token_data.getString("token");
                        // suid fills the phone argument of AuthInfo.
                        sendRequest(Action.AUTH, new AuthInfo(uid, "", "", phone, version, 2, imei, WXApplication.getInstance().mPushToken), new ICallback() {
                            @Override
                            public void onSuccess(Object data) {
                                Log.i(TAG, "Auth success.");
                                setWebSocketState(WebSocketState.AUTH_SUCCESS);
                                startHeartbeat();
                            }

                            @Override
                            public void onFail(String msg) {
                                reconnectWebSocket();
                                Log.i(TAG, "Auth fail: " + msg);
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            if (mGson == null) {
                mGson = new Gson();
            }
            SockeAuthBean sockeAuthBean = mGson.fromJson(kWebSocketAuth, SockeAuthBean.class);
            // Only the parsed copy is changed; the saved string stays as it was.
            sockeAuthBean.getBody().setDevice_token(WXApplication.getInstance().mPushToken);
            sockeAuthBean.getBody().setImei(WXUtils.getAndroidId(WXApplication.getInstance().getApplicationContext()));
            sendRequest(Action.AUTH, sockeAuthBean.getBody(), new ICallback() {
                @Override
                public void onSuccess(Object data) {
                    Log.i(TAG, "Auth success.");
                    setWebSocketState(WebSocketState.AUTH_SUCCESS);
                    startHeartbeat();
                }

                @Override
                public void onFail(String msg) {
                    reconnectWebSocket();
                    Log.i(TAG, "Auth fail: " + msg);
                }
            });
        }
    }

    /**
     * Requests messages the server has cached; a MessageBean reply goes through playVoice, which
     * acknowledges it and broadcasts its entries, and failures are ignored.
     */
    private void syncServerCacheData() {
        sendRequest(Action.SYNC, null, new ICallback() {
            @Override
            public void onSuccess(Object data) {
                if (data != null && data instanceof MessageBean) {
                    MessageBean messageBean = (MessageBean) data;
                    playVoice(messageBean);
                }
            }

            @Override
            public void onFail(String msg) {

            }
        });
    }

    /**
     * The public overloads default to a 10-second timeout and a first attempt count of 1.
     */
    public void sendRequest(Action action, Object body, ICallback callback) {
        sendRequest(action, body, REQUEST_TIMEOUT, callback);
    }

    public void sendRequest(Action action, Object body, long timeOut, ICallback callback) {
        sendRequest(action, body, timeOut, 1, callback);
    }

    private <T> void sendRequest(Action action, T body, long timeOut, int reqCount, ICallback callback) {
        sendRequest(action, body, timeOut, reqCount, null, callback);
    }

    private <T> void sendRequest(Action action, T body, long timeOut, int reqCount, String seqId, ICallback callback) {

        // With a callback present, a missing network fails the request at once; this onFail runs
        // on the calling thread, not through mHandler.
        if (!WXUtils.isNetworkEnable() && callback != null) {
            callback.onFail("网络未连接~");
            return;
        }

        // Before AUTH_SUCCESS only AUTH itself may go out, so heartbeats and other requests fail
        // fast.
        if (!WebSocketState.AUTH_SUCCESS.equals(getSocketState()) && !Action.AUTH.equals(action)) {
            if (callback != null) {
                callback.onFail("认证失败~");
            }
            return;
        }

        // An explicit seqId is reused when answering the server; otherwise a new one is drawn, so
        // each retry from handleTimeOut gets a fresh id.
        String seqIdN = TextUtils.isEmpty(seqId) ? String.valueOf(this.seqId.getAndIncrement()) : seqId;
        Request<T> request = new Request.Builder<T>().type(action.getType())
                .action(action.getAction())
                .seqId(seqIdN)
                .reqCount(reqCount)
                .body(body)
                .needResponse(action.isNeedResponse())
                .build();
        if (action.isNeedResponse()) {
            ScheduledFuture future;
            ITempCallback tempCallback = new ITempCallback() {
                @Override
                public void onSuccess(Object data) {
                    mHandler.obtainMessage(SUCCESS_HANDLE, new CallbackDataWrapper(callback, data)).sendToTarget();
                }

                @Override
                public void onError(String errorCode, Request request, Action act) {
                    mHandler.obtainMessage(ERROR_HANDLE, new CallbackDataWrapper(callback, errorCode)).sendToTarget();
                }

                @Override
                public void onTimeout(Request request, Action act) {
                    // A timeout does not reach the caller's callback; handleTimeOut retries or
                    // reconnects instead.
                    handleTimeOut(request, act, timeOut, callback);
                }
            };

            // Registered before sendText so a reply that comes back at once already finds its
            // wrapper; actions that need no response get neither an entry nor a timeout.
            future = enqueueTimeOut(request.getSeqId(), timeOut);
            mCallbackMap.put(request.getSeqId(), new CallbackWrapper(tempCallback, future, action, request));
        }
        if (mGson == null) {
            mGson = new Gson();
        }
        String json = mGson.toJson(request);
        mWebSocket.sendText(json);
        Log.i(TAG, "Send json to server: " + json);
    }

    /**
     * Runs on the timeout executor. With the 10-second default, a request is sent with count 1 at
     * 0 s, re-sent with 2 at 10 s and with 3 at 20 s, and at 30 s the count of 3 forces a
     * disconnect and reconnect.
     */
    private void handleTimeOut(Request request, Action action, long reqTimeOut, ICallback callback) {
        if (request.getReqCount() >= 3) {
            // An AUTH timeout after auth has already succeeded through another reply is ignored
            // instead of tearing down the connection.
            if (Action.AUTH.equals(action) && WebSocketState.AUTH_SUCCESS.equals(getSocketState())) {
                return;
            }
            // Disconnecting sets isLoginOut, so onDisconnected will not reconnect; the reconnect
            // is requested here instead, and the new socket clears isLoginOut.
            disConnectWebSocket("4997");
            reconnectWebSocket();
            request.setReqCount(1);
            Log.i(TAG, "Time out 3 times, reconnect it.");
            return;
        }
        Log.i(TAG, String.format("(action: %s)发起第%d次请求...", action.getAction(), request.getReqCount() + 1));
        sendRequest(action, request.getBody(), reqTimeOut, request.getReqCount() + 1, callback);
    }


    /**
     * The single-thread executor fires after reqTimeOut milliseconds; whichever removes the seqId
     * first, this task or a reply, handles it.
     */
    private ScheduledFuture enqueueTimeOut(String seqId, long reqTimeOut) {
        return mExecutor.schedule(() -> {
            CallbackWrapper callbackWrapper = mCallbackMap.remove(seqId);
            if (callbackWrapper != null) {
                ITempCallback tempCallback = callbackWrapper.getTempCallback();
                tempCallback.onTimeout(callbackWrapper.getRequest(), callbackWrapper.getAction());
            }
        }, reqTimeOut, TimeUnit.MILLISECONDS);
    }

    /**
     * Without network it resets the counter and schedules nothing.
     */
    public void reconnectWebSocket() {
        if (!WXUtils.isNetworkEnable()) {
            reconnectCount = 0;
            Log.i(TAG, "Network not available, cannot reconnect WebSocket.");
            return;
        }
        //仅在已初始化、未连接且不在连接中时重连
        if (mWebSocket != null && !mWebSocket.isOpen() && getSocketState() != WebSocketState.CONNECTING) {
            reconnectCount++;
            setWebSocketState(WebSocketState.CONNECTING);
            // Heartbeats stop while reconnecting; the next AUTH success starts them again.
            cancelHeartbeat();
            Log.i(TAG, "Reconnect WebSocket.");
            mHandler.postDelayed(mReconnectRunnable, RECONNECT_INTERVAL);
        } else {
            Log.i(TAG, "Cannot reconnect WebSocket, because not login or the WebSocket already connect.");
        }
    }

    /**
     * Does nothing when the socket is missing or already closed; the reason string goes out as the
     * close reason.
     */
    public void disConnectWebSocket(String reason) {
        if (mWebSocket != null && mWebSocket.isOpen()) {
            cancelHeartbeat();
            mWebSocket.disconnect(reason);
            isLoginOut = true;
            Log.e(TAG, "Disconnect WebSocket. Reason -> " + reason);
        }
    }

    /**
     * Called from onConnected; removing the posted runnable cancels a reconnect that has not yet
     * run.
     */
    private void cancelReconnect() {
        reconnectCount = 0;
        mHandler.removeCallbacks(mReconnectRunnable);
    }

    /**
     * Reposts itself every HEARTBEAT_INTERVAL whatever the result, until cancelHeartbeat removes
     * it. Example: three onFail calls in a row reach the limit and ask for a reconnect, while any
     * success in between resets the count to 0.
     */
    private Runnable mHeartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            sendRequest(Action.HEARTBEAT, null, new ICallback() {
                @Override
                public void onSuccess(Object data) {
                    heartbeatFailureCount = 0;
                    Log.i(TAG, "Heartbeat response success.");
                }

                @Override
                public void onFail(String msg) {
                    heartbeatFailureCount++;
                    if (heartbeatFailureCount >= 3) {
                        reconnectWebSocket();
                    }
                    Log.i(TAG, "Heartbeat failure. failure time: " + heartbeatFailureCount);
                }
            });
            mHandler.postDelayed(this, HEARTBEAT_INTERVAL);
        }
    };

    /**
     * The first heartbeat goes out one interval after authentication.
     */
    private void startHeartbeat() {
        mHandler.postDelayed(mHeartbeatRunnable, HEARTBEAT_INTERVAL);
    }

    /**
     * removeCallbacks drops any pending run, so no heartbeat goes out until startHeartbeat is
     * called again.
     */
    private void cancelHeartbeat() {
        heartbeatFailureCount = 0;
        mHandler.removeCallbacks(mHeartbeatRunnable);
    }


    /**
     * Plain assignment, called from the main thread, the socket's threads and the timeout
     * executor.
     */
    private void setWebSocketState(WebSocketState socketState) {
        mSocketState = socketState;
    }

    public WebSocketState getSocketState() {
        return mSocketState;
    }

}
