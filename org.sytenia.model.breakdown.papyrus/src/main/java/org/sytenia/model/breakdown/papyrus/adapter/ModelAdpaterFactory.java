/*
 * Adapts an object to a UML Model by asking the platform adapter manager for the object's EObject
 * adapter and returning it only when that EObject is a Model. Any other outcome gives null.
 * getAdapterList advertises Model as the only target type.
 */
package org.sytenia.model.breakdown.papyrus.adapter;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.uml2.uml.Model;

/**
 * Adapt an object to an {@link Model}
 *
 */
public class ModelAdpaterFactory implements IAdapterFactory {

	private static final Class[] MODEL_CLASS = new Class[] { Model.class };

	@Override
	public Object getAdapter(Object adaptableObject, Class adapterType) {

		Object result = null;
		IAdapterManager adapterManager = Platform.getAdapterManager();
		// The lookup always goes through EObject.class, whatever adapterType the caller passed.
		Object adapter = adapterManager.getAdapter(adaptableObject, EObject.class);
		if (adapter != null && adapter instanceof Model) {
			result = adapter;
		}
		return result;
	}

	@Override
	public Class[] getAdapterList() {

		return MODEL_CLASS;
	}

}
