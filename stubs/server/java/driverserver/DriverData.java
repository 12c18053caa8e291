// The project's stand-in for the real server: server replacement for tests and the start command.
// Plain classes that Gson fills from /driverserver/data.json (and writes back out as replies).
package driverserver;

import java.util.ArrayList;
import java.util.List;

class DriverData {
    List<Driver> drivers = new ArrayList<>();
    List<Item> truckBrands = new ArrayList<>();
    List<Item> truckTypes = new ArrayList<>();
    List<Item> truckLengths = new ArrayList<>();
    List<Province> provinces = new ArrayList<>();
    List<Order> orders = new ArrayList<>();
    List<AppVersion> appVersions = new ArrayList<>();

    /** A driver account; the truck is null until the driver submits one. */
    static class Driver {
        String mobile, password, idCardPic, driverLicPic;
        String driverName = "", idCard = "", userSign = "";
        int status = 1;
        Truck truck;
    }

    /** Labels are filled in from the ids when the data file is loaded or a truck is submitted. */
    static class Truck {
        String truckPlate, truckBrand, truckType, truckLength;
        double truckLoad;
        int truckBrandId, truckTypeId, truckLengthId;
    }

    /** One choice of a pick list (brand, type, length). */
    static class Item {
        int key;
        String label;
        boolean check;
    }

    static class Province {
        String key, name, label;
        List<String> letters = new ArrayList<>();
    }

    static class Materiel {
        String name, unitName;
        Double sendWeight, receiveWeight;
    }

    /** A delivery order; qrString is the pickup code printed at the sender and is never sent to the app. */
    static class Order {
        String deliverSno, senderCompany, receiverCompany, senderMobile, receiverMobile;
        String wishSenderDate, senderDate, senderQrTime, receiverCompleteTime;
        String senderCarType, senderCarLength, content;
        List<Materiel> materielList = new ArrayList<>();
        int status;
        String senderDriverMobile, truckPlate, qrString;
    }

    static class AppVersion {
        String appType, appVersionName, title, appDesc, fileName;
        int appVersionCode, fileSize;
        boolean mustUpdate;
    }
}
