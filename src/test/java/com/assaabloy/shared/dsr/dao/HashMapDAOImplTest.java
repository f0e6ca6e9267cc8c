/*
 * Exercises HashMapDAOImpl, which keeps saved objects in memory by id. Lookup returns the saved
 * instance, delete removes it, and unknown ids raise DAO exceptions. Its finders match bean
 * property values, and getByParams needs every entry to match.
 */
package com.assaabloy.shared.dsr.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.assaabloy.shared.dsr.model.internal.Door;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;

public class HashMapDAOImplTest {

    /**
     * JUnit builds a new test instance for each test method, so each test starts with an empty
     * store.
     */
    private final HashMapDAOImpl<Door> dao = new HashMapDAOImpl<Door>();

    private Door door(String id, String serialNumber, String ipAddress) {
        Door door = Door.createDoor(id);
        door.setSerialNumber(serialNumber);
        door.setIpAddress(ipAddress);
        return dao.save(door);
    }

    @Test
    public void keepsObjectsByIdInMemory() {
        Door first = door("d1", "S1", "10.0.0.1");
        Door second = door("d2", "S2", "10.0.0.1");
        assertSame(first, dao.getById("d1"));
        // Compared as sets, since the order of getAllAsList is not pinned down here.
        assertEquals(new HashSet<Door>(Arrays.asList(first, second)), new HashSet<Door>(dao.getAllAsList()));

        dao.delete(first);
        assertEquals(Collections.singletonList(second), dao.getAllAsList());
    }

    @Test(expected = IdNotFoundDAOException.class)
    public void unknownIdIsNotFound() {
        dao.getById("nothing");
    }

    /**
     * This expectation also accepts a subclass such as IdNotFoundDAOException.
     */
    @Test(expected = DAOException.class)
    public void deletingAnUnknownObjectFails() {
        dao.delete(Door.createDoor("nothing"));
    }

    @Test
    public void findsByBeanProperties() {
        Door first = door("d1", "S1", "10.0.0.1");
        Door second = door("d2", "S2", "10.0.0.1");
        door("d3", "S3", null);

        assertEquals(new HashSet<Door>(Arrays.asList(first, second)), new HashSet<Door>(dao.getByEqRestriction("ipAddress", "10.0.0.1")));
        assertSame(second, dao.getUniqueByEqRestriction("serialNumber", "S2"));
        // No match gives null, not an exception.
        assertNull(dao.getUniqueByEqRestriction("serialNumber", "S9"));

        Map<String, String> params = new HashMap<String, String>();
        params.put("ipAddress", "10.0.0.1");
        params.put("serialNumber", "S2");
        // Only d2 matches both entries, so the params are combined as AND; the id key is matched
        // like any other property.
        assertEquals(Collections.singletonList(second), dao.getByParams(params));
        assertEquals(Collections.singletonList(second), dao.getByParams(Collections.singletonMap("id", "d2")));
        assertEquals(new HashSet<Door>(Arrays.asList(first, second)), new HashSet<Door>(dao.getByParams(Collections.singletonMap("ipAddress", "10.0.0.1"))));
    }
}
