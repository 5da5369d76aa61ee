/*
 * Decides whether a named element is the product element of a breakdown model by matching its name
 * against the model name and checking its owning packages against package names from the
 * preferences. Two suffixed names are built once in the constructor, while the plain model name
 * and the package names are read on every apply.
 */
package org.sytenia.model.breakdown.papyrus.internal.predicate;

import com.google.common.base.Predicate;

import org.eclipse.papyrus.sysml.util.SysmlResource;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.Stereotype;
import org.sytenia.model.breakdown.papyrus.service.IModelBreakdownPreference;

/**
 * Predicate that check whether a {@link NamedElement} is a product element of a
 * breakdown model or not.
 */
public class IsProductElement implements Predicate<NamedElement> {

	private final Model model;

	private final String logicalName;

	private final String physicalName;

	private final IModelBreakdownPreference pref;

	public IsProductElement(final Model model, final IModelBreakdownPreference pref) {
		this.model = model;
		// For a model named Car these are Car_L and Car_P; they are fixed at construction, so a
		// later rename of the model changes only the plain-name comparison.
		this.logicalName = this.model.getName() + "_L";
		this.physicalName = this.model.getName() + "_P";
		this.pref = pref;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.google.common.base.Predicate#apply(java.lang.Object)
	 */
	@Override
	public boolean apply(final NamedElement element) {

		boolean result = false;

		if (element != null) {

			final Stereotype blockStereotype = element
					.getApplicableStereotype(SysmlResource.BLOCK_ID);
			result = element.isStereotypeApplied(blockStereotype);

			if (element.getName() != null) {
				// Any named element starts from false again, so the block stereotype result above
				// decides the outcome only for elements whose name is null.
				result = false;

				final Element owner = element.getOwner();
				if (owner instanceof org.eclipse.uml2.uml.Package) {
					org.eclipse.uml2.uml.Package parent = (org.eclipse.uml2.uml.Package) owner;
					final String name = element.getName();

					// Physical case: with model Car, an element named car or CAR_P directly in the
					// physical package matches, since both comparisons ignore case.
					if (parent.getName().equals(pref.getPhysicalPackageName())) {
						result = name.equalsIgnoreCase(model.getName())
								|| name.equalsIgnoreCase(this.physicalName);
					} else if (parent.getName().equals(pref.getArchitecturePackageName())) {

						// Logical case: the architecture package must itself sit directly in the
						// logical package, and the element name must then equal the model name or
						// the model name plus _L.
						parent = (org.eclipse.uml2.uml.Package) parent.getOwner();
						if (parent.getName().equals(pref.getLogicalPackageName())) {
							result = name.equalsIgnoreCase(model.getName())
									|| name.equalsIgnoreCase(this.logicalName);
						}
					}
				}

			}

		}

		return result;
	}

}
