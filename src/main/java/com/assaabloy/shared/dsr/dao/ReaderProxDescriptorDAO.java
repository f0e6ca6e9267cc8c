/*
 * Declares the persistence operations for reader prox descriptors on top of the generic DAO: list
 * all, save or update one, find or delete by door id, and delete all.
 */
package com.assaabloy.shared.dsr.dao;

import com.assaabloy.shared.dsr.model.internal.readerconfig.ReaderProxDescriptor;

import java.util.List;

public interface ReaderProxDescriptorDAO extends GenericDAO<ReaderProxDescriptor>{

	public List<ReaderProxDescriptor> getReaderDescriptors();

	public void saveUpdateReaderDescriptorToRepository(ReaderProxDescriptor readerDescriptor);

	public void deleteReaderProxDescriptor(String doorId);

	public ReaderProxDescriptor getReaderProxDescriptor(String doorId);

	public void deleteAllReaderProxDescriptor();
	
}
