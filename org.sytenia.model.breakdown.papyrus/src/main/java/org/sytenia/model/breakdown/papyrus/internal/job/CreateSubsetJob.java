/*
 * A user-visible workspace job that makes sure a project with the given name exists, with a single
 * nature, and that it contains a "Models" folder. The folder handle is stored during
 * runInWorkspace, so getFolder is only meaningful after the job has run. An existing project is
 * reused as it is. Only a missing project is created and opened.
 */
package org.sytenia.model.breakdown.papyrus.internal.job;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class CreateSubsetJob extends WorkspaceJob {

	/**
	 * Null until runInWorkspace has executed; afterwards it is the project's Models folder.
	 */
	private IFolder folder;

	private final String name;

	public CreateSubsetJob(String name) {
		super("Create subset");
		this.name = name;
		setUser(true);
	}

	@Override
	public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {

		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IProject project = root.getProject(name);

		if (!project.exists()) {
			IProjectDescription description = root.getWorkspace().newProjectDescription(project.getName());
			description.setNatureIds(new String[] { "org.topcased.core.topcasednature" });
			project.create(description, monitor);
			// A newly created project is closed, so it must be opened before its folder can be
			// created.
			project.open(monitor);
		}
		folder = project.getFolder("Models");
		if (!folder.exists()) {
			// force=true and local=true create the folder in the file system, even if the file
			// system is out of sync.
			folder.create(true, true, monitor);
		}

		return Status.OK_STATUS;
	}

	public IFolder getFolder() {

		return folder;
	}

}
