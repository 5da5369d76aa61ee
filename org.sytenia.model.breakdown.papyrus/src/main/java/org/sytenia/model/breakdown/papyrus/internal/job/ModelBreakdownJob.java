/*
 * Runs a set of breakdown copiers as one job and then persists what each copier produced. doRun
 * first sizes the progress monitor. It then runs every copier's doCopy, and only afterwards calls
 * storeResults for each copier in the same order. storeResults ensures that the subset's project
 * and its Models folder exist, registers the allocations with the allocation service and records a
 * BreakdownResult. It then saves the subset's resource set and the allocations resource. Checked
 * failures and cancellation are turned into an IStatus passed to setResult.
 */
package org.sytenia.model.breakdown.papyrus.internal.job;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.papyrus.core.utils.DiResourceSet;
import org.eclipse.papyrus.core.utils.EditorUtils;
import org.sytenia.model.breakdown.BreakdownException;
import org.sytenia.model.breakdown.job.AbstractModelBreakdownJob;
import org.sytenia.model.breakdown.model.IBreakdownResult;
import org.sytenia.model.breakdown.papyrus.internal.BundleActivator;
import org.sytenia.model.breakdown.papyrus.internal.util.ModelBreakdownCopier;
import org.sytenia.model.breakdown.papyrus.model.AllocationsModel;
import org.sytenia.model.breakdown.papyrus.model.BreakdownResult;
import org.sytenia.model.breakdown.papyrus.model.Product;
import org.sytenia.model.breakdown.papyrus.model.Subset;
import org.sytenia.model.breakdown.service.IAllocationService;

public class ModelBreakdownJob extends AbstractModelBreakdownJob {

	/**
	 * Progress units reported after each of the two saves per copier. doRun reserves 2 * SAVE_WORK
	 * per copier, so two copiers with 50 works each give 2 * (50 + 20) = 140.
	 */
	private static final int SAVE_WORK = 10;

	/**
	 * Copied into a new list from the caller's collection, so later changes to that collection do
	 * not affect the job. getCopiers returns this internal list itself.
	 */
	private final List<ModelBreakdownCopier> copiers;

	private final IAllocationService allocationService;

	/**
	 * Filled by storeResults with one BreakdownResult per stored copier. It is returned live by
	 * getResults and stays empty until the storing phase runs.
	 */
	private final List<IBreakdownResult> results;

	public ModelBreakdownJob(IAllocationService allocationService, Collection<ModelBreakdownCopier> copiers) {
		super("Model Breakdown");
		this.allocationService = allocationService;
		this.copiers = Lists.newArrayList(copiers);
		this.results = Lists.newArrayList();
	}

	public ModelBreakdownJob(IAllocationService allocationService, ModelBreakdownCopier copier) {

		// Delegates with a one-element collection, so a single copier goes through the same path
		// as many.
		this(allocationService, Collections.singleton(copier));
	}

	@Override
	public List<IBreakdownResult> getResults() {

		return this.results;
	}

	public List<ModelBreakdownCopier> getCopiers() {
		return this.copiers;
	}

	@Override
	public void doRun(IProgressMonitor monitor) {

		IStatus result = null;
		try {
			// Sums each copier's own work plus two saves, matching exactly the worked() calls made
			// by the copy and store phases.
			int totalWork = 0;
			for (ModelBreakdownCopier copier : copiers) {
				totalWork += copier.getTotalWorks();
				totalWork += SAVE_WORK * 2;
			}
			monitor.beginTask("Model Breakdown", totalWork);
			logInfo("Starting Model Breakdown");
			// All copies finish before any store starts. An exception during any copy therefore
			// skips storing for every copier.
			for (ModelBreakdownCopier copier : copiers) {
				copier.doCopy(this, monitor);
			}
			// A failure here stops the loop. Copiers stored earlier stay saved and remain in
			// results.
			for (ModelBreakdownCopier copier : copiers) {
				storeResults(copier, monitor);
			}

			logOK("Model Breakdown done");

			result = Status.OK_STATUS;
		}
		catch (IOException e) {
			result = new Status(IStatus.ERROR, BundleActivator.getDefault().getBundleId(), "Resources creation failed", e);
			logError(result.getMessage(), e);
		}
		catch (CoreException e) {
			result = new Status(IStatus.ERROR, BundleActivator.getDefault().getBundleId(), "Resources creation failed", e);
			logError(result.getMessage(), e);
		}
		catch (BreakdownException e) {
			result = new Status(IStatus.ERROR, BundleActivator.getDefault().getBundleId(), "Breakdown fail", e);
			logError(result.getMessage(), e);
		}
		catch (InterruptedException e) {
			// Cancellation surfaces as InterruptedException and maps to CANCEL_STATUS rather than
			// an error.
			result = Status.CANCEL_STATUS;
			logCancel(result.getMessage());
		}
		// Each caught exception sets a non-null status before this point. Unchecked exceptions
		// propagate without reaching setResult.
		setResult(result);
	}

