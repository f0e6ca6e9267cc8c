/*
 * Holds the authorization ids granted to one user, grouped per access point. Ids go in through
 * addAuthorization and come out as read-only sets, with nulls rejected by Spring's Assert.
 */
package com.assaabloy.shared.dsr.dao;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.util.Assert;

/**
 * Utility class used for passing on information about a user. 
 */
public class UserDetails {

    private String userId;
    
    // Access point id -> set of authorization ids
    private Map<String, Set<String>> userAuths = new HashMap<String, Set<String>>();
    
    public UserDetails(String userId) {
        Assert.notNull(userId);
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
    
    /**
     * Lazily creates the set for an access point; duplicate ids collapse in the HashSet.
     */
    public void addAuthorization(String accessPointId, String authorizationId) {
        Assert.notNull(accessPointId);
        Assert.notNull(authorizationId);
        
        Set<String> authorizationIds = userAuths.get(accessPointId);
        if(null == authorizationIds) {
            authorizationIds = new HashSet<String>();
            userAuths.put(accessPointId, authorizationIds);
        }
        
        authorizationIds.add(authorizationId);
    }

    /**
     * Never returns null: an unknown access point gives an empty set, and a known one gives a
     * read-only view over the live set.
     */
    public Set<String> getUserAuthorizations(String accessPointId) {
        Assert.notNull(accessPointId);
        
        Set<String> auths = userAuths.get(accessPointId);
        if(null == auths) {
            auths = Collections.emptySet();
        }
        
        return Collections.unmodifiableSet(auths);
    }
}
