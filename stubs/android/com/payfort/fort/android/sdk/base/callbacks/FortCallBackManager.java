// Stand-in for the Payfort FORT SDK's com.payfort.fort.android.sdk.base.callbacks.FortCallBackManager.
// The FORT SDK is billing: no registry serves it here and no payment may be made by a stand-in.
package com.payfort.fort.android.sdk.base.callbacks;

import android.content.Intent;

/**
 * Takes the payment screen's result from the caller's onActivityResult. The stand-in opens no
 * payment screen (FortSdk answers directly), so there is never a result to take.
 */
public interface FortCallBackManager {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Makes {@link FortCallBackManager}s.
     */
    class Factory {
        public static FortCallBackManager create() {
            return new FortCallBackManager() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                }
            };
        }
    }
}
