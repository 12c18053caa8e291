/*
 * Serialises a string map to a JSON object with a fresh Gson.
 */
package com.example.howl.ddwuyoudriver.utils;

import com.google.gson.Gson;

import java.util.Map;

public class MapJson {

    //Map 转 JSON 字符串
    public static String maptojson(Map<String, String> map) {
        return new Gson().toJson(map);
    }
}
