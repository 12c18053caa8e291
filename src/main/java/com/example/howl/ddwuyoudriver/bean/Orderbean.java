/*
 * Holds the parsed result of an order-list request: a code and message, the page count, and the
 * orders of this page. Each order carries its two parties, four time stamps, truck requirements
 * and goods lines.
 */
package com.example.howl.ddwuyoudriver.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of delivery orders.
 */
public class Orderbean {
    private int code;
    private String message;
    /**
     * Page count as reported with this reply.
     */
    private int objectotalPage;
    private List<DataListBean> dataList;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getObjectotalPage() {
        return objectotalPage;
    }

    public List<DataListBean> getDataList() {
        return dataList;
    }

    /**
     * Serializable, like Materiel, so a whole order together with its goods list can be put into
     * an Intent or Bundle extra.
     */
    public static class DataListBean implements Serializable {
        private String deliverSno;
        private String senderCompany;
        private String receiverCompany;
        private String senderMobile;
        private String receiverMobile;
        /**
         * wishSenderDate, senderDate, senderQrTime and receiverCompleteTime stay as the strings
         * received; nothing here parses them into dates.
         */
        private String wishSenderDate;
        private String senderDate;
        private String senderQrTime;
        private String receiverCompleteTime;
        private String senderCarType;
        private String senderCarLength;
        private String content;
        /**
         * The goods lines of the order; a Materiel weight stays null until it is known.
         */
        private List<Materiel> materielList;
        //  列表类型 1 待提货 2 运输中 3 已送达，由OrderAdapter设置
        private int type;

        public String getDeliverSno() {
            return deliverSno;
        }

        public String getSenderCompany() {
            return senderCompany;
        }

        public String getReceiverCompany() {
            return receiverCompany;
        }

        public String getSenderMobile() {
            return senderMobile;
        }

        public String getReceiverMobile() {
            return receiverMobile;
        }

        public String getWishSenderDate() {
            return wishSenderDate;
        }

        public String getSenderDate() {
            return senderDate;
        }

        public String getSenderQrTime() {
            return senderQrTime;
        }

        public String getReceiverCompleteTime() {
            return receiverCompleteTime;
        }

        public String getSenderCarType() {
            return senderCarType;
        }

        public String getSenderCarLength() {
            return senderCarLength;
        }

        public String getContent() {
            return content;
        }

        public List<Materiel> getMaterielList() {
            return materielList;
        }

        public int getType() {
            return type;
        }

        /**
         * The only setter in this class; every other value is fixed once the object is filled.
         */
        public void setType(int type) {
            this.type = type;
        }
    }
}
