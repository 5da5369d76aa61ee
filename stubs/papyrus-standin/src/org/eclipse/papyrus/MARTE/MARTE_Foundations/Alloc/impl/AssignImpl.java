/*
 * Stand-in for Papyrus MARTE (not served by any registry): the static definition of the Alloc
 * profile of pathmap://Papyrus_PROFILES/MARTE.profile.uml, holding its Assign stereotype.
 */
package org.eclipse.papyrus.MARTE.MARTE_Foundations.Alloc.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;
import org.eclipse.papyrus.MARTE.MARTE_Foundations.Alloc.AllocPackage;
import org.eclipse.papyrus.MARTE.MARTE_Foundations.Alloc.Assign;
import org.eclipse.uml2.uml.Comment;
import org.eclipse.uml2.uml.Element;

/**
 * Holds its features reflectively, as the features of the Assign class of AllocPackage.
 */
public class AssignImpl extends DynamicEObjectImpl implements Assign {

	public AssignImpl() {
		super(AllocPackage.eINSTANCE.getAssign());
	}

	@Override
	public Comment getBase_Comment() {
		return (Comment) eGet(eClass().getEStructuralFeature("base_Comment"));
	}

	@Override
	public void setBase_Comment(Comment value) {
		eSet(eClass().getEStructuralFeature("base_Comment"), value);
	}

	@Override
	@SuppressWarnings("unchecked")
	public EList<Element> getFrom() {
		return (EList<Element>) eGet(eClass().getEStructuralFeature("from"));
	}

	@Override
	@SuppressWarnings("unchecked")
	public EList<Element> getTo() {
		return (EList<Element>) eGet(eClass().getEStructuralFeature("to"));
	}
}
