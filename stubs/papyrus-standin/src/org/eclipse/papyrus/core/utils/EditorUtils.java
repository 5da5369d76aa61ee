/*
 * Stand-in for Papyrus (not served by any registry): the page manager of a .di resource.
 */
package org.eclipse.papyrus.core.utils;

import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.edit.command.AddCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

public class EditorUtils {

	/** Source of the annotation that stands for the editor's list of pages. */
	public static final String PAGE_LIST = "PageList";

	/**
	 * Returns the page list held by the .di resource, adding an empty one through the editing
	 * domain when the resource has none.
	 */
	public static EAnnotation getTransactionalIPageMngr(Resource diResource, TransactionalEditingDomain domain) {
		if (diResource.getContents().isEmpty()) {
			EAnnotation pageList = EcoreFactory.eINSTANCE.createEAnnotation();
			pageList.setSource(PAGE_LIST);
			domain.getCommandStack().execute(new AddCommand(domain, diResource.getContents(), pageList));
		}
		return (EAnnotation) diResource.getContents().get(0);
	}
}
