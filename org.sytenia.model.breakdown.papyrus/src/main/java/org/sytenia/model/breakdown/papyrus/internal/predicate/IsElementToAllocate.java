package org.sytenia.model.breakdown.papyrus.internal.predicate;

import com.google.common.base.Predicate;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.uml2.uml.Element;
import org.sytenia.model.breakdown.papyrus.internal.util.ModelBreakdownCopier;

/**
 * Predicate that checks whether the content of a given {@link EObject} have to
 * be allocated to another (the copy) or not.
 */
public class IsElementToAllocate<E extends EObject> implements Predicate<E> {

	private final ModelBreakdownCopier copier;

	public IsElementToAllocate(final ModelBreakdownCopier copier) {

		this.copier = copier;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.google.common.base.Predicate#apply(java.lang.Object)
	 */
	@Override
	public boolean apply(final E input) {

		boolean result = false;

		// Only UML elements can match; other objects and null yield false.
		if ((input != null) && (input instanceof Element)) {

			final int maxLvl = this.copier.getMaxLevel();

			EObject current = input;

			// Checks the element and up to maxLvl containers: with maxLvl 1, the element and its
			// direct container. A negative level checks nothing.
			for (int lvl = 0; lvl <= maxLvl; lvl++) {

				result = copier.isCopiedClasses(current);

				// Stops at the first copied element or once the climb runs past the root.
				if (result || (current == null)) {
					break;
				} else {
					current = current.eContainer();
				}
			}
		}

		return result;
	}

}
