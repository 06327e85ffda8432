/*
 * Entity holding only a nullable row id; AliasDao binds it into inserts and writes the assigned
 * row id back.
 */
package com.zalnezo.albayan.database;

/**
 * Database model for aliases
 */
public class Alias {

    private Long id;

    /**
     * Default constructor.
     */
    public Alias() {
    }

    /**
     * Full parameter constructor.
     */
    public Alias(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
