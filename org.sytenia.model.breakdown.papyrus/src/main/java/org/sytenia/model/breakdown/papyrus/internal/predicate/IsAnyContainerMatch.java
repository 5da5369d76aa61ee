/*
 * Tests whether an EObject or any of its containers up to the root satisfies a wrapped predicate.
 * apply builds the chain from the element outward and passes it to Iterables.any, which returns on
 * the first match.
 */
package org.sytenia.model.breakdown.papyrus.internal.predicate;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * Predicate that checks if a parent of an element matches the given
 * {@link Predicate}.
 */
public class IsAnyContainerMatch implements Predicate<EObject> {

	private final Predicate<EObject> subPredicat;

	public IsAnyContainerMatch(final Predicate<EObject> pred) {
		subPredicat = pred;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.google.common.base.Predicate#apply(java.lang.Object)
	 */
	@Override
	public boolean apply(final EObject element) {
		return Iterables.any(getContainers(element), subPredicat);
	}

	private Iterable<EObject> getContainers(final EObject element) {
		final List<EObject> containers = Lists.newArrayList();
		EObject current = element;
		// A do-while adds the starting element before looking at its container, so an element with
		// no container still yields a one-item list and is tested itself; e.g. a class in package
		// P in model M gives the list class, P, M.
		do {
			containers.add(current);
			current = current.eContainer();
		} while (null != current);

		return containers;
	}

}
