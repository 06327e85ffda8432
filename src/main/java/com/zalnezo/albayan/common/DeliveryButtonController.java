/*
 * Contract for toggling the host's delivery bar and its three buttons, each through its own
 * boolean call.
 */
package com.zalnezo.albayan.common;

/**
 * Shows or hides the host's delivery buttons: the whole bar and each of its three buttons.
 */
public interface DeliveryButtonController {
    void showDeliveryButtons(boolean on);
    void showYourDeliveryButton(boolean on);
    void showAdditionalDeliveryButton(boolean on);
    void showWalletButton(boolean on);
}
