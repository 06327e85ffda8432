/*
 * Gson targets for a locality list, each Locality holding a name and a second name under
 * "Locality_Ar".
 */
package com.zalnezo.albayan.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LocalityModels {

    public static class Locality {
        @SerializedName("Locality")
        private String locality;
        @SerializedName("Locality_Ar")
        private String localityAr;

        public String getLocality() {
            return this.locality;
        }

        public String getLocalityAr() {
            return this.localityAr;
        }
    }

    public static class LocalityList {
        private List<Locality> localities = new ArrayList<>(1);

        public List<Locality> getLocalities() {
            return this.localities;
        }
    }
}
