/*
 * Shared constants: a location-service ID and key, lookup keys named token, phone, pass and
 * isfirst, and the request code and Intent extra key for QR scan results.
 */
package com.example.howl.ddwuyoudriver.config;

public class Config {
    //  百度实时定位的ID 和 Key
    public final static String B_AppID = "YOUR_APP_ID";
    public final static String B_AppKey = "YOUR_APP_KEY";
    public static final String TOKEN = "token";
    public static final String PHONE = "phone";
    public static final String PASS = "pass";
    public static final String ISFIRST = "isfirst";
    /**
     * 跳转扫码界面的标识
     */
    public static final int RESULT_CODE_QR_SCAN = 0xA1;

    /**
     * Intent传递参数的key
     */
    public static final String INTENT_EXTRA_KEY_QR_SCAN = "qr_scan_result";


}
