/*
 * Stand-in for Papyrus (not served by any registry): the UML part of a Papyrus model set.
 */
package org.eclipse.papyrus.resource.uml;

import org.eclipse.emf.ecore.resource.Resource;

public class UmlModel {

	private final Resource resource;

	UmlModel(Resource resource) {
		this.resource = resource;
	}

	public Resource getResource() {
		return resource;
	}
}
