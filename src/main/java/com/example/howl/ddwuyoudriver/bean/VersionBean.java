/*
 * Update information: the latest version code, whether updating is mandatory, a link, and a title
 * and description to show the user.
 */
package com.example.howl.ddwuyoudriver.bean;

public class VersionBean {
    private int appVersionCode;
    private boolean mustUpdate;
    private String appLink;
    private String title;
    private String appDesc;

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public boolean isMustUpdate() {
        return mustUpdate;
    }

    public String getAppLink() {
        return appLink;
    }

    public String getTitle() {
        return title;
    }

    public String getAppDesc() {
        return appDesc;
    }
}
