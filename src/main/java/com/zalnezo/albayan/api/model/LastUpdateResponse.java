/*
 * Gson-mapped holders for LastUpdate strings: a single item and a list of items. The string is
 * kept as sent and is never parsed as a date here.
 */
package com.zalnezo.albayan.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LastUpdateResponse {

    public static class LastUpdateItem {

        @SerializedName(value = "LastUpdate")
        public String lastUpdate;

        public String getLastUpdate() {
            return lastUpdate;
        }

    }

    public static class LastUpdateList {

        /**
         * Unannotated, so default Gson naming maps it to the key lastUpdates; an absent key leaves
         * the empty list.
         */
        private List<LastUpdateItem> lastUpdates = new ArrayList<>(1);

        public List<LastUpdateItem> getLastUpdates() {
            return lastUpdates;
        }

    }

}
