/*
 * Two Gson-mapped address holders with the same three keys, Name, Address and Address2. Each field
 * starts as an empty string, so a missing key reads back as "" rather than null.
 */
package com.zalnezo.albayan.api.model;

import com.google.gson.annotations.SerializedName;

public class AddressPairs {

    /**
     * Same keys and defaults as AddressSummary, so the same JSON fills either class; the two
     * differ only in type, and one cannot be passed where the other is expected.
     */
    public static class AddressDetails {

        @SerializedName(value = "Name")
        private String name = "";

        @SerializedName(value = "Address")
        private String address = "";

        @SerializedName(value = "Address2")
        private String address2 = "";

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getAddress2() {
            return address2;
        }

        public void setAddress2(String address2) {
            this.address2 = address2;
        }

    }

    /**
     * The setters accept null, which replaces the "" default, so a getter can return null after an
     * explicit set.
     */
    public static class AddressSummary {

        @SerializedName(value = "Name")
        private String name = "";

        @SerializedName(value = "Address")
        private String address = "";

        @SerializedName(value = "Address2")
        private String address2 = "";

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getAddress2() {
            return address2;
        }

        public void setAddress2(String address2) {
            this.address2 = address2;
        }

    }

}
