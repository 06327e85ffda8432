// Stand-in for Google Play services' com.google.android.gms.plus.model.people.Person. The Plus API
// is an on-device host service that no registry serves; this keeps only what the app calls.
package com.google.android.gms.plus.model.people;

/**
 * A Google user's id and name.
 */
public interface Person {
    String getId();

    Name getName();

    /**
     * The parts of a user's name.
     */
    interface Name {
        String getGivenName();

        String getFamilyName();
    }
}
