/*
 * Gson targets for a city list, each City carrying a name, a second name under "City_Ar" and a
 * numeric "ID".
 */
package com.zalnezo.albayan.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CityModels {

    public static class City {
        @SerializedName("City")
        private String city;
        @SerializedName("City_Ar")
        private String cityAr;
        /**
         * A missing "ID" key leaves 0, so 0 cannot be told apart from an absent id.
         */
        @SerializedName("ID")
        private int id;

        public String getCity() {
            return this.city;
        }

        public String getCityAr() {
            return this.cityAr;
        }

        public int getId() {
            return this.id;
        }
    }

    public static class CityList {
        private List<City> cities = new ArrayList<>(1);

        public List<City> getCities() {
            return this.cities;
        }
    }
}
