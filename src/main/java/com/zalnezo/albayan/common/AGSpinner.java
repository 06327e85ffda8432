/*
 * Spinner that also reports a re-selection of the current item to its OnItemSelectedListener. Both
 * setSelection overloads record whether the requested position equals the current one before
 * delegating, and in that case they call the listener themselves.
 */
package com.zalnezo.albayan.common;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;

public class AGSpinner extends AppCompatSpinner {
    public AGSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AGSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
    }

    public AGSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode, Resources.Theme popupTheme) {
        super(context, attrs, defStyleAttr, mode, popupTheme);
    }

    public AGSpinner(Context context) {
        super(context);
    }

    public AGSpinner(Context context, int mode) {
        super(context, mode);
    }

    public AGSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        // Compared before super runs, because after a successful change the two positions would
        // match. Example: with item 2 selected, setSelection(2) reaches the listener through the
        // code below, while setSelection(3) is left to the framework.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        // The view and id are read after super, so they describe the item now selected.
        if (sameSelected) {
            // Spinner does not call the OnItemSelectedListener if the same item is selected, so do it manually now
            if (getOnItemSelectedListener() != null)
                getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }

    @Override
    public void setSelection(int position) {
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);
        if (sameSelected) {
            // Spinner does not call the OnItemSelectedListener if the same item is selected, so do it manually now
            if (getOnItemSelectedListener() != null)
                getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
