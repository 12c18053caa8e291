/*
 * Callback that hands one CarInfBean.DataListBean to its implementer.
 */
package com.example.howl.ddwuyoudriver.callback;

import com.example.howl.ddwuyoudriver.bean.CarInfBean;

public interface ComCallBack {
    void callBack(CarInfBean.DataListBean data);
}
