/*
 * Plain data holder for a club event, filled field by field.
 */
package com.zennolor.ponyclub.model;

/**
 * A club event.
 */
public class Activity implements UnProguardAble {
    /**
     * Text of the event.
     */
    public String content;
    public String coverImage;
    public String url;
}
