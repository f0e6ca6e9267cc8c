/*
 * Collects, for one schedule, the authorization ids and the access point mode ids that apply at
 * each access point. Per-access-point sets are built as entries are added and handed out as
 * read-only views. Null ids are rejected by Spring's Assert with an IllegalArgumentException.
 */
package com.assaabloy.shared.dsr.dao;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.util.Assert;

/**
 * Utility class used for passing on information about a schedule. 
 */
public class ScheduleDetails {

    private String scheduleId;
    
    // Access point id -> set of authorization ids
    private Map<String, Set<String>> scheduleAuths = new HashMap<String, Set<String>>();
    
    // Access point id -> set of access point mode ids
    private Map<String, Set<String>> scheduleAPMs = new HashMap<String, Set<String>>();
    
    public ScheduleDetails(String scheduleId) {
        Assert.notNull(scheduleId);
        this.scheduleId = scheduleId;
    }

    public String getScheduleId() {
        return scheduleId;
    }
    
    /**
     * Creates the set for an access point on first use; adding an id that is already present
     * leaves the set unchanged, so repeated calls are harmless.
     */
    public void addAuthorization(String accessPointId, String authorizationId) {
        Assert.notNull(accessPointId);
        Assert.notNull(authorizationId);
        
        Set<String> authorizationIds = scheduleAuths.get(accessPointId);
        if(null == authorizationIds) {
            authorizationIds = new HashSet<String>();
            scheduleAuths.put(accessPointId, authorizationIds);
        }
        
        authorizationIds.add(authorizationId);
    }

    /**
     * Uses the same lazy-set pattern as addAuthorization but keeps a separate map, so modes and
     * authorizations never mix.
     */
    public void addAccessPointMode(String accessPointId, String accessPointModeId) {
        Assert.notNull(accessPointId);
        Assert.notNull(accessPointModeId);
        
        Set<String> apms = scheduleAPMs.get(accessPointId);
        if(null == apms) {
            apms = new HashSet<String>();
            scheduleAPMs.put(accessPointId, apms);
        }
        
        apms.add(accessPointModeId);
    }
    
    /**
     * An access point with nothing added yields an empty set rather than null. Otherwise the
     * returned view wraps the live set, so later additions show through it.
     */
    public Set<String> getScheduleAuthorizations(String accessPointId) {
        Assert.notNull(accessPointId);
        
        Set<String> auths = scheduleAuths.get(accessPointId);
        if(null == auths) {
            auths = Collections.emptySet();
        }
        
        return Collections.unmodifiableSet(auths);
    }
    
    public Set<String> getScheduleAccessPointModes(String accessPointId) {
        Assert.notNull(accessPointId);
        
        Set<String> apms = scheduleAPMs.get(accessPointId);
        if(null == apms) {
            apms = Collections.emptySet();
        }
        
        return Collections.unmodifiableSet(apms);
    }


}
