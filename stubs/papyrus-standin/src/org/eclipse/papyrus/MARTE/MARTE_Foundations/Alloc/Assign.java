/*
 * Stand-in for Papyrus MARTE (not served by any registry): the static definition of the Alloc
 * profile of pathmap://Papyrus_PROFILES/MARTE.profile.uml, holding its Assign stereotype.
 */
package org.eclipse.papyrus.MARTE.MARTE_Foundations.Alloc;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.uml2.uml.Comment;
import org.eclipse.uml2.uml.Element;

/**
 * Allocates the "from" elements (logical side) to the "to" elements (physical side); applied to a
 * comment.
 */
public interface Assign extends EObject {

	Comment getBase_Comment();

	void setBase_Comment(Comment value);

	EList<Element> getFrom();

	EList<Element> getTo();
}
