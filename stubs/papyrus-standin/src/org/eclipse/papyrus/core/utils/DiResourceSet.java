/*
 * Stand-in for Papyrus (not served by any registry): the model set of a Papyrus model, the
 * .di/.notation/.uml triplet of one base name.
 */
package org.eclipse.papyrus.core.utils;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

public class DiResourceSet extends ResourceSetImpl {

	private Resource diResource;

	private Resource notationResource;

	private Resource umlResource;

	private TransactionalEditingDomain editingDomain;

	public DiResourceSet() {
		XMIResourceFactoryImpl xmi = new XMIResourceFactoryImpl();
		getResourceFactoryRegistry().getExtensionToFactoryMap().put("di", xmi);
		getResourceFactoryRegistry().getExtensionToFactoryMap().put("notation", xmi);
	}

	/**
	 * Creates the three empty resources named after the file without its extension, beside it.
	 */
	public void createsModels(IFile file) {
		IPath base = file.getFullPath().removeFileExtension();
		diResource = createResource(uri(base, "di"));
		notationResource = createResource(uri(base, "notation"));
		umlResource = createResource(uri(base, "uml"));
	}

	private static URI uri(IPath base, String extension) {
		return URI.createPlatformResourceURI(base.addFileExtension(extension).toString(), true);
	}

	public Resource getDiResource() {
		return diResource;
	}

	public Resource getUmlResource() {
		return umlResource;
	}

	/**
	 * The editing domain of this set, created on first call; from then on the set is changed
	 * through the domain's commands.
	 */
	public TransactionalEditingDomain getTransactionalEditingDomain() {
		if (editingDomain == null) {
			editingDomain = TransactionalEditingDomain.Factory.INSTANCE.createEditingDomain(this);
		}
		return editingDomain;
	}

	/**
	 * Saves the three resources of the model.
	 */
	public void save(IProgressMonitor monitor) throws IOException {
		diResource.save(null);
		notationResource.save(null);
		umlResource.save(null);
	}
}
