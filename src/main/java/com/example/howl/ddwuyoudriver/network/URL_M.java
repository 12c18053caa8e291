/*
 * Holds the server endpoint URLs used by the network code, each built at class load as basePath
 * plus a /dd/app/rest path. change(ip) rebuilds every non-final endpoint on https with the given
 * host, so code that reads a field after that call reaches the new server. The three static pages
 * stay on their own fixed host and are never rewritten.
 */
package com.example.howl.ddwuyoudriver.network;

public class URL_M {

    /**
     * Final, so change does not update it. Endpoints built from it keep its host only until change
     * runs.
     */
    public final static String basePath = "https://www.appserver.example:9604";
    public static String picInfo = basePath+"/dd/app/rest/picInfo";
    public static String uploadSign = basePath+"/dd/app/rest/uploadSign";

    public static String login = basePath+"/dd/app/rest/loginConfirm";
    public static String register = basePath +"/dd/app/rest/register";
    public static String createCode = basePath+"/dd/app/rest/createCode";
    public static String resetPwd = basePath +"/dd/app/rest/resetPwd";
    public static String orderList= basePath +"/dd/app/rest/list";
    public static String listTruckBrand = basePath +"/dd/app/rest/listTruckBrand";
    public static String listTruckLength =basePath+"/dd/app/rest/listTruckLength";
    public static String listTruckType = basePath+"/dd/app/rest/listTruckType";
    public static String DriverTruckVerify = basePath+"/dd/app/rest/DriverTruckVerify";
    public static String orderDetail = basePath+"/dd/app/rest/detail";
    public static String orderBelongDriver = basePath+"/dd/app/rest/orderBelongDriver";
    public static String qrToString =basePath+"/dd/app/rest/qrToString";
    public static String saveGps = basePath + "/dd/app/rest/saveGps";
    public static String getSign = basePath+"/dd/app/rest/getSign";
    public static String provinceList = basePath+"/dd/app/rest/provinceList";
    public static String plateAscList = basePath+"/dd/app/rest/plateAscList";
    public static String getAppVersion = basePath+"/dd/app/rest/getAppVersion";
    /**
     * Final and outside change, so these pages keep their fixed host and plain http.
     */
    public static final String about =  "http://www.apppages.example:82/about.html";
    public static final String privacypolicy =  "http://www.apppages.example:82/privacypolicy.html";
    public static final String serviceagreement =  "http://www.apppages.example:82/serviceagreement.html";
    public static String getStatus = basePath+"/dd/app/rest/getStatus";

    public static void change(String ip){
        picInfo = "https://"+ip+"/dd/app/rest/picInfo";
        login = "https://"+ip+"/dd/app/rest/loginConfirm";
        register = "https://"+ip+"/dd/app/rest/register";
        createCode = "https://"+ip+"/dd/app/rest/createCode";
        resetPwd = "https://"+ip+"/dd/app/rest/resetPwd";
        orderList= "https://"+ip+"/dd/app/rest/list";
        listTruckBrand = "https://"+ip+"/dd/app/rest/listTruckBrand";
        listTruckLength = "https://"+ip+"/dd/app/rest/listTruckLength";
        listTruckType = "https://"+ip+"/dd/app/rest/listTruckType";
        DriverTruckVerify = "https://"+ip+"/dd/app/rest/DriverTruckVerify";
        orderDetail = "https://"+ip+"/dd/app/rest/detail";
        orderBelongDriver = "https://"+ip+"/dd/app/rest/orderBelongDriver";
        qrToString = "https://"+ip+"/dd/app/rest/qrToString";
        saveGps = "https://"+ip+"/dd/app/rest/saveGps";
        getSign = "https://"+ip+"/dd/app/rest/getSign";
        provinceList = "https://"+ip+"/dd/app/rest/provinceList";
        plateAscList = "https://"+ip+"/dd/app/rest/plateAscList";
        getAppVersion = "https://"+ip+"/dd/app/rest/getAppVersion";
        uploadSign = "https://"+ip+"/dd/app/rest/uploadSign";
        getStatus = "https://"+ip+"/dd/app/rest/getStatus";

    }

}
