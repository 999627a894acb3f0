/*
 * Immutable account details, a username with first and last names, all set by the constructor and
 * only read through getters afterwards.
 */
package com.lorralix.transcommu.webservice.models;

public class AccountInfo {
    private final String username;
    private final String firstName;
    private final String lastName;

    public AccountInfo(String username, String firstName, String lastName) {
        this.username = username;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public String getUsername() {
        return username;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
