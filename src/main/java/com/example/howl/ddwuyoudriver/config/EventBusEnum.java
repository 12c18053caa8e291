package com.example.howl.ddwuyoudriver.config;

/**
 * DoingFragment reacts only to SHDFCTZ and SHDQSTZ, and both trigger autoRefresh.
 */
public enum EventBusEnum {

    FINISHREGISTER, //  完成注册
    FINISHALL,  //  全部完成注册，包括认证车辆
    FINISHCOMFIRM,  //  用户确认临时存储的车辆消息，完成注册

    Refresh,    //  刷新现有页面的信息
    UDPATA,     //  车辆到达终点的时候 更新所有的数据 以及 现实种类型的订单数量

    ZDCGTZ,//指定已绑定
    SHDFCTZ,//到达目的地查看
    SHDQSTZ,//确认收货
    CLBDTZ,//车辆已绑定。
    CLJBTZ,//长期指定车辆已绑定，请均衡调度
}
