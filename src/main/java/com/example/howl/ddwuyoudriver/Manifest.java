/*
 * Holds the app's custom JPUSH_MESSAGE permission name as a compile-time constant.
 */
package com.example.howl.ddwuyoudriver;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.example.howl.ddwuyoudriver.permission.JPUSH_MESSAGE";
  }
}
