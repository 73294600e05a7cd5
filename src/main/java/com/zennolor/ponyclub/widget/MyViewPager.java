/*
 * A ViewPager whose touch handling and touch interception swallow any Exception thrown by the base
 * class.
 */
package com.zennolor.ponyclub.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {
    public MyViewPager(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    /**
     * If the base handler throws, false is returned, so the event is reported as not consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        //忽略触摸处理中抛出的异常
        boolean result=false;
        try {
            result = super.onTouchEvent(ev);
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * A thrown exception yields false, so the pager does not intercept and the event goes on to
     * the child.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //忽略触摸拦截中抛出的异常
        boolean result=false;
        try {
            result = super.onInterceptTouchEvent(ev);
        } catch (Exception ex) {
        }
        return result;
    }

}
