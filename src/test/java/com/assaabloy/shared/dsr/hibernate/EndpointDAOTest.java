/*
 * Checks the communication and callback endpoint DAOs. The first test saves one endpoint shared by
 * two access points and finds that each access point ends up with its own endpoint, carrying the
 * same parameters, AES flag and key change date. It then updates one access point so that its
 * current parameter moves to previous, and finally deletes every endpoint. The second test looks
 * callback endpoints up by URL.
 */
package com.assaabloy.shared.dsr.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.assaabloy.shared.dsr.DatabaseTestSupport;
import com.assaabloy.shared.dsr.model.callback.CallbackEndpoint;
import com.assaabloy.shared.dsr.model.internal.Door;
import com.assaabloy.shared.dsr.model.internal.endpoint.CommunicationEndpoint;
import com.assaabloy.shared.dsr.model.internal.endpoint.EndpointParam;

import java.util.Date;

import org.junit.Test;

/**
 * Communication and callback endpoints.
 */
public class EndpointDAOTest extends DatabaseTestSupport {

    @Test
    public void keepsOneCommunicationEndpointPerAccessPointAndMovesCurrentToPrevious() {
        DoorDAOImpl doors = dao(new DoorDAOImpl());
        // ap3 is saved but never given an endpoint, which is the null case checked below.
        Door first = doors.save(Door.createDoor("ap1"));
        Door second = doors.save(Door.createDoor("ap2"));
        doors.save(Door.createDoor("ap3"));
        CommunicationEndpointDAOImpl endpoints = new CommunicationEndpointDAOImpl(SESSION_FACTORY);
        CommunicationEndpoint endpoint = new CommunicationEndpoint(first, new EndpointParam("https://one", "k1"), new EndpointParam("https://two", "k2"));
        // second is attached to the same endpoint object, yet after saveOrUpdate the two access
        // points are expected to get endpoints with different ids.
        endpoint.getAccessPoints().add(second);
        endpoint.setAesEnabled(true);
        endpoint.setKeyChangeDate(new Date(1600000000000L));
        endpoints.saveOrUpdate(endpoint);
        flushAndClear();

        CommunicationEndpoint ofFirst = endpoints.getAccessPointEndpoint("ap1");
        CommunicationEndpoint ofSecond = endpoints.getAccessPointEndpoint("ap2");
        assertNotEquals(ofFirst.getId(), ofSecond.getId());
        // The second constructor argument is read back as the current parameter on the endpoint of
        // ap2.
        assertEquals("https://one", ofSecond.getCurrentEndpointParam().getUrl());
        assertTrue(ofSecond.isAesEnabled());
        assertEquals(1600000000000L, ofSecond.getKeyChangeDate().getTime());
        assertNull(endpoints.getAccessPointEndpoint("ap3"));
        flushAndClear();

        Date keyChange = new Date(1700000000000L);
        // A new Door with the id ap1 is enough to find the stored endpoint. The old current
        // parameter becomes previous, and the two new ones become current and next. Afterwards the
        // AES flag reads false and the key change date is replaced.
        endpoints.updateAccessPointEndpoint(Door.createDoor("ap1"), new EndpointParam("https://three", "k3"), new EndpointParam("https://four", "k4"),
            keyChange);
        flushAndClear();
        CommunicationEndpoint updated = endpoints.getAccessPointEndpoint("ap1");
        assertEquals("https://one", updated.getPreviousEndpointParam().getUrl());
        assertEquals("https://three", updated.getCurrentEndpointParam().getUrl());
        assertEquals("https://four", updated.getNextEndpointParam().getUrl());
        assertFalse(updated.isAesEnabled());
        assertEquals(keyChange.getTime(), updated.getKeyChangeDate().getTime());
        // The update changes the endpoint of ap1 in place, so there are still two endpoints.
        assertEquals(2, endpoints.getAllAsList().size());

        // No flushAndClear follows, yet the checks right after expect an empty list and a null
        // lookup.
        endpoints.deleteAllCommunicationEndpoint();
        assertTrue(endpoints.getAllAsList().isEmpty());
        assertNull(endpoints.getAccessPointEndpoint("ap2"));
    }

    @Test
    public void findsCallbackEndpointByUrl() {
        CallbackEndpointDAOImpl callbacks = dao(new CallbackEndpointDAOImpl());
        callbacks.save(new CallbackEndpoint("https://a/events"));
        callbacks.save(new CallbackEndpoint("https://b/events"));
        flushAndClear();

        // The lookup matches the whole URL; a URL that was never saved gives null.
        assertEquals("https://b/events", callbacks.getEndpointFromURL("https://b/events").getUrl());
        assertNull(callbacks.getEndpointFromURL("https://c/events"));
    }
}
