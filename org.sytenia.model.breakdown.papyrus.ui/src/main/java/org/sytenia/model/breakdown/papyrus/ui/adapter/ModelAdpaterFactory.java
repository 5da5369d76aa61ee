/*
 * Adapts a platform object to IModel by asking the Eclipse adapter manager for its EObject and,
 * when that object is a UML Model, wrapping it in a new UmlModel; otherwise the result is null.
 */
package org.sytenia.model.breakdown.papyrus.ui.adapter;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.uml2.uml.Model;
import org.sytenia.model.breakdown.model.IModel;
import org.sytenia.model.breakdown.papyrus.model.UmlModel;

/**
 * This class makes a relationship between the Papyrus model (Eclipse specific) and the
 * UML Model.
 *
 */
public class ModelAdpaterFactory implements IAdapterFactory
{
	/**
	 * The single adapter type returned by getAdapterList.
	 */
	private static final Class<?>[] MODEL_CLASS = new Class[] { IModel.class};


	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getAdapter(Object adaptableObject, @SuppressWarnings("rawtypes") Class adapterType) {

		Object result = null;

		IAdapterManager adapterManager = Platform.getAdapterManager();
		// adapterType is never consulted, so the result depends only on what the object resolves
		// to as an EObject.
		Object adapter = adapterManager.getAdapter(adaptableObject, EObject.class);
		if (adapter != null && adapter instanceof Model) {
			// A new wrapper is built on every call, so two requests for the same object give
			// distinct instances.
			result = new UmlModel((Model)adapter);
		}

		return result;

	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public Class<?>[] getAdapterList() {
		return MODEL_CLASS;
	}
}
