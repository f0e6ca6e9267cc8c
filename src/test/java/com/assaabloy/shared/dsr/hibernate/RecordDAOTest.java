/*
 * Checks three DAOs built with dao() from DatabaseTestSupport. The first test finds openings whose
 * status is not SYNCH. The second removes log serial numbers for one access point or for all of
 * them. The third finds cardholders, including the one a user refers to by cardholder id.
 */
package com.assaabloy.shared.dsr.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.assaabloy.shared.dsr.DatabaseTestSupport;
import com.assaabloy.shared.dsr.model.internal.Cardholder;
import com.assaabloy.shared.dsr.model.internal.LogSerialNumber;
import com.assaabloy.shared.dsr.model.internal.Opening;
import com.assaabloy.shared.dsr.model.internal.User;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Openings, log serial numbers and cardholders.
 */
public class RecordDAOTest extends DatabaseTestSupport {

    @Test
    public void findsOpeningsOutOfSynch() {
        OpeningDAOImpl openings = dao(new OpeningDAOImpl());
        openings.save(new Opening("o1", "SYNCH"));
        openings.save(new Opening("o2", "PENDING"));
        openings.save(new Opening("o3", "FAILED"));
        flushAndClear();

        List<Opening> outOfSynch = openings.getAllOutOfSynchOpenings();
        assertEquals(2, outOfSynch.size());
        // Both PENDING and FAILED count as out of synch, so o2 and o3 qualify; their order is not
        // fixed, so only the first element's membership is checked.
        assertTrue(outOfSynch.get(0).getId().matches("o2|o3"));
    }

    @Test
    public void removesLogSerialNumbersOfOneAccessPointOrAll() {
        LogSerialNumberDAOImpl serialNumbers = dao(new LogSerialNumberDAOImpl());
        serialNumbers.save(new LogSerialNumber("ap1", 1));
        serialNumbers.save(new LogSerialNumber("ap1", 2));
        serialNumbers.save(new LogSerialNumber("ap2", 3));
        flushAndClear();

        serialNumbers.removeLogSerialNumberData("ap1");
        List<LogSerialNumber> left = serialNumbers.getAllAsList();
        assertEquals(1, left.size());
        assertEquals("ap2", left.get(0).getLockId());

        // A null access point id removes the rows of every access point, so ap2's row goes too.
        serialNumbers.removeLogSerialNumberData(null);
        assertTrue(serialNumbers.getAllAsList().isEmpty());
    }

    @Test
    public void findsCardholdersAndTheCardholderOfAUser() {
        CardholderDAOImpl cardholders = dao(new CardholderDAOImpl());
        cardholders.save(new Cardholder("c2", "ch-2", "SYNCH"));
        cardholders.save(new Cardholder("c1", "ch-1", "SYNCH"));
        User user = new User("u1");
        user.setCardholderId("ch-2");
        session().save(user);
        session().save(new User("u2"));
        flushAndClear();

        // c1 comes first although it was saved after c2, so the result is ordered rather than
        // returned in insertion order.
        assertEquals("c1", cardholders.getCardholders().get(0).getId());
        assertEquals(2, cardholders.getCardholders().size());
        // u1's cardholder id ch-2 matches c2's cardholder id, not its entity id; u2 has no
        // cardholder id and gets an empty list.
        assertEquals(Arrays.asList("c2"), Arrays.asList(cardholders.getCardHolderinfo("u1").get(0).getId()));
        assertTrue(cardholders.getCardHolderinfo("u2").isEmpty());
    }
}
