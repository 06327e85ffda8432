package com.zalnezo.albayan.common;

import android.support.annotation.Nullable;

import com.zalnezo.albayan.ui.base.BaseFragment;

public interface SelectionCallback {
    /**
     * title may be null, so implementations must cope with a selection that has none.
     */
    void onSelectionMade(BaseFragment baseFragment, @Nullable String title, int position, int requestCode, BaseFragment.FragmentTransaction2 fragTransaction);
}
