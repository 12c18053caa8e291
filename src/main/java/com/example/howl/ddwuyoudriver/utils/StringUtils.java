/*
 * Checks user input (mainland phone number, password length, plate number) by regex or length and
 * joins string lists. Every method dereferences its argument, so a null argument throws
 * NullPointerException.
 */
package com.example.howl.ddwuyoudriver.utils;

import android.text.TextUtils;

import java.util.List;

public class StringUtils {

    //大陆手机号：1 开头，第二位 3-9，共 11 位
    public static boolean isPhone(String phone) {
        return phone.matches("1[3-9]\\d{9}");
    }

    //密码 6-12 位
    public static boolean isPassword(String password) {
        return password.length() >= 6 && password.length() <= 12;
    }

    //车牌号：省份简称 + 字母 + 5 位（普通）或 6 位（新能源）字母数字，不含 I、O
    public static boolean isCarnumberNO(String carNumber) {
        // String.matches must fit the whole string, so a valid plate is 7 or 8 characters long in
        // total, for example one character, one letter and then five letters or digits.
        return carNumber.matches("[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼][A-Z][A-HJ-NP-Z0-9]{5,6}");
    }

    //用逗号连接
    public static String listToString(List<String> list) {
        return TextUtils.join(",", list);
    }
}
