/*
 * Declares the allocation service: listener registration, lookup of allocations models per model
 * or overall, root products, and registration and removal of allocations models.
 */
package org.sytenia.model.breakdown.service;

import java.util.Collection;
import java.util.Set;

import org.sytenia.model.breakdown.listener.IAllocationsListener;
import org.sytenia.model.breakdown.model.IAllocationsModel;
import org.sytenia.model.breakdown.model.IModel;
import org.sytenia.model.breakdown.model.IProduct;

public interface IAllocationService {

	public void addListener(IAllocationsListener allocationsListener);

	public void removeListener(IAllocationsListener allocationsListener);
	
	/**
	 * A model maps to a set of specification allocations but to a single integration allocation.
	 */
	public Set<IAllocationsModel> getSpecificationAllocations(IModel model);
	
	public IAllocationsModel getIntegrationAllocation(IModel model);
	
	public Set<IProduct> getRootProducts();
	
	public void registerAllocations(IAllocationsModel allocations);

	public Set<IAllocationsModel> findAllAllocations();

	public void removeAllocation(IAllocationsModel allocations);

	public void removeAllocations(Collection<IAllocationsModel> allocations);

	/**
	 * Overload of the collection removal with an added removeResources flag.
	 */
	public void removeAllocations(Collection<IAllocationsModel> filesToRemove,boolean removeResources);
}
