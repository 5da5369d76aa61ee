package org.sytenia.model.breakdown.papyrus.internal.predicate;

import com.google.common.base.Predicate;

import org.eclipse.emf.ecore.EReference;

/**
 * Predicate that checks whether a given feature is a containment feature
 * <p>
 * Note: A containment feature is a feature that links an element to all the
 * children it contains.
 * </p>
 */
public class IsContaiment implements Predicate<EReference> {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.google.common.base.Predicate#apply(java.lang.Object)
	 */
	@Override
	public boolean apply(final EReference ref) {

		// Null yields false, and so do non-containment references such as plain cross-references.
		if (ref != null && ref.isContainment()) {
			return true;
		}

		return false;
	}

}
