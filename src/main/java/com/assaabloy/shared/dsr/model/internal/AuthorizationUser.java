/*
 * Pairs a user id with a use count and compares instances by both values, so one instance stands
 * for one exact pair inside hash-based sets.
 */
package com.assaabloy.shared.dsr.model.internal;

/**
 * A user of an authorization with the uses left to it.
 */
public class AuthorizationUser {

    private String userId;
    private int useCount;

    protected AuthorizationUser() {
    }

    public AuthorizationUser(String userId, int useCount) {
        this.userId = userId;
        this.useCount = useCount;
    }

    public String getUserId() {
        return userId;
    }

    public int getUseCount() {
        return useCount;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }

    /**
     * Calling setUseCount on an instance already in a HashSet changes its hash, so the set may
     * then fail to find it. userId must not be null, or equals and hashCode throw.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AuthorizationUser)) {
            return false;
        }
        AuthorizationUser other = (AuthorizationUser) obj;
        return userId.equals(other.userId) && useCount == other.useCount;
    }

    @Override
    public int hashCode() {
        return userId.hashCode() * 31 + useCount;
    }
}
