/*
 * Sets up process-wide state at startup: it may install the debug kit, registers the Weex modules
 * and components, requests one location fix, configures the BLE manager and stores a persistent
 * device token. Other code reaches the public fields through getInstance as shared state. The BLE
 * module sets bleDevice on connect and clears it on failure or disconnect, and each location
 * result is forwarded to locationCallback when one is set. The steps in onCreate run in a fixed
 * order, and initWS depends on initWeex having initialized the Weex SDK first.
 */
package com.cyvilor.weex;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.svideo.common.utils.SharedPreferenceUtil;
import com.aliyun.svideo.common.utils.Tools;
import com.amap.api.location.AMapLocationClient;
import com.cyvilor.weex.bean.AppConfigBean;
import com.cyvilor.weex.bean.ConsoleDebugBean;
import com.cyvilor.weex.bean.LocationResultBean;
import com.cyvilor.weex.extend.ImageAdapter;
import com.cyvilor.weex.extend.WXMapComponent;
import com.cyvilor.weex.extend.WXPickerComponent;
import com.cyvilor.weex.extend.component.WXCarouseComponent;
import com.cyvilor.weex.extend.component.WXDatePickerComponent;
import com.cyvilor.weex.extend.component.WXDrapComponent;
import com.cyvilor.weex.extend.component.WXMarqueeComponent;
import com.cyvilor.weex.extend.component.WXSeekbarComponent;
import com.cyvilor.weex.extend.component.WXZXingComponent;
import com.cyvilor.weex.extend.module.BCServiceModule;
import com.cyvilor.weex.extend.module.BaseModule;
import com.cyvilor.weex.extend.module.BleWXOperateEventModule;
import com.cyvilor.weex.extend.module.BluetoothPrinterModule;
import com.cyvilor.weex.extend.module.CMWXNavigationModule;
import com.cyvilor.weex.extend.module.CMWXProgressHUDModule;
import com.cyvilor.weex.extend.module.ConsoleDebugModule;
import com.cyvilor.weex.extend.module.DetectionFunctionModule;
import com.cyvilor.weex.extend.module.FileModule;
import com.cyvilor.weex.extend.module.GDLocationServicesModule;
import com.cyvilor.weex.extend.module.LoanPlatformModule;
import com.cyvilor.weex.extend.module.PickerModule;
import com.cyvilor.weex.extend.module.PushModule;
import com.cyvilor.weex.extend.module.SpeakMoudle;
import com.cyvilor.weex.extend.module.TenCentCloudModule;
import com.cyvilor.weex.extend.module.VideoModule;
import com.cyvilor.weex.extend.module.WXEventModule;
import com.cyvilor.weex.extend.module.WeexNavigatorModule;
import com.cyvilor.weex.extend.module.WeexWebViewModule;
import com.cyvilor.weex.weight.WeexWeb;
import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.didichuxing.doraemonkit.DoraemonKit;
import com.google.gson.Gson;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.appfram.storage.IWXStorageAdapter;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class WXApplication extends Application {

    /**
     * Preference keys under which latitudeAndLongitude saves the last location fix; the coordinate
     * JSON sent to locationCallback uses the same two names.
     */
    public static  final  String KEY_ADDRESS="address";
    public static  final  String KEY_LATITUDE="latitude";
    public static  final  String KEY_LONGITUDE="longitude";
    protected static WXApplication sInstance;
    /**
     * Static, so each of these holds one JavaScript callback for the whole process; a new
     * assignment replaces the previous one.
     */
    public static JSCallback callBack;
    public static JSCallback webSockCallBack;
    public static JSCallback xingePush;
    public static JSCallback activityJSCallback;
    private List<Activity> mActivityList;
    /**
     * Null means no device is known to be connected: BleWXOperateEventModule sets it on a
     * successful connect and resets it on a failed connect or a disconnect.
     */
    public BleDevice bleDevice = null;
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread whatever thread
     * posts them.
     */
    public Handler mMainHandler = new Handler(Looper.getMainLooper());
    public JSCallback locationCallback;
    public AMapLocationClient aMapLocationClient;
    public String appName = "retail";
    public int luncherCount;
    public boolean isScan;//是否是扫码
    public AppConfigBean appConfigBean;
    public List<ConsoleDebugBean> consoleDebugList;
    public String mPushToken;

    @Override
    public void onCreate() {
        super.onCreate();

        // consoleDebugList is created only in this branch, so addConsoleDebug needs this branch to
        // have run; otherwise the list stays null.
        if (!appConfigBean.isLaunchLocally()) {
            consoleDebugList = new ArrayList<>();
            DoraemonKit.install(this);
        }

        initWeex();
        latitudeAndLongitude();
        Tools.getInstance().init(this);
        BleManager.getInstance()
                .enableLog(true)//设置是否输出打印
                .setReConnectCount(2, 5000)//设置连接重试次数和重试间隔(ms)
                .setSplitWriteNum(20)//设置每次发包包长
                .setConnectOverTime(10000)//设置连接超时(ms)
                .setOperateTimeout(8000)//设置操作超时(ms)
                .init(this);//初始化配置
        initWS();

        //使用空的 VmPolicy，不检测 file Uri 暴露
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    /**
     * Init weex.
     */
    protected void initWeex() {
        InitConfig config = new InitConfig.Builder()
                .setImgAdapter(new ImageAdapter())
                .build();
        WXSDKEngine.initialize(this, config);
        // All registrations share one try block, so a WXException from any call skips every
        // registration after it; the exception is only printed and startup continues.
        try {
            WXSDKEngine.registerModule("event", WXEventModule.class);
            WXSDKEngine.registerModule("LoanPlatformModule", LoanPlatformModule.class);
            // Modules registered under getSimpleName are exposed to JavaScript by class name, so
            // renaming such a class changes the name pages must use; the others, such as
            // TSCPrinter for the BLE module, are fixed strings.
            WXSDKEngine.registerModule(BaseModule.class.getSimpleName(), BaseModule.class);
            WXSDKEngine.registerModule(CMWXProgressHUDModule.class.getSimpleName(), CMWXProgressHUDModule.class);
            WXSDKEngine.registerModule(CMWXNavigationModule.class.getSimpleName(), CMWXNavigationModule.class);
            WXSDKEngine.registerModule(VideoModule.class.getSimpleName(), VideoModule.class);
            WXSDKEngine.registerModule(BluetoothPrinterModule.class.getSimpleName(), BluetoothPrinterModule.class);
            WXSDKEngine.registerModule(PickerModule.class.getSimpleName(), PickerModule.class);
            WXSDKEngine.registerModule(BCServiceModule.class.getSimpleName(), BCServiceModule.class);
            WXSDKEngine.registerModule(DetectionFunctionModule.class.getSimpleName(), DetectionFunctionModule.class);
            WXSDKEngine.registerModule("TSCPrinter", BleWXOperateEventModule.class);
            WXSDKEngine.registerModule("TencentCloud", TenCentCloudModule.class);
            WXSDKEngine.registerModule("webview", WeexWebViewModule.class, true);
            WXSDKEngine.registerModule("navigator", WeexNavigatorModule.class);
            WXSDKEngine.registerModule("GDLocationServices", GDLocationServicesModule.class);
            WXSDKEngine.registerModule("messagePush", PushModule.class );
            WXSDKEngine.registerModule("Broadcast", SpeakMoudle.class);
            WXSDKEngine.registerModule("consoleDebug", ConsoleDebugModule.class);
            WXSDKEngine.registerModule(BCServiceModule.class.getSimpleName(), BCServiceModule.class);
            // Component names are the tag names pages use; for example, a web tag is rendered by
            // WeexWeb.
            WXSDKEngine.registerComponent("web", WeexWeb.class);
            WXSDKEngine.registerComponent("map", WXMapComponent.class);
            WXSDKEngine.registerComponent("DrapList",WXDrapComponent.class);
            WXSDKEngine.registerComponent("UISlider",WXSeekbarComponent.class);
            WXSDKEngine.registerComponent("datePicker", WXDatePickerComponent.class);
            WXSDKEngine.registerComponent("picker", WXPickerComponent.class);
            WXSDKEngine.registerComponent("marquee", WXMarqueeComponent.class);
            WXSDKEngine.registerModule(FileModule.class.getSimpleName(), FileModule.class);
            WXSDKEngine.registerComponent("carouse", WXCarouseComponent.class);
            WXSDKEngine.registerComponent("zxing", WXZXingComponent.class);
        } catch (WXException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ensures a stable device token. A value stored under KEY_DEVICE_TOKE is kept; otherwise a
     * fresh random UUID becomes the token. Either way it is written back and copied into Weex
     * storage as CMSLDeviceToken so pages can read it. A UUID is generated on every call but used
     * only when nothing was stored.
     */
    private void initWS() {
        String token = SharedPreferenceUtil.getInstance().getString("KEY_DEVICE_TOKE");
        String uuid = UUID.randomUUID().toString();
        if (TextUtils.isEmpty(token)) {
            SharedPreferenceUtil.getInstance().putString("KEY_DEVICE_TOKE", uuid);
        }

        if (TextUtils.isEmpty(token)) {
            token = uuid;
        }
        // After the check above, token is the stored value or the new UUID and is never empty, so
        // a later start reads back the token that was stored first.
        SharedPreferenceUtil.getInstance().putString("KEY_DEVICE_TOKE", token);
        WXSDKManager.getInstance().getIWXStorageAdapter().setItem("CMSLDeviceToken", token, new IWXStorageAdapter.OnResultReceivedListener() {
            @Override
            public void onReceived(Map<String, Object> map) {

            }
        });
    }


    /**
     * Creates a location module directly, outside any Weex page, and asks it for one fix. The
     * callback expects data to be a JSON string matching LocationResultBean. It saves longitude,
     * latitude and formatted address under the KEY_ constants, then sends latitude and longitude
     * to locationCallback if one is set. Results delivered through invokeAndKeepAlive are ignored.
     */
    public void latitudeAndLongitude() {
        GDLocationServicesModule locationServicesModule = new GDLocationServicesModule();
        locationServicesModule.singleLocation(new JSCallback() {
            @Override
            public void invoke(Object data) {
                LocationResultBean locationResultBean = new Gson().fromJson((String) data, LocationResultBean.class);
                SharedPreferenceUtil.getInstance().putString(WXApplication.KEY_LONGITUDE, locationResultBean.getData().getLongitude());
                SharedPreferenceUtil.getInstance().putString(WXApplication.KEY_LATITUDE, locationResultBean.getData().getLatitude());
                SharedPreferenceUtil.getInstance().putString(WXApplication.KEY_ADDRESS, locationResultBean.getData().getFormattedAddress());
                JSONObject object = new JSONObject();
                object.put("latitude", locationResultBean.getData().getLatitude());
                object.put("longitude", locationResultBean.getData().getLongitude());
                if (locationCallback != null)
                    locationCallback.invoke(object.toJSONString());
            }

            @Override
            public void invokeAndKeepAlive(Object data) {

            }
        });
    }


    public static WXApplication getInstance() {
        return sInstance;
    }


    public void topActivity(Activity activity) {
        if (mActivityList == null) {
            mActivityList = new ArrayList<>();
        }
        mActivityList.clear();
        mActivityList.add(activity);
    }

    public Activity getTopActivity() {
        if (mActivityList == null) return null;
        // Returns null until topActivity has been called; after that, topActivity's clear-then-add
        // keeps exactly one element, so index 0 is the last activity recorded.
        return mActivityList.get(0);
    }

    /**
     * 超过1000个就清除所有后，在添加
     */
    public void addConsoleDebug(ConsoleDebugBean consoleDebugBean) {
        // With 1000 entries the new one is still added, making 1001; the next call sees 1001 >
        // 1000, clears the list and leaves only the new entry, so the list never exceeds 1001.
        if (consoleDebugList.size() > 1000) consoleDebugList.clear();
        consoleDebugList.add(consoleDebugBean);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so installing MultiDex here makes classes from
        // secondary dex files loadable by the time onCreate uses them.
        MultiDex.install(this);
    }

}
