/*
 * Tests whether an allocations model contains at least one allocation with the same from and to
 * endpoints as a given allocation, delegating each comparison to a SameAllocation built once in
 * the constructor.
 */
package org.sytenia.model.breakdown.predicate;

import com.google.common.base.Predicate;

import org.sytenia.model.breakdown.model.IAllocation;
import org.sytenia.model.breakdown.model.IAllocationsModel;

public class HasSameAllocation implements Predicate<IAllocationsModel> {

	private final SameAllocation sameAllocation;
	
	public HasSameAllocation(IAllocation allocation) {
		sameAllocation = new SameAllocation(allocation);
	}
	
	@Override
	public boolean apply(IAllocationsModel allocationsModel) {
		boolean hasSameLink = false;
		// A null model yields false, and the loop stops at the first match.
		if(allocationsModel!=null){
			for(IAllocation allocation:allocationsModel) {
				if(sameAllocation.apply(allocation)) {
					hasSameLink = true;
					break;
				}
			}
		}
		return hasSameLink;
	}

}
