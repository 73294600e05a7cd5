/*
 * Plain holder for one circle entry; the constructor takes imgRes last but stores all four values
 * unchanged.
 */
package com.zennolor.ponyclub.model;

public class Circle implements UnProguardAble {
    public int imgRes;
    public String address;
    public String time;
    public int careNumber;

    public Circle(String address, String time, int careNumber, int imgRes) {
        this.imgRes = imgRes;
        this.address = address;
        this.time = time;
        this.careNumber = careNumber;
    }
}
