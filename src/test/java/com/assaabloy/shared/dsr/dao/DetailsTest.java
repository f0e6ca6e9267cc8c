/*
 * Checks the per-access-point id maps of ScheduleDetails and UserDetails. Ids added under an
 * access point come back as a set for it, and an access point with nothing added gives an empty
 * set rather than null. A null access point or a null user id is refused with
 * IllegalArgumentException.
 */
package com.assaabloy.shared.dsr.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

public class DetailsTest {

    @Test
    public void scheduleDetailsGatherIdsPerAccessPoint() {
        ScheduleDetails details = new ScheduleDetails("s1");
        details.addAuthorization("ap1", "a1");
        details.addAuthorization("ap1", "a2");
        details.addAccessPointMode("ap1", "m1");
        details.addAccessPointMode("ap2", "m2");

        // Both authorizations added under ap1 come back, and the modes added for ap1 and ap2 stay
        // apart.
        assertEquals(new HashSet<String>(Arrays.asList("a1", "a2")), details.getScheduleAuthorizations("ap1"));
        assertEquals(Collections.singleton("m2"), details.getScheduleAccessPointModes("ap2"));
        // ap2 has a mode but no authorization, so its authorization set is empty.
        assertTrue(details.getScheduleAuthorizations("ap2").isEmpty());
        assertTrue(details.getScheduleAccessPointModes("ap3").isEmpty());
    }

    @Test
    public void userDetailsGatherAuthorizationsPerAccessPoint() {
        UserDetails details = new UserDetails("u1");
        details.addAuthorization("ap1", "a1");
        details.addAuthorization("ap2", "a2");

        assertEquals(Collections.singleton("a1"), details.getUserAuthorizations("ap1"));
        assertTrue(details.getUserAuthorizations("ap3").isEmpty());
    }

    @Test(expected = IllegalArgumentException.class)
    public void scheduleDetailsRefuseANullAccessPoint() {
        new ScheduleDetails("s1").addAuthorization(null, "a1");
    }

    @Test(expected = IllegalArgumentException.class)
    public void userDetailsRefuseANullUser() {
        new UserDetails(null);
    }
}
