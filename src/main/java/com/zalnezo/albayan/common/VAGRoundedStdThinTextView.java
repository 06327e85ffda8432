/*
 * Text view that swaps its typeface for the VAGRoundedStd-Thin font from assets after super runs
 * in each constructor; unlike the button, it leaves text color to XML or code.
 */
package com.zalnezo.albayan.common;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class VAGRoundedStdThinTextView extends TextView {
    public VAGRoundedStdThinTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    public VAGRoundedStdThinTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public VAGRoundedStdThinTextView(Context context) {
        super(context);
        applyFont();
    }

    private void applyFont() {
        // The font is read from assets again for each instance.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/VAGRoundedStd-Thin.otf");
        setTypeface(tf);
    }
}
