// Stand-in for the Payfort FORT SDK's com.payfort.sdk.android.dependancies.models.FortRequest.
// The FORT SDK is billing: no registry serves it here and no payment may be made by a stand-in.
package com.payfort.sdk.android.dependancies.models;

import java.util.Map;

/**
 * A payment request: the parameters sent to the FORT gateway.
 */
public class FortRequest {
    private Map<String, String> requestMap;
    /**
     * This flag is kept but never read here. In the FORT SDK it chooses whether the SDK shows its
     * own result page after the payment.
     */
    private boolean showResponsePage;

    public void setShowResponsePage(boolean showResponsePage) {
        this.showResponsePage = showResponsePage;
    }

    public void setRequestMap(Map<String, String> requestMap) {
        this.requestMap = requestMap;
    }

    public Map<String, String> getRequestMap() {
        return requestMap;
    }
}
