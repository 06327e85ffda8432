/*
 * A bare View subclass that layouts can inflate; it adds no drawing, measuring or touch handling.
 */
package com.zalnezo.albayan.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal picker of the dispenser screen. The screen only inflates it and keeps it hidden with
 * its container, so it has no picking behaviour of its own.
 */
public class HorizontalPicker extends View {

    /**
     * Layout inflation calls this constructor.
     */
    public HorizontalPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
