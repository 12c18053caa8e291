package com.example.howl.ddwuyoudriver.bean;

import java.io.Serializable;

/**
 * One kind of goods of an order. A weight is null until it is known.
 */
public class Materiel implements Serializable {
    private String name;
    private String unitName;
    private String sendWeight;
    private String receiveWeight;

    public String getName() {
        return name;
    }

    public String getUnitName() {
        return unitName;
    }

    public String getSendWeight() {
        return sendWeight;
    }

    public String getReceiveWeight() {
        return receiveWeight;
    }
}
