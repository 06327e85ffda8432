/*
 * Button whose text is drawn in the VAGRoundedStd-Thin font from the app's assets and colored
 * white. Every constructor calls applyFont after super, so the white color replaces any textColor
 * given in XML.
 */
package com.zalnezo.albayan.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class VAGRoundedStdThinButton extends Button {
    public VAGRoundedStdThinButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    public VAGRoundedStdThinButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public VAGRoundedStdThinButton(Context context) {
        super(context);
        applyFont();
    }

    private void applyFont() {
        // The font is loaded again for each button built.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/VAGRoundedStd-Thin.otf");
        setTypeface(tf);
        setTextColor(Color.WHITE);
    }


}
