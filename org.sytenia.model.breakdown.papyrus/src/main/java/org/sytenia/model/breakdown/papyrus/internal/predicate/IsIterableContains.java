package org.sytenia.model.breakdown.papyrus.internal.predicate;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

/**
 * Predicate that checks whether the given element is contained in an
 * {@link Iterable}.
 */
public class IsIterableContains<E> implements Predicate<E> {

	/**
	 * Held by reference, so later changes to the iterable show in results.
	 */
	private final Iterable<? extends E> iterable;

	public IsIterableContains(final Iterable<? extends E> iterable) {
		this.iterable = iterable;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.google.common.base.Predicate#apply(java.lang.Object)
	 */
	@Override
	public boolean apply(final E element) {
		// Compares with equals, not identity; for a non-collection each call walks the iterable.
		return Iterables.contains(iterable, element);
	}

}
