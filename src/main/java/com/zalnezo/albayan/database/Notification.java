/*
 * Holds one stored notification row as plain fields with getters and setters. DatabaseManager
 * fills it from a localized notification model, keyed by code, and turns it back into that model
 * when listing.
 */
package com.zalnezo.albayan.database;

/**
 * Database model for notifications
 */
public class Notification {

    private Long id;
    /**
     * The notification's id parsed to an integer. addNotification skips the insert when a row with
     * this code already exists, and getNotifications sorts by it descending.
     */
    private Integer code;
    private Integer totalCount;
    private String locKey;
    /**
     * Text form of the model's argument list. A stored "[a, b]" reads back as "a" and " b" with
     * the space kept, and an argument that itself holds a comma splits in two.
     */
    private String locArgs;
    private String lastUpdate;

    /**
     * Default constructor.
     */
    public Notification() {
    }

    /**
     * Full parameter constructor.
     */
    public Notification(Long id, Integer code, Integer totalCount, String locKey, String locArgs,
                        String lastUpdate) {
        this.id = id;
        this.code = code;
        this.totalCount = totalCount;
        this.locKey = locKey;
        this.locArgs = locArgs;
        this.lastUpdate = lastUpdate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    public String getLocKey() {
        return locKey;
    }

    public void setLocKey(String locKey) {
        this.locKey = locKey;
    }

    public String getLocArgs() {
        return locArgs;
    }

    public void setLocArgs(String locArgs) {
        this.locArgs = locArgs;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

}
