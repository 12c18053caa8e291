package com.example.howl.ddwuyoudriver.network;

import com.example.howl.ddwuyoudriver.base.BaseBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class GsonUtils {
    private static final Gson gson = new Gson();

    /**
     * Parses a reply whose data is of type clazz.
     */
    public static <T> BaseBean<T> fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, TypeToken.getParameterized(BaseBean.class, clazz).getType());
    }
}
