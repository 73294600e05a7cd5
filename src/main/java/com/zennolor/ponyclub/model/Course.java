/*
 * Plain data holder for a course, with its state kept as text.
 */
package com.zennolor.ponyclub.model;

public class Course implements UnProguardAble {
    public String label;
    public int period;
    public String coverImage;
    /**
     * Ended, Started or Waiting.
     */
    public String courseState;
    public String url;
}
