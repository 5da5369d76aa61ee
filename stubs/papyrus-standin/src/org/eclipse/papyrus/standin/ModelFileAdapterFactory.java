/*
 * Stand-in for the Papyrus Model Explorer (not served by any registry): a model file selected in
 * the workbench adapts to the root element of its UML model.
 */
package org.eclipse.papyrus.standin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;

public class ModelFileAdapterFactory implements IAdapterFactory {

	/**
	 * Loads the .uml file of the selected .uml or .di file into a new resource set and returns its
	 * first root element; null for other files and when the model cannot be loaded.
	 */
	@Override
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		IFile file = (IFile) adaptableObject;
		if (!"uml".equals(file.getFileExtension()) && !"di".equals(file.getFileExtension())) {
			return null;
		}
		String path = file.getFullPath().removeFileExtension().addFileExtension("uml").toString();
		try {
			Resource resource = new ResourceSetImpl().getResource(URI.createPlatformResourceURI(path, true), true);
			return resource.getContents().isEmpty() ? null : adapterType.cast(resource.getContents().get(0));
		} catch (RuntimeException e) {
			return null;
		}
	}

	@Override
	public Class<?>[] getAdapterList() {
		return new Class<?>[] { EObject.class };
	}
}
