package com.assaabloy.shared.dsr.dao;

import com.assaabloy.shared.dsr.model.internal.LogSerialNumber;

/**
 * DAO interface for Log serial number.
 */
public interface LogSerialNumberDAO extends GenericDAO<LogSerialNumber> {

    /**
     * Deletes data from LogSerialNumber table for certain device.
     *
     * @param deviceId Id of device whose data is removed.
     */
    void removeLogSerialNumberData(final String deviceId);
}
