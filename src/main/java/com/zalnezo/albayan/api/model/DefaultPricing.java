/*
 * Gson-mapped reply with a default bottle price and a default deposit amount. Both are boxed
 * Doubles, so a missing key yields null and callers must check before unboxing to a double.
 */
package com.zalnezo.albayan.api.model;

import com.google.gson.annotations.SerializedName;

public class DefaultPricing {

    public static class DefaultPriceInfo {

        @SerializedName(value = "DefaultBottlePrice")
        private Double defaultBottlePrice;

        @SerializedName(value = "DefaultDepositAmount")
        private Double defaultDepositAmount;

        public Double getDefaultBottlePrice() {
            return defaultBottlePrice;
        }

        public Double getDefaultDepositAmount() {
            return defaultDepositAmount;
        }

    }

}
