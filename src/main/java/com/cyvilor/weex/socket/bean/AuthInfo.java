package com.cyvilor.weex.socket.bean;

/**
 * The AUTH request body: the member's ids, the app version, the device type (2 for Android), the
 * device id and the push token.
 */
public class AuthInfo {
    private String uid;
    private String token;
    private String shop_sub_id;
    private String phone;
    private String version;
    private int device_type;
    private String imei;
    private String device_token;

    public AuthInfo() {
    }

    public AuthInfo(String uid, String token, String shop_sub_id, String phone, String version,
                    int device_type, String imei, String device_token) {
        this.uid = uid;
        this.token = token;
        this.shop_sub_id = shop_sub_id;
        this.phone = phone;
        this.version = version;
        this.device_type = device_type;
        this.imei = imei;
        this.device_token = device_token;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }
}
