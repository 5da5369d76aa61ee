/*
 * Resolves an EMF URI to a workspace resource by looking up its decoded platform path in the
 * workspace root. A null URI, a non-platform scheme or a path with no workspace member all yield
 * null.
 */
package org.sytenia.model.breakdown.papyrus.internal.func;

import com.google.common.base.Function;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.emf.common.util.URI;

public class UriToResource implements Function<URI, IResource> {

	/**
	 * Captured once at construction, so the workspace must already be available when this function
	 * is created.
	 */
	private final IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();

	@Override
	public IResource apply(URI uri) {

		IResource resource = null;
		if (uri != null && uri.isPlatformResource()) {
			String platformString = uri.toPlatformString(true);
			resource = root.findMember(platformString);
		}

		return resource;
	}

}
