/*
 * Plain holder for an order row; the constructor copies its six arguments into the public fields
 * as given, with no checking or conversion.
 */
package com.zennolor.ponyclub.model;

public class Order implements UnProguardAble {
    public String orderId;
    public float totalFee;
    public String user;
    public int protect;
    public String scheduleTime;
    public String time;

    public Order(String orderId, float totalFee, String user, int protect, String scheduleTime, String time) {
        this.orderId = orderId;
        this.totalFee = totalFee;
        this.user = user;
        this.protect = protect;
        this.scheduleTime = scheduleTime;
        this.time = time;
    }
}
