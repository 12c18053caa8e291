package com.example.howl.ddwuyoudriver.callback;

//取消或确定的回调
public interface COCallBack {
    /**
     * 取消的回调
     */
    void cancel();

    /**
     * 确定的回调
     */
    void ok();
}
