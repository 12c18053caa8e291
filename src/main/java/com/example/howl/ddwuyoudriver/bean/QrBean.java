/*
 * Mutable holder for an order serial, driver phone and truck plate, each typed as Object, plus the
 * QR content string.
 */
package com.example.howl.ddwuyoudriver.bean;

public class QrBean {

    /**
     * Object-typed fields accept any value, so readers must cast or call toString before using
     * them as text.
     */
    private Object orderSno;
    private Object driverTel;
    private Object truckPlate;
    private String qrString;

    public Object getOrderSno() {
        return orderSno;
    }

    public void setOrderSno(Object orderSno) {
        this.orderSno = orderSno;
    }

    public Object getDriverTel() {
        return driverTel;
    }

    public void setDriverTel(Object driverTel) {
        this.driverTel = driverTel;
    }

    public Object getTruckPlate() {
        return truckPlate;
    }

    public void setTruckPlate(Object truckPlate) {
        this.truckPlate = truckPlate;
    }

    public String getQrString() {
        return qrString;
    }

    public void setQrString(String qrString) {
        this.qrString = qrString;
    }
}
