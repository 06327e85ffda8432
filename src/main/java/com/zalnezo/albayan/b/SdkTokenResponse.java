/*
 * Gson target for a reply's SdkToken and Status JSON fields, both kept as strings.
 */
package com.zalnezo.albayan.b;

import com.google.gson.annotations.SerializedName;

public class SdkTokenResponse {
    @SerializedName("SdkToken")
    public String sdkToken;

    @SerializedName("Status")
    public String status;
}
