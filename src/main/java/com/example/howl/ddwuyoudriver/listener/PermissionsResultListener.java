/*
 * Callback pair reporting whether a requested permission was granted or denied.
 */
package com.example.howl.ddwuyoudriver.listener;

public interface PermissionsResultListener {
    void onPermissionGranted();
    void onPermissionDenied();
}
