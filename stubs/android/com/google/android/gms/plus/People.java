// Stand-in for Google Play services' com.google.android.gms.plus.People (Plus.PeopleApi). The Plus
// API is an on-device host service that no registry serves; this keeps only what the app calls.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

/**
 * The signed-in user's profile.
 */
public interface People {
    Person getCurrentPerson(GoogleApiClient client);
}
