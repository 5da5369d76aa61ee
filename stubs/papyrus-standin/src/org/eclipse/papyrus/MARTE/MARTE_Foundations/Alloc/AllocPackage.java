/*
 * Stand-in for Papyrus MARTE (not served by any registry): the static definition of the Alloc
 * profile of pathmap://Papyrus_PROFILES/MARTE.profile.uml, holding its Assign stereotype.
 */
package org.eclipse.papyrus.MARTE.MARTE_Foundations.Alloc;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.papyrus.MARTE.MARTE_Foundations.Alloc.impl.AllocPackageImpl;

public interface AllocPackage extends EPackage {

	String eNAME = "Alloc";

	String eNS_URI = "http://www.eclipse.org/papyrus/MARTE/Alloc/1";

	String eNS_PREFIX = "Alloc";

	AllocPackage eINSTANCE = AllocPackageImpl.init();

	EClass getAssign();
}
