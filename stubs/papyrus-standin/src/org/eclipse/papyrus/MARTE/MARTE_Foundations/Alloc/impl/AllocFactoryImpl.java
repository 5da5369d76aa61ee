/*
 * Stand-in for Papyrus MARTE (not served by any registry): the static definition of the Alloc
 * profile of pathmap://Papyrus_PROFILES/MARTE.profile.uml, holding its Assign stereotype.
 */
package org.eclipse.papyrus.MARTE.MARTE_Foundations.Alloc.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.papyrus.MARTE.MARTE_Foundations.Alloc.AllocFactory;
import org.eclipse.papyrus.MARTE.MARTE_Foundations.Alloc.Assign;

public class AllocFactoryImpl extends EFactoryImpl implements AllocFactory {

	@Override
	public EObject create(EClass eClass) {
		if ("Assign".equals(eClass.getName())) {
			return createAssign();
		}
		throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
	}

	@Override
	public Assign createAssign() {
		return new AssignImpl();
	}
}
