/*
 * Callback with three outcomes: phone1, phone2 or cancel.
 */
package com.example.howl.ddwuyoudriver.callback;

public interface PhoneCallBack {
    void phone1();

    void phone2();

    void cancel();
}
