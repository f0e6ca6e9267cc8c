/*
 * Drives ReaderProxDescriptorDAOImpl through inserts, a second save under the same access point
 * id, reads, deletes of a present and an absent id, and a final delete of everything. Saving "ap1"
 * twice must leave one row holding the second values, so the count stays at 2.
 */
package com.assaabloy.shared.dsr.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.assaabloy.shared.dsr.DatabaseTestSupport;
import com.assaabloy.shared.dsr.model.internal.readerconfig.ReaderProxDescriptor;

import org.junit.Test;

public class ReaderProxDescriptorDAOImplTest extends DatabaseTestSupport {

    private final ReaderProxDescriptorDAOImpl descriptors = dao(new ReaderProxDescriptorDAOImpl());

    /**
     * Only descriptor0 and the twist-and-go flag are set; every other descriptor field is left at
     * its default.
     */
    private static ReaderProxDescriptor descriptor(String accessPointId, String descriptor0, boolean twistAndGo) {
        ReaderProxDescriptor descriptor = new ReaderProxDescriptor(accessPointId);
        descriptor.setDescriptor0(descriptor0);
        descriptor.setTwistandgo(twistAndGo);
        return descriptor;
    }

    @Test
    public void insertsUpdatesInPlaceReadsAndDeletes() {
        descriptors.saveUpdateReaderDescriptorToRepository(descriptor("ap1", "HID", false));
        descriptors.saveUpdateReaderDescriptorToRepository(descriptor("ap2", "EM", false));
        flushAndClear();
        descriptors.saveUpdateReaderDescriptorToRepository(descriptor("ap1", "iCLASS", true));
        flushAndClear();

        ReaderProxDescriptor updated = descriptors.getReaderProxDescriptor("ap1");
        assertEquals("iCLASS", updated.getDescriptor0());
        assertTrue(updated.isTwistandgo());
        assertEquals(2, descriptors.getReaderDescriptors().size());
        assertNull(descriptors.getReaderProxDescriptor("ap9"));

        descriptors.deleteReaderProxDescriptor("ap1");
        // Deleting an id that was never stored is expected to pass without an exception.
        descriptors.deleteReaderProxDescriptor("ap9");
        assertNull(descriptors.getReaderProxDescriptor("ap1"));
        // Once ap1 is deleted only ap2 remains, so the first element must be its "EM" row.
        assertEquals("EM", descriptors.getReaderDescriptors().get(0).getDescriptor0());

        descriptors.deleteAllReaderProxDescriptor();
        assertTrue(descriptors.getReaderDescriptors().isEmpty());
    }
}
