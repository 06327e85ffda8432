// Stand-in for the Payfort FORT SDK's com.payfort.sdk.android.dependancies.base.FortInterfaces.
// The FORT SDK is billing: no registry serves it here and no payment may be made by a stand-in.
package com.payfort.sdk.android.dependancies.base;

import java.util.Map;

/**
 * The FORT SDK's callback interfaces.
 */
public interface FortInterfaces {

    /**
     * Told how a payment ended, with the request's and the gateway's parameters.
     */
    interface OnTnxProcessed {
        void onCancel(Map<String, String> requestParamsMap, Map<String, String> responseMap);

        void onSuccess(Map<String, String> requestParamsMap, Map<String, String> responseMap);

        void onFailure(Map<String, String> requestParamsMap, Map<String, String> responseMap);
    }
}
