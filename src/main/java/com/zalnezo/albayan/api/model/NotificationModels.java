/*
 * Gson shapes for a notification feed: NotificationList holds LocalizedNotification entries, each
 * with an id, a total count, a "loc-key" string with its "loc-args" list, and a "LastUpdate"
 * string. The setters let entries also be built or edited locally.
 */
package com.zalnezo.albayan.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class NotificationModels {

    public static class LocalizedNotification {
        @SerializedName("ID")
        public int id;
        /**
         * The count sits on each entry rather than on the list, and reads 0 when the key is
         * absent.
         */
        @SerializedName("TotalCount")
        public int totalCount;
        @SerializedName("loc-args")
        public List<String> locArgs;
        @SerializedName("loc-key")
        public String locKey;
        @SerializedName("LastUpdate")
        public String lastUpdate;

        public String getLastUpdate() {
            return this.lastUpdate;
        }

        public void setLastUpdate(String lastUpdate) {
            this.lastUpdate = lastUpdate;
        }

        public int getId() {
            return this.id;
        }

        public int getTotalCount() {
            return this.totalCount;
        }

        public List<String> getLocArgs() {
            return this.locArgs;
        }

        public String getLocKey() {
            return this.locKey;
        }

        public void setId(int ID) {
            this.id = ID;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        public void setLocArgs(List<String> loc_args) {
            this.locArgs = loc_args;
        }

        public void setLocKey(String loc_key) {
            this.locKey = loc_key;
        }
    }

    public static class NotificationList {
        /**
         * Read from the JSON key "notifications"; stays an empty list when that key is missing.
         */
        private List<LocalizedNotification> notifications = new ArrayList<>(1);

        public List<LocalizedNotification> getNotifications() {
            return this.notifications;
        }
    }
}
