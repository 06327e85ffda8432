/*
 * Single-method contract a host implements so fragments can ask it to display another
 * BaseFragment; what position and requestCode mean is left to the implementer.
 */
package com.zalnezo.albayan.common;

import android.support.annotation.Nullable;

import com.zalnezo.albayan.ui.base.BaseFragment;

public interface FragmentInteractionListener {
    /**
     * Shows the fragment in the host's container as the transaction type says. The title, which
     * tags the fragment, may be null.
     */
    void showFragment(BaseFragment baseFragment, @Nullable String title, int position, int requestCode, BaseFragment.FragmentTransactionType fragTransaction);
}
