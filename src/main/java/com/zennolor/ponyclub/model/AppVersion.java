/*
 * Plain holder of one app version's details, filled field by field.
 */
package com.zennolor.ponyclub.model;

public class AppVersion implements UnProguardAble {
    public int versionCode;
    public String versionLabel;
    public String changeLog;
    public String url;
    public boolean isForce;
}
