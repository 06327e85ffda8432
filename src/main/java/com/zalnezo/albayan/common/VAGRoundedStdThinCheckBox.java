/*
 * Check box using the VAGRoundedStd-Thin asset font, with the app's check_box drawable as its box.
 * applyFont runs after super in every constructor, so both replace a typeface or button drawable
 * set in XML.
 */
package com.zalnezo.albayan.common;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.R;

public class VAGRoundedStdThinCheckBox extends CheckBox {
    public VAGRoundedStdThinCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    public VAGRoundedStdThinCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public VAGRoundedStdThinCheckBox(Context context) {
        super(context);
        applyFont();
    }

    private void applyFont() {
        // Each instance reads the font asset again, and a missing file makes createFromAsset
        // throw.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/VAGRoundedStd-Thin.otf");
        setTypeface(tf);
        setButtonDrawable(AppUtils.getDrawableById(R.drawable.check_box));
    }
}
