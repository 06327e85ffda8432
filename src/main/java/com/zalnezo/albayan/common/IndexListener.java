package com.zalnezo.albayan.common;

/**
 * Both callbacks pass the resulting index, not the previous one.
 */
public interface IndexListener {
    void onIndexChanged(int newIndex);
    void onIndexReset(int newIndex);
}
