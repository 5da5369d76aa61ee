package org.sytenia.model.breakdown.papyrus.internal.predicate;

import com.google.common.base.Predicate;

import org.eclipse.papyrus.sysml.util.SysmlResource;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Stereotype;

/**
 * Predicate that checks whether the {@link Element} is a sysml block or not.
 */
public class IsSysmlBlock<E extends Element> implements Predicate<E> {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.google.common.base.Predicate#apply(java.lang.Object)
	 */
	@Override
	public boolean apply(final E element) {
		boolean result = false;

		if (element != null) {
			// Looks up the SysML block stereotype as applicable to this element, then tests
			// whether it is applied. Null yields false.
			final Stereotype blockStereotype = element.getApplicableStereotype(SysmlResource.BLOCK_ID);
			result = (element != null) && element.isStereotypeApplied(blockStereotype);
		}

		return result;
	}
}
