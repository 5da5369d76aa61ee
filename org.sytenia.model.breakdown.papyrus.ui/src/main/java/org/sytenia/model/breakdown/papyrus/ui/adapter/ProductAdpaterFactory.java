/*
 * Adapts a platform object to IProduct by resolving it to an EObject through the adapter manager
 * and, when that object is a UML Model, wrapping it in a new Product; any other object gives null.
 */
package org.sytenia.model.breakdown.papyrus.ui.adapter;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.uml2.uml.Model;
import org.sytenia.model.breakdown.model.IProduct;
import org.sytenia.model.breakdown.papyrus.model.Product;

/**
 * This class makes a relationship between the Papyrus model (Eclipse specific) and the
 * UML Product.
 *
 */
public class ProductAdpaterFactory implements IAdapterFactory
{
	/**
	 * The single adapter type returned by getAdapterList.
	 */
	private static final Class<?>[] MODEL_CLASS = new Class[] { IProduct.class};


	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getAdapter(Object adaptableObject, @SuppressWarnings("rawtypes")Class adapterType) {

		Object result = null;

		IAdapterManager adapterManager = Platform.getAdapterManager();
		// The requested adapterType is ignored, so the outcome depends only on the EObject found.
		Object adapter = adapterManager.getAdapter(adaptableObject, EObject.class);
		if (adapter != null && adapter instanceof Model) {
			// Each call creates a fresh Product, so repeated requests never share an instance.
			result = new Product((Model)adapter);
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