	/**
	 * Persists one copier's output. Project and folder creation use a NullProgressMonitor, so only
	 * the two saves advance the caller's monitor, by SAVE_WORK each.
	 */
	private void storeResults(ModelBreakdownCopier copier, IProgressMonitor monitor) throws CoreException, IOException {

		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		NullProgressMonitor npm = new NullProgressMonitor();
		// The casts assume the copier yields this plug-in's Papyrus model classes. Any other
		// implementation raises ClassCastException.
		AllocationsModel allocations = (AllocationsModel) copier.getAllocations();
		Product product = (Product) copier.getProduct();
		Subset subset = (Subset) copier.getSubset();

		// The target project is named after the subset.
		String projectName = subset.getName();
		IProject project = root.getProject(projectName);
		if (!project.exists()) {
			logInfo("Create Project {0}", projectName);
			createProject(npm, root, project);
		}
		// The returned folder is not used; the call only ensures that Models exists.
		getFolder(project, npm);

		logDebug("Register allocations");
		// Allocations are registered before anything is saved, so a later save failure leaves them
		// registered.
		this.allocationService.registerAllocations(allocations);

		BreakdownResult br = new BreakdownResult(product, subset, allocations);
		results.add(br);

		{
			String uri = subset.getUri().toPlatformString(true);
			logInfo("Save Subset {0} to {1}", subset, uri);
			Resource subsetResource = subset.getResource();
			// The subset resource must belong to a DiResourceSet; the whole set, not just the
			// subset resource, is saved below.
			DiResourceSet resourceSet = (DiResourceSet) subsetResource.getResourceSet();
			Resource diResource = resourceSet.getDiResource();
			TransactionalEditingDomain editingDomain = resourceSet.getTransactionalEditingDomain();
			// The returned page manager is not kept; this call is made before the resource set is
			// saved.
			EditorUtils.getTransactionalIPageMngr(diResource, editingDomain);
			resourceSet.save(npm);
			monitor.worked(SAVE_WORK);
		}

		{
			String uri = allocations.getUri().toPlatformString(true);
			logInfo("Save Allocations to {0}", uri);
			Resource allocResource = allocations.getResource();
			// Saves only the allocations resource, with default options.
			allocResource.save(null);
			monitor.worked(SAVE_WORK);
		}

	}

	/**
	 * Returns the project's Models folder, creating it with force and local flags when it is
	 * absent.
	 */
	private IFolder getFolder(IProject project, IProgressMonitor monitor) throws CoreException {

		IFolder folder = project.getFolder("Models");
		if (!folder.exists()) {
			folder.create(true, true, monitor);
		}

		return folder;
	}

	private void createProject(IProgressMonitor monitor, IWorkspaceRoot root, IProject project) throws CoreException {

		IProjectDescription description = root.getWorkspace().newProjectDescription(project.getName());
		description.setNatureIds(new String[] { "org.topcased.core.topcasednature" });
		project.create(description, monitor);
		// A newly created project is closed, and it must be open before getFolder can create the
		// Models folder in it.
		project.open(monitor);
	}

}
