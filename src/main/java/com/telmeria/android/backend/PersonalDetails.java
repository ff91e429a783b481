package com.telmeria.android.backend;

/**
 * The user's name as entered in a deal form.
 */
public class PersonalDetails {
    public final String firstName;
    public final String lastName;

    public PersonalDetails(String firstName, String lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
    }
}
