/*
 * Tests whether any element nested at any depth below a given EObject satisfies a wrapped
 * predicate; the element itself is never tested, and apply hands the collected descendants to
 * Iterables.any, which stops at the first match.
 */
package org.sytenia.model.breakdown.papyrus.internal.predicate;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;

import java.util.Arrays;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * Predicate that checks if a child of an element matches the given
 * {@link Predicate}.
 */
public class IsAnyChildrenMatch implements Predicate<EObject> {

	private final Predicate<EObject> subPredicate;

	public IsAnyChildrenMatch(final Predicate<EObject> pred) {
		subPredicate = pred;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.google.common.base.Predicate#apply(java.lang.Object)
	 */
	@Override
	public boolean apply(final EObject element) {
		return Iterables.any(getChildren(element), subPredicate);
	}

	private List<EObject> getChildren(final EObject element) {
		// The whole content tree is copied into an array before testing, so every descendant is
		// visited even when the first one matches; an element with no contents gives an empty list
		// and hence false.
		return Arrays.asList(Iterators.toArray(element.eAllContents(), EObject.class));
	}

}
