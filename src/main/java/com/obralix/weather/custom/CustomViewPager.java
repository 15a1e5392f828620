/*
 * A ViewPager whose swiping can be switched off at runtime, and which swallows exceptions from
 * touch handling and page changes instead of letting them propagate. Both touch overrides apply
 * the same gate, so a disabled or empty pager neither intercepts nor consumes touches.
 */
package com.obralix.weather.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.utility.DebugLog;

/**
 * ViewPager with enable/disable paging functionality
 */
public class CustomViewPager extends ViewPager {

    /**
     * Read by both touch overrides; it starts true, so paging works until setPagingEnabled(false)
     * is called.
     */
    private boolean pagingEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            // Touches reach the ViewPager only when paging is on, there is at least one child
            // view, and either no adapter is set or the adapter has pages; an exception from the
            // superclass falls through to false.
            if (pagingEnabled && this.getChildCount() != 0 && (getAdapter() == null || getAdapter().getCount() != 0)) {
                return super.onInterceptTouchEvent(event);
            }
        } catch (Exception ignore) {

        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (pagingEnabled && this.getChildCount() != 0 && (getAdapter() == null || getAdapter().getCount() != 0)) {
                return super.onTouchEvent(event);
            }
        } catch (Exception ignore) {

        }

        return false;
    }

    @Override
    public void setCurrentItem(int item) {
        try {
            // A failing page change is logged and not rethrown to the caller.
            super.setCurrentItem(item);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        try {
            super.setCurrentItem(item, smoothScroll);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }


    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }
}
