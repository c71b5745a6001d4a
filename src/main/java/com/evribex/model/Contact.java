package com.evribex.model;

import java.io.Serializable;

/**
 * A recipient for the submission e-mail: a name and an address, and the id of the device contact
 * it was read from (0 when typed in). Two contacts are the same recipient when their addresses
 * are equal.
 */
public class Contact implements Serializable {

    private final String name;
    private final String email;
    public long contactID = 0;

    public Contact(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public Contact(String name, String email, long contactId) {
        this(name, email);
        this.contactID = contactId;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Contact)) {
            return false;
        }
        String otherEmail = ((Contact) o).email;
        return email == null ? otherEmail == null : email.equals(otherEmail);
    }

    @Override
    public int hashCode() {
        return email == null ? 0 : email.hashCode();
    }
}
