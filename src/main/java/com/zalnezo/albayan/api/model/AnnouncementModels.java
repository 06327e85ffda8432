/*
 * Gson-bound shapes for announcements: each Announcement reads the "Description" and "Title" keys,
 * and AnnouncementList holds them.
 */
package com.zalnezo.albayan.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementModels {

    public static class Announcement {
        @SerializedName("Description")
        private String description;
        @SerializedName("Title")
        private String title;

        public String getDescription() {
            return this.description;
        }

        public String getTitle() {
            return this.title;
        }
    }

    public static class AnnouncementList {
        private List<Announcement> announcements = new ArrayList<>(1);

        public List<Announcement> getAnnouncements() {
            return this.announcements;
        }
    }
}
