/*
 * A user-visible workspace job that deletes the given resources. Null entries and entries that no
 * longer exist are skipped. For a .uml, .di or .notation file, the sibling .di and .notation files
 * with the same base name are deleted first, and then the resource itself if it still exists. A
 * .uml sibling is not derived, so passing a .di file leaves its .uml file in place.
 */
package org.sytenia.model.breakdown.papyrus.internal.job;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

public class RemoveResourcesJob extends WorkspaceJob {

	private final List<IResource> resources;

	public RemoveResourcesJob(IResource... resources) {
		super("Remove Resources");
		// Copies the varargs array into the list, so a null array element is kept and later
		// skipped in runInWorkspace.
		this.resources = Lists.newArrayList(resources);
		setUser(true);
	}

	public RemoveResourcesJob(Collection<IResource> resources) {

		// Converts the collection to an array and reuses the varargs constructor.
		this(Iterables.toArray(resources, IResource.class));
	}

	@Override
	public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {

		// Runs in the given order. A CoreException from any delete aborts the loop and leaves
		// later resources untouched.
		for (IResource resource : resources) {
			if (resource != null && resource.exists()) {

				// If Papyrus model (.uml or .di and .notation), delete triplet, not only uml file
				if (resource instanceof IFile && Arrays.asList("uml", "di", "notation").contains(resource.getFileExtension())) {
					IContainer folder = resource.getParent();
					String name = resource.getName();
					// Strips the extension and its dot. For "system.uml" the length is 10 minus (3
					// + 1), so the base name is "system".
					name = name.substring(0, name.length() - (resource.getFileExtension().length() + 1));
					IFile diFile = folder.getFile(new Path(name + ".di"));
					if (diFile.exists()) {
						// force=true deletes the file even when the file system is out of sync
						// with the workspace.
						diFile.delete(true, monitor);
					}
					IFile notationFile = folder.getFile(new Path(name + ".notation"));
					if (notationFile.exists()) {
						notationFile.delete(true, monitor);
					}
				}
				// Checked again because the resource may itself be the .di or .notation file
				// already deleted above.
				if (resource.exists()) {
					resource.delete(true, monitor);
				}
			}
		}
		return Status.OK_STATUS;

	}

}
