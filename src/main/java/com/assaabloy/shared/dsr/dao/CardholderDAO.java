/*
 * Declares cardholder queries, one for all cardholders and one by id; both may throw DAOException.
 */
package com.assaabloy.shared.dsr.dao;

import com.assaabloy.shared.dsr.model.internal.Cardholder;

import java.util.List;

public interface CardholderDAO extends GenericDAO<Cardholder> {

    List<Cardholder> getCardholders() throws DAOException;

    /**
     * Returns a list, not a single cardholder, for the given id.
     */
    List<Cardholder> getCardHolderinfo(String cardHolderId) throws DAOException;
}
