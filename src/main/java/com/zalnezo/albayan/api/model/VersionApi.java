/*
 * JSON shapes for a version check: VersionCheckRequest sends appVersion and osType, and
 * VersionCheckResponse reads back a nested VersionControl with an int status and a message.
 */
package com.zalnezo.albayan.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class VersionApi {

    public static class VersionCheckResponse {

        /**
         * Created up front, so getVersionControl returns an object even when the reply has no
         * VersionControl key; only a JSON null there yields null.
         */
        @SerializedName(value = "VersionControl")
        private VersionControl versionControl = new VersionControl();

        public VersionControl getVersionControl() {
            return versionControl;
        }

        public static class VersionControl {

            /**
             * An int, so a missing Status reads as 0, the same as a sent 0.
             */
            @SerializedName(value = "Status")
            private int status;

            @SerializedName(value = "Message")
            private String message;

            public String getMessage() {
                return message;
            }

            public int getStatus() {
                return status;
            }
        }

    }

    /*
    Request
     */

    public static class VersionCheckRequest {

        /**
         * These keys are lower camel case, unlike the capitalized keys of the other requests; the
         * exact spelling is what gets sent.
         */
        @SerializedName(value = "appVersion")
        private String appVersion;

        @SerializedName(value = "osType")
        private String osType;

        public VersionCheckRequest() {

        }

        /**
         * Either field left null is omitted, so an unset request serializes to {}.
         */
        public String toJson() {
            return new Gson().toJson(this);
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public void setOsType(String osType) {
            this.osType = osType;
        }
    }

}
