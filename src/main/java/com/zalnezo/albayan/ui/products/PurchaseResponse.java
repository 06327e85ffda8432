/*
 * Gson mapping for a purchase reply that holds only its "Status" text.
 */
package com.zalnezo.albayan.ui.products;

import com.google.gson.annotations.SerializedName;

public class PurchaseResponse {
    @SerializedName("Status")
    public String status;
}
