/*
 * One method supplying the string used as a request tag for its owner.
 */
package com.zalnezo.albayan.api;

/**
 * Owner of requests: its screen name is the tag ApiManager puts on its requests, so they can be
 * cancelled together and their replies dropped once the owner is gone.
 */
public interface RequestOwner {
    String getScreenName();
}
