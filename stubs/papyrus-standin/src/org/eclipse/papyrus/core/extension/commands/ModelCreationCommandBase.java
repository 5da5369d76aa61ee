/*
 * Stand-in for Papyrus (not served by any registry): base of the model creation commands that the
 * host's new model wizard runs.
 */
package org.eclipse.papyrus.core.extension.commands;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.papyrus.core.utils.DiResourceSet;
import org.eclipse.papyrus.resource.uml.UmlUtils;

public abstract class ModelCreationCommandBase {

	/**
	 * Puts the root element into the UML resource of the model set, then initializes it.
	 */
	public void createModel(DiResourceSet diResourceSet) {
		EObject root = createRootElement();
		UmlUtils.getUmlModel(diResourceSet).getResource().getContents().add(root);
		initializeModel(root);
	}

	protected abstract EObject createRootElement();

	protected void initializeModel(EObject owner) {
	}
}
