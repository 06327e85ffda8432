/*
 * Holds a device ID and language and writes them as JSON under the keys DeviceID and language; a
 * default Gson, as used here, leaves out any field that is null.
 */
package com.zalnezo.albayan.b;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class DeviceInfo {
    @SerializedName("DeviceID")
    public String deviceId;

    @SerializedName("language")
    public String language;


    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
