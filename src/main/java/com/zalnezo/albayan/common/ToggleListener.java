package com.zalnezo.albayan.common;

/**
 * Four independent toggle callbacks, each passed the new on state.
 */
public interface ToggleListener {
    void onPrimaryToggled(boolean on);
    void onSecondaryToggled(boolean on);
    void onTertiaryToggled(boolean on);
    void onQuaternaryToggled(boolean on);
}
