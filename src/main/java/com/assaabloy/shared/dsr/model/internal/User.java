/*
 * Holds a user's id, an optional cardholder id and a mutable list of credentials. getCredentials
 * returns the list itself, so credentials are added through it.
 */
package com.assaabloy.shared.dsr.model.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * A user with credentials, optionally linked to a cardholder.
 */
public class User extends PersistenceBase {

    private String cardholderId;
    private List<Credential> credentials = new ArrayList<Credential>();

    protected User() {
    }

    public User(String id) {
        super(id);
    }

    public String getCardholderId() {
        return cardholderId;
    }

    public void setCardholderId(String cardholderId) {
        this.cardholderId = cardholderId;
    }

    public List<Credential> getCredentials() {
        return credentials;
    }
}
