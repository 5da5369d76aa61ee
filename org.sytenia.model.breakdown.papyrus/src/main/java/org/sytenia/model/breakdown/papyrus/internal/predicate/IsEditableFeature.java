/*
 * Accepts a structural feature only when it is non-null, changeable and not derived, meaning its
 * value can be set directly and so copied; null, read-only or derived features all give false.
 */
package org.sytenia.model.breakdown.papyrus.internal.predicate;

import com.google.common.base.Predicate;

import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Filter features that can be copied.
 */
public class IsEditableFeature<F extends EStructuralFeature> implements Predicate<F> {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.google.common.base.Predicate#apply(java.lang.Object)
	 */
	@Override
	public boolean apply(final F feature) {

		if (feature != null) {
			if (feature.isChangeable() && !feature.isDerived()) {
				return true;
			}
		}

		return false;
	}
}
