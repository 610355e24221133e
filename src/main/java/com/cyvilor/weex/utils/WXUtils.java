package com.cyvilor.weex.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.cyvilor.weex.R;
import com.cyvilor.weex.WXApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class WXUtils {

    /**
     * Where the ids of the orders already announced are kept.
     */
    private static final String KEY_RECEIVED_ORDER_LIST = "received_order_list";

    /**
     * The app's versionName, or "" when it can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The device's ANDROID_ID, used as its device id.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Whether there is a connected network.
     */
    public static boolean isNetworkEnable() {
        ConnectivityManager manager = (ConnectivityManager) WXApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The ids of the orders already announced, newest first; empty when none is saved.
     */
    public static List<String> getSavedOrderList() {
        String json = WXSharedPreferenceUtil.getInstance().getString(KEY_RECEIVED_ORDER_LIST);
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    public static void saveOrderList(List<String> orderList) {
        WXSharedPreferenceUtil.getInstance().putString(KEY_RECEIVED_ORDER_LIST, new Gson().toJson(orderList));
    }

    /**
     * The names (SSIDs) of the Wi-Fi networks of the last scan.
     */
    public static List<String> getWifiList() {
        WifiManager wifiManager = (WifiManager) WXApplication.getInstance().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        List<String> list = new ArrayList<>();
        for (ScanResult result : wifiManager.getScanResults()) {
            list.add(result.SSID);
        }
        return list;
    }

    public static Bitmap base64ToBitmap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static int dip2px(float dpValue) {
        float scale = WXApplication.getInstance().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The app's logo drawable, by which app this is ("retail" or the repast app), as the order
     * notification picks it.
     */
    public static int getDrawableIdByPackage() {
        return "retail".equals(WXApplication.getInstance().appName)
                ? R.drawable.wx_retail_notify : R.drawable.wx_icon_logo_about_us;
    }
}
