package com.example.howl.ddwuyoudriver.bean;

import java.util.List;

/**
 * Truck brands, types and lengths, provinces and plate letters: a key, a label and whether the
 * item is chosen in a picker.
 */
public class CarInfBean {
    private int code;
    private String message;
    private List<DataListBean> dataList;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<DataListBean> getDataList() {
        return dataList;
    }

    public static class DataListBean {
        private String key;
        private String label;
        private boolean check;

        public String getKey() {
            return key;
        }

        public String getLabel() {
            return label;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }
    }
}
