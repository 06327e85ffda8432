/*
 * Edit field that uses the VAGRoundedStd-Thin asset font in black and, on API 16 and 17, puts the
 * setError icon in place through reflection. setError first lets the base class show the error,
 * then stores the icon and, for a non-null message, passes it to applyErrorIcon.
 */
package com.zalnezo.albayan.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class VAGRoundedStdThinEditText extends EditText {

    public VAGRoundedStdThinEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    public VAGRoundedStdThinEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();

    }

    public VAGRoundedStdThinEditText(Context context) {
        super(context);
        applyFont();
    }

    /**
     * Last icon passed to setError, including null; every call overwrites it.
     */
    private Drawable errorIcon = null;

    @Override
    public void setError(CharSequence error, Drawable icon) {

        super.setError(error, icon);
        errorIcon = icon;

        // A null error clears it in the base class, so no icon work is needed.
        if (error != null) {
            applyErrorIcon(icon);
        }

    }

    // On API 16/17 the error icon is set on the private Editor through reflection
    private void applyErrorIcon(Drawable icon) {

        // A null icon or any other API level skips reflection and keeps what super.setError
        // produced.
        if (icon != null && (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN || Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1)) {

            // Any reflective failure is ignored, which leaves the error as the base class showed
            // it.
            try {
                Field tEditor = Class.forName("android.widget.TextView").getDeclaredField("mEditor");
                tEditor.setAccessible(true);

                Class<?> editor = Class.forName("android.widget.Editor");
                Method privateShowError = editor.getDeclaredMethod("setErrorIcon", Drawable.class);
                privateShowError.setAccessible(true);
                privateShowError.invoke(tEditor.get(this), icon);

            } catch (Exception e) {
            }
        }

    }


    /**
     * Edit mode and runtime take the same path here: the asset font and black text.
     */
    private void applyFont() {
        if (!isInEditMode()) {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/VAGRoundedStd-Thin.otf");
            setTypeface(tf);
            setTextColor(Color.BLACK);
        } else {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/VAGRoundedStd-Thin.otf");
            setTypeface(tf);
            setTextColor(Color.BLACK);
        }
    }
}
