/*
 * Creates the root of a new model as a UML Model, names it, and then has the OSGi IModelService
 * fill it through an IModel wrapper. The base class sets the order: createRootElement supplies the
 * root, and initializeModel then receives it as owner.
 */
package org.sytenia.model.breakdown.papyrus.ui.commands;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.papyrus.core.extension.commands.ModelCreationCommandBase;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.UMLFactory;
import org.sytenia.model.breakdown.model.IModel;
import org.sytenia.model.breakdown.papyrus.model.UmlModel;
import org.sytenia.model.breakdown.papyrus.ui.Activator;
import org.sytenia.model.breakdown.service.IModelService;

/**
 * The Class CreateGalaxyModelCommand.
 *
 */
public class CreateGalaxyModelCommand extends ModelCreationCommandBase
{
	/** The Constant COMMAND_ID. */
	public static final String COMMAND_ID = "galaxy";

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected EObject createRootElement() {
		return UMLFactory.eINSTANCE.createModel();
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void initializeModel(EObject owner) {
		// Base initialization runs first, so the service fills a model the base class has already
		// set up.
		super.initializeModel(owner);

		// The cast holds because createRootElement always returns a Model.
		Model model = (Model)owner;
		model.setName(getModelName());

		IModel iModel = new UmlModel(model);

		IModelService modelService = Activator.getDefault().getOsgiService(IModelService.class);
		modelService.fillModel(iModel, true);
	}


	/**
	 * Returns the model name.
	 *
	 * @return the model name
	 */
	protected String getModelName() {
		// Every created model gets this fixed name; subclasses can override it to change it.
		return "ModelTemplate";
	}
}
