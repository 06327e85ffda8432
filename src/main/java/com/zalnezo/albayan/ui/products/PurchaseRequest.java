/*
 * Body of a purchase request: access token, product Id and quantity as text, which toJson
 * serialises with Gson under the capitalised JSON keys.
 */
package com.zalnezo.albayan.ui.products;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class PurchaseRequest {
    @SerializedName("AccessToken")
    public String accessToken;
    @SerializedName("ProductId")
    public int productId;
    @SerializedName("Quantity")
    public String quantity;

    public String toJson() {
        return new Gson().toJson(this);
    }
}
