/*
 * Session data held by MyApp: the token for authenticated requests plus nested driver and truck
 * records. After parsing, only the driver's status and userSign can be changed, so the in-memory
 * session can follow a verification or signature update without a new login.
 */
package com.example.howl.ddwuyoudriver.bean;

/**
 * The logged-in driver: the token sent as X-Auth-Token, the driver and his truck (null before
 * the truck is verified).
 */
public class UserBean {
    private String token;
    private BizAppDriverBean bizAppDriver;
    private BizAppTruckBean bizAppTruck;

    public String getToken() {
        return token;
    }

    public BizAppDriverBean getBizAppDriver() {
        return bizAppDriver;
    }

    public BizAppTruckBean getBizAppTruck() {
        return bizAppTruck;
    }

    public static class BizAppDriverBean {
        private String mobile;
        private String driverName;
        //  1 未认证 2 已认证 3 认证失败 4 认证中
        private int status;
        //  签名，为空表示未设置
        private String userSign;

        public String getMobile() {
            return mobile;
        }

        public String getDriverName() {
            return driverName;
        }

        public int getStatus() {
            return status;
        }

        /**
         * Changes only this cached copy; the method tells no one else.
         */
        public void setStatus(int status) {
            this.status = status;
        }

        public String getUserSign() {
            return userSign;
        }

        /**
         * Giving a non-empty path marks the signature as set, following the rule noted on the
         * field.
         */
        public void setUserSign(String userSign) {
            this.userSign = userSign;
        }
    }

    public static class BizAppTruckBean {
        private String truckPlate;
        private String truckBrand;
        private String truckType;
        private String truckLength;
        private String truckLoad;
        /**
         * truckBrandId, truckTypeId and truckLengthId are numeric ids alongside the text labels
         * above; as ints they read 0 when never assigned.
         */
        private int truckBrandId;
        private int truckTypeId;
        private int truckLengthId;

        public String getTruckPlate() {
            return truckPlate;
        }

        public String getTruckBrand() {
            return truckBrand;
        }

        public String getTruckType() {
            return truckType;
        }

        public String getTruckLength() {
            return truckLength;
        }

        public String getTruckLoad() {
            return truckLoad;
        }

        public int getTruckBrandId() {
            return truckBrandId;
        }

        public int getTruckTypeId() {
            return truckTypeId;
        }

        public int getTruckLengthId() {
            return truckLengthId;
        }
    }
}
