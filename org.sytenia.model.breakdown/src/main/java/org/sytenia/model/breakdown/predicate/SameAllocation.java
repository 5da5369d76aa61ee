/*
 * Matches a candidate allocation against a fixed one by comparing their from and to endpoints with
 * equals.
 */
package org.sytenia.model.breakdown.predicate;

import com.google.common.base.Predicate;

import org.sytenia.model.breakdown.model.IAllocation;

public class SameAllocation implements Predicate<IAllocation> {

	private final IAllocation allocation;
	
	public SameAllocation(IAllocation allocation) {
		this.allocation = allocation;
	}
	
	@Override
	public boolean apply(IAllocation otherAllocation) {
		boolean isallocationEquals = otherAllocation!=null;
		if(!isallocationEquals) {
			return false;
		}
		// A null candidate is rejected above, but the stored allocation and its from and to values
		// must be non-null, since equals is called on them.
		isallocationEquals&=allocation.getFrom().equals(otherAllocation.getFrom());
		isallocationEquals&=allocation.getTo().equals(otherAllocation.getTo());
		return isallocationEquals;
	}
	
	
}
