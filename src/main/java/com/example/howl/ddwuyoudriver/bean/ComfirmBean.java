/*
 * Serializable value object carrying a driver's identity, document picture fields and truck
 * details, plus a flag for whether it came from registration. Instances are made through the
 * nested builder. Each builder method stores one string and returns the builder, and build passes
 * the builder to the constructor, which copies eleven fields. The registration flag is not part of
 * the builder, so it starts false and changes only through setIsGister. Every field also has a
 * public setter, so a built bean stays mutable.
 */
package com.example.howl.ddwuyoudriver.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape, and
 * adding or changing members changes it and makes older serialized forms unreadable.
 */
public class ComfirmBean implements Serializable {

    private String driverId;
    private String driverName;
    private String idCard;
    private String idCardPic;
    private String driverLicPic;
    private String truckPlate;
    private String plateType;
    private String truckBrand;
    private String truckType;
    private String truckLoad;
    private String truckLength;
    /**
     * Set only by setIsGister; the builder constructor leaves it at its default false.
     */
    private boolean isGister; //  是否是从注册界面过来的 true为注册过来的




    /**
     * Copies the builder's values as they stand, with null for any field never set; later calls on
     * the same builder do not change this bean, and one builder can build several beans with equal
     * values.
     */
    public ComfirmBean(builder builder) {
        driverId = builder.driverId;
        driverName = builder.driverName;
        idCard = builder.idCard;
        idCardPic = builder.idCardPic;
        driverLicPic = builder.driverLicPic;
        truckPlate = builder.truckPlate;
        plateType = builder.plateType;
        truckBrand = builder.truckBrand;
        truckType = builder.truckType;
        truckLoad = builder.truckLoad;
        truckLength = builder.truckLength;
    }

    public boolean getIsGister() {
        return isGister;
    }

    public void setIsGister(boolean isGister) {
        this.isGister = isGister;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getIdCardPic() {
        return idCardPic;
    }

    public void setIdCardPic(String idCardPic) {
        this.idCardPic = idCardPic;
    }

    public String getDriverLicPic() {
        return driverLicPic;
    }

    public void setDriverLicPic(String driverLicPic) {
        this.driverLicPic = driverLicPic;
    }

    public String getTruckPlate() {
        return truckPlate;
    }

    public void setTruckPlate(String truckPlate) {
        this.truckPlate = truckPlate;
    }

    public String getPlateType() {
        return plateType;
    }

    public void setPlateType(String plateType) {
        this.plateType = plateType;
    }

    public String getTruckBrand() {
        return truckBrand;
    }

    public void setTruckBrand(String truckBrand) {
        this.truckBrand = truckBrand;
    }

    public String getTruckType() {
        return truckType;
    }

    public void setTruckType(String truckType) {
        this.truckType = truckType;
    }

    public String getTruckLoad() {
        return truckLoad;
    }

    public void setTruckLoad(String truckLoad) {
        this.truckLoad = truckLoad;
    }

    public String getTruckLength() {
        return truckLength;
    }

    public void setTruckLength(String truckLength) {
        this.truckLength = truckLength;
    }

    /**
     * Fluent builder with no required fields and no validation; nothing checks that the ID number
     * or plate is present before build.
     */
    public static class builder {

        private String driverId;
        private String driverName;
        private String idCard;
        private String idCardPic;
        private String driverLicPic;
        private String truckPlate;
        private String plateType;
        private String truckBrand;
        private String truckType;
        private String truckLoad;
        private String truckLength;

        /**
         * For example, new builder().driverId("7").truckPlate("P1").build() gives a bean with
         * those two fields set, the other nine null and the flag false.
         */
        public builder driverId(String driverId) {
            this.driverId = driverId;
            return this;
        }

        public builder driverName(String driverName) {
            this.driverName = driverName;
            return this;
        }

        public builder idCard(String idCard) {
            this.idCard = idCard;
            return this;
        }

        public builder idCardPic(String idCardPic) {
            this.idCardPic = idCardPic;
            return this;
        }

        public builder driverLicPic(String driverLicPic) {
            this.driverLicPic = driverLicPic;
            return this;
        }

        public builder truckPlate(String truckPlate) {
            this.truckPlate = truckPlate;
            return this;
        }

        public builder plateType(String plateType) {
            this.plateType = plateType;
            return this;
        }

        public builder truckBrand(String truckBrand) {
            this.truckBrand = truckBrand;
            return this;
        }

        public builder truckType(String truckType) {
            this.truckType = truckType;
            return this;
        }

        public builder truckLoad(String truckLoad) {
            this.truckLoad = truckLoad;
            return this;
        }

        public builder truckLength(String truckLength) {
            this.truckLength = truckLength;
            return this;
        }

        /**
         * Each call creates a new bean, so beans built from one builder share no state beyond the
         * immutable strings.
         */
        public ComfirmBean build() {
            return new ComfirmBean(this);
        }
    }
}
