/*
 * Gson shapes for geocoding: AddressRequest sends one "address" string, and GeocodeResponse reads
 * a "results" array in which each entry holds a "formatted_address" and a geometry whose location
 * has "lat" and "lng". Coordinates are reached through getResults, getGeometry and getLocation,
 * then getLat and getLng, and each step may be null when its key is missing.
 */
package com.zalnezo.albayan.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GeocodeModels {

    public static class GeocodeResponse {
        @SerializedName("results")
        private List<GeocodeResult> results;

        public List<GeocodeResult> getResults() {
            return this.results;
        }

        public static class GeocodeResult {
            @SerializedName("formatted_address")
            private String formattedAddress;
            @SerializedName("geometry")
            private Geometry geometry;

            public String getFormattedAddress() {
                return this.formattedAddress;
            }

            public Geometry getGeometry() {
                return this.geometry;
            }
        }

        public static class Geometry {
            @SerializedName("location")
            private Location location;

            public Location getLocation() {
                return this.location;
            }
        }

        public static class Location {
            /**
             * Primitive doubles stay 0.0 when a key is missing, so an absent coordinate reads as
             * 0.0 rather than failing.
             */
            @SerializedName("lat")
            private double lat;
            @SerializedName("lng")
            private double lng;

            public double getLat() {
                return this.lat;
            }

            public double getLng() {
                return this.lng;
            }
        }
    }

    public static class AddressRequest {
        @SerializedName("address")
        private String address;

        /**
         * Produces an object with one "address" key, or an empty object when address is null.
         */
        public String toJson() {
            return new Gson().toJson(this);
        }

        public String getAddress() {
            return this.address;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }
}
