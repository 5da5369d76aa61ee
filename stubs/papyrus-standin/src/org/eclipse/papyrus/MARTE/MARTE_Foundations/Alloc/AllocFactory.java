/*
 * Stand-in for Papyrus MARTE (not served by any registry): the static definition of the Alloc
 * profile of pathmap://Papyrus_PROFILES/MARTE.profile.uml, holding its Assign stereotype.
 */
package org.eclipse.papyrus.MARTE.MARTE_Foundations.Alloc;

import org.eclipse.emf.ecore.EFactory;

public interface AllocFactory extends EFactory {

	AllocFactory eINSTANCE = (AllocFactory) AllocPackage.eINSTANCE.getEFactoryInstance();

	Assign createAssign();
}
