/*
 * Radio button in the VAGRoundedStd-Thin asset font, with its text colored from R.color.light_text
 * through AppUtils. Every constructor applies these after super, so they take the place of a
 * typeface and textColor set in XML.
 */
package com.zalnezo.albayan.common;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.R;

public class VAGRoundedStdThinRadioButton extends RadioButton {
    public VAGRoundedStdThinRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    public VAGRoundedStdThinRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public VAGRoundedStdThinRadioButton(Context context) {
        super(context);
        applyFont();
    }

    private void applyFont() {
        // A missing font asset makes createFromAsset throw during construction.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/VAGRoundedStd-Thin.otf");
        setTypeface(tf);
       setTextColor(AppUtils.getColorById(R.color.light_text));
    }
}
