/*
 * Stand-in for Papyrus (not served by any registry): access to the UML part of a model set.
 */
package org.eclipse.papyrus.resource.uml;

import org.eclipse.papyrus.core.utils.DiResourceSet;

public class UmlUtils {

	public static UmlModel getUmlModel(DiResourceSet modelSet) {
		return new UmlModel(modelSet.getUmlResource());
	}
}
