package com.telmeria.android.backend;

/**
 * The user's postal address as entered in a deal form.
 */
public class PostalAddress {
    public final String street;
    public final String city;
    public final String state;
    public final String postcode;

    public PostalAddress(String street, String city, String state, String postcode) {
        this.street = street;
        this.city = city;
        this.state = state;
        this.postcode = postcode;
    }
}
