/*
 * Builds breakdown jobs that split a product model into subsets. For each subset name it finds two
 * files: a subset file inside a folder produced by a CreateSubsetJob, and an allocation file next
 * to the product model. It checks each selected block, creates an empty subset model and an
 * allocation model carrying the SysML profile and the MARTE Alloc profile, and registers the
 * blocks in a ModelBreakdownCopier. The copiers are then wrapped with the allocation service in a
 * ModelBreakdownJob. The collaborating services sit in atomic references filled by setter methods,
 * so each must be set before a breakdown runs.
 */
package org.sytenia.model.breakdown.papyrus.internal.service;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.papyrus.log.LogHelper;
import org.eclipse.papyrus.umlutils.PackageUtil;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.Profile;
import org.eclipse.uml2.uml.resource.UMLResource;
import org.sytenia.model.breakdown.BreakdownException;
import org.sytenia.model.breakdown.model.IBuildingBlock;
import org.sytenia.model.breakdown.model.IModel;
import org.sytenia.model.breakdown.model.IProduct;
import org.sytenia.model.breakdown.papyrus.internal.BundleActivator;
import org.sytenia.model.breakdown.papyrus.internal.job.CreateSubsetJob;
import org.sytenia.model.breakdown.papyrus.internal.job.ModelBreakdownJob;
import org.sytenia.model.breakdown.papyrus.internal.util.ModelBreakdownCopier;
import org.sytenia.model.breakdown.papyrus.model.AllocationsModel;
import org.sytenia.model.breakdown.papyrus.model.BuildingBlock;
import org.sytenia.model.breakdown.papyrus.model.Product;
import org.sytenia.model.breakdown.papyrus.model.Subset;
import org.sytenia.model.breakdown.papyrus.model.UmlModel;
import org.sytenia.model.breakdown.papyrus.service.IModelBreakdownPreference;
import org.sytenia.model.breakdown.service.IAllocationService;
import org.sytenia.model.breakdown.service.IModelBreakdownService;
import org.sytenia.model.breakdown.service.IModelService;
import org.sytenia.model.breakdown.service.IModelValidationService;
import org.sytenia.model.breakdown.service.ISubsetService;

public class ModelBreakdownService implements IModelBreakdownService {

	/**
	 * Each service reference starts out empty and is filled only by its setter, so its getter
	 * returns null until then.
	 */
	private final AtomicReference<IModelService> refModelService;

	private final AtomicReference<IAllocationService> refAllocationService;

	private final AtomicReference<ISubsetService> refSubsetService;
	
	private final AtomicReference<IModelBreakdownPreference> refPreferenceService;

	private final AtomicReference<IModelValidationService> refValidationService;

	/**
	 * Argument 1 is the model name and argument 2 is the subset name, so model "Car" and subset
	 * "Engine" give "Car-Engine_Allocations". getAllocationFile adds the extension afterwards.
	 */
	private static final String ALLOCATION_FILE_NAME = "%1$s-%2$s_Allocations";

	/**
	 * Matches allocation file names that include the extension and have a hyphen somewhere before
	 * "_Allocations.uml", for example "Car-Engine_Allocations.uml".
	 */
	public static final Pattern ALLOCATION_FILE_NAME_PATTERN = Pattern
			.compile("^.*-.*_Allocations\\.uml$");

	private final LogHelper logger;

	public ModelBreakdownService() {
		refModelService = new AtomicReference<IModelService>();
		refAllocationService = new AtomicReference<IAllocationService>();
		refSubsetService = new AtomicReference<ISubsetService>();
		refPreferenceService = new AtomicReference<IModelBreakdownPreference>();
		refValidationService = new AtomicReference<IModelValidationService>();
		logger=new LogHelper(BundleActivator.getDefault());
	}

	/**
	 * Builds one copier per distinct key of the multimap, each fed with the blocks stored under
	 * that key. An empty multimap yields a job with no copiers. The job is returned without being
	 * scheduled here.
	 */
	@Override
	public ModelBreakdownJob breakdown(final IProduct product,
			final Multimap<String, IBuildingBlock> subset, final boolean checkLogicalCompleteness)
			throws BreakdownException, InterruptedException {

		logger.info("Starting a Breakdown");
		final List<ModelBreakdownCopier> copiers = Lists.newArrayList(); // list
																			// of
																			// copier
		for (final String name : subset.keySet()) {
			final ModelBreakdownCopier copier = createCopier(product, name,
					subset.get(name)); // create a model breakdown copier
			if (checkLogicalCompleteness) {		
				// The logical blocks are queried again for every subset name, and each copier
				// compares its own registered blocks against the full logical set.
				Set<IBuildingBlock> blocks = getModelService()
						.getLogicalBuildingBlocks(product); // get the list of
															// logical building
															// blocks
				copier.checkCompleteness(blocks); // check the logical building
													// block completeness
													// between the logical
													// building blocks and the
													// copier
			}
			copiers.add(copier);
		}
		final ModelBreakdownJob job = new ModelBreakdownJob(
				getAllocationService(), copiers);
		return job;
	}

	/**
	 * Lists the files a breakdown of the same multimap would target, two per subset name, in a
	 * hash set so repeated files collapse. Resolving a subset file runs a CreateSubsetJob and
	 * waits for it, so this call has that side effect too.
	 */
	public Set<IFile> getImpactedFiles(IProduct product,
			Multimap<String, IBuildingBlock> subset) throws BreakdownException {
		Set<IFile> result = Sets.newHashSet();
		for (String name : subset.keySet()) {
			result.add(getAllocationFile(product, name));
			result.add(getSubsetFile(name));
		}
		return result;
	}

	/**
	 * Single-subset form of breakdown: it creates one copier and never runs the logical
	 * completeness check.
	 */
	@Override
	public ModelBreakdownJob extractSubset(final IProduct product,
			final String name, final Iterable<IBuildingBlock> blocks)
			throws BreakdownException, InterruptedException {
		logger.info("Extract a susbset");
		final ModelBreakdownCopier copier = createCopier(product, name, blocks);
		final ModelBreakdownJob job = new ModelBreakdownJob(
				getAllocationService(), copier);
		return job;

	}

	/**
	 * Both files are resolved before the argument checks run, so the CreateSubsetJob has already
	 * run by the time a null product or a wrong block type throws.
	 */
	private ModelBreakdownCopier createCopier(final IProduct product,
			final String name, final Iterable<IBuildingBlock> blocks)
			throws BreakdownException {
		logger.debug("Create the Breakdown copier");
		final IFile subsetFile = getSubsetFile(name);
		final IFile allocationFile = getAllocationFile(product, name);

		Preconditions.checkNotNull(product);
		Preconditions.checkNotNull(blocks);
		Preconditions.checkArgument(product instanceof Product);
		final Product prod = (Product) product;

		// Every block must be non-null and a BuildingBlock. checkBreakable also validates the
		// whole product once per block.
		for (final IBuildingBlock block : blocks) {
			Preconditions.checkNotNull(block);
			checkBreakable(prod, block);
		}

		final Subset subset = (Subset) getSubsetService().createEmptySubset(
				name, subsetFile);
		final IModel allocM = getModelService().createEmtpyModel(
				allocationFile);
		// Assumes createEmtpyModel returns a UmlModel that wraps a UML Model.
		final Model allocModel = (Model) ((UmlModel) allocM).getUmlElement();
		// The model is named after its file without the extension, for example
		// "Car-Engine_Allocations".
		allocModel.setName(getName(allocationFile));
		final URI sysmlProfileUri = URI
				.createURI("pathmap://SysML_PROFILES/SysML.profile.uml");
		final Profile sysml = (Profile) PackageUtil.loadPackage(
				sysmlProfileUri, allocModel.eResource().getResourceSet());
		// A profile is applied only when its pathmap URI resolves to a loaded package. Otherwise
		// the model is left without it.
		if (sysml != null) {
			PackageUtil.applyProfile(allocModel, sysml, true);
		}

		final URI marteProfileUri = URI
				.createURI("pathmap://Papyrus_PROFILES/MARTE.profile.uml");
		final Profile marte = (Profile) PackageUtil.loadPackage(marteProfileUri,
				allocModel.eResource().getResourceSet());
		// From MARTE, only the Alloc profile nested in MARTE_Foundations is applied, not the whole
		// MARTE profile.
		if (marte != null) {
			final org.eclipse.uml2.uml.Package marteFond = marte
					.getNestedPackage("MARTE_Foundations");

			final Profile alloc = (Profile) marteFond.getMember("Alloc");
			PackageUtil.applyProfile(allocModel, alloc, false);

		}

		final AllocationsModel allocations = new AllocationsModel(allocModel,
				prod, subset);

		return extract(prod, subset, allocations, blocks);
	}

	/**
	 * The path is built from the file's string form. Removing the extension and taking the last
	 * segment gives the bare file name, so ".../Car-Engine_Allocations.uml" yields
	 * "Car-Engine_Allocations".
	 */
	private String getName(final IFile file) {
		IPath path = new org.eclipse.core.runtime.Path(file.toString());
		path = path.removeFileExtension();
		return path.lastSegment();
	}

	/**
	 * The copier receives every physical building block of the product together with the
	 * preference, and the selected blocks are registered in their iteration order.
	 */
	private ModelBreakdownCopier extract(final Product product,
			final Subset subset, final AllocationsModel allocations,
			final Iterable<IBuildingBlock> iblocks) throws BreakdownException {
		logger.debug("Extract building blocks");
		final Set<IBuildingBlock> allBlocks = getModelService()
				.getPhysicalBuildingBlocks(product);
		final ModelBreakdownCopier copier = new ModelBreakdownCopier(product,
				subset, allocations, getPreference(), allBlocks);

		final List<BuildingBlock> blocks = Lists.newArrayList();

		for (IBuildingBlock b : iblocks) {
			// createCopier has already rejected any block that is not a BuildingBlock, so this
			// cast follows from that check.
			blocks.add((BuildingBlock) b);
		}
		copier.register(blocks);
		return copier;
	}

	/**
	 * The subset file is "<name>.uml" inside the folder returned by the CreateSubsetJob, so
	 * "Engine" gives "Engine.uml".
	 */
	private IFile getSubsetFile(final String name) throws BreakdownException {
		logger.debug("Get subset file");
		final IFolder folder = createResources(name);
		return folder.getFile(name + '.' + UMLResource.FILE_EXTENSION);
	}

	/**
	 * Places the allocation file in the model's own folder. The model file name is dropped, the
	 * formatted name and the extension are added, so platform:/resource/P/models/Car.uml with
	 * subset "Engine" becomes /P/models/Car-Engine_Allocations.uml.
	 */
	private IFile getAllocationFile(final IModel model, final String name) {
		logger.debug("Get the allocation file");
		final String fileName = String.format(ALLOCATION_FILE_NAME,
				model.getName(), name);
		final URI uri = model.getUri();

		// toPlatformString returns null for URIs outside the platform scheme, so the workspace path
		// of the file at that location is used instead.
		final String platformUri = uri.toPlatformString(true);
		IPath path;
		if (platformUri != null) {
			path = new Path(platformUri);
		} else {
			// For a file-scheme URI, the local path is mapped back to a workspace file to get its
			// workspace-relative full path.
			path = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(uri.toFileString())).getFullPath();
		}
		path = path.removeLastSegments(1);
		path = path.append(fileName);
		path = path.addFileExtension(UMLResource.FILE_EXTENSION);
		final IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();

		final IFile file = root.getFile(path);
		return file;
	}

	/**
	 * Blocks the calling thread until the scheduled job finishes and then takes its folder. An
	 * interruption while waiting becomes a BreakdownException.
	 */
	private IFolder createResources(final String name)
			throws BreakdownException {
		final CreateSubsetJob createSubsetJob = new CreateSubsetJob(name);
		createSubsetJob.schedule();
		try {
			createSubsetJob.join();
			return createSubsetJob.getFolder();
		} catch (final InterruptedException e) {

			throw new BreakdownException("Fail to create Subset Project", e);
		}
	}

	/**
	 * Rejects blocks that are not BuildingBlock instances and then runs the validation service on
	 * the product.
	 */
	private void checkBreakable(final Product product, final IBuildingBlock block)
			throws BreakdownException {
		if (!(block instanceof BuildingBlock)) {
			throw new BreakdownException("Invalid class for Building Block");
		}

		getValidationService().check(product);

	}

	public IModelService getModelService() {
		return refModelService.get();
	}

	public IAllocationService getAllocationService() {
		return refAllocationService.get();
	}

	public ISubsetService getSubsetService() {
		return refSubsetService.get();
	}

	public void setModelService(final IModelService modelService) {
		refModelService.set(modelService);
	}

	/**
	 * compareAndSet clears the reference only if it still holds the given instance, so unsetting a
	 * replaced service leaves the newer one bound.
	 */
	public void unsetModelService(final IModelService modelService) {
		refModelService.compareAndSet(modelService, null);
	}

	public void setAllocationService(
			final IAllocationService allocationService) {
		refAllocationService.set(allocationService);
	}

	public void unsetAllocationService(
			final IAllocationService allocationService) {
		refAllocationService.compareAndSet(allocationService, null);
	}

	public void setSubsetService(final ISubsetService subsetService) {
		refSubsetService.set(subsetService);
	}

	public void unsetSubsetService(final ISubsetService subsetService) {
		refSubsetService.compareAndSet(subsetService, null);
	}

	public IModelBreakdownPreference getPreference() {
		return refPreferenceService.get();
	}

	public void setPreference(IModelBreakdownPreference preference) {
		refPreferenceService.set(preference);
	}

	public void unsetPreference(IModelBreakdownPreference preference) {
		refPreferenceService.compareAndSet(preference, null);
	}

	public IModelValidationService getValidationService() {
		return refValidationService.get();
	}

	public void setValidationService(IModelValidationService service) {
		refValidationService.set(service);
	}

	public void unsetValidationService(IModelValidationService service) {
		refValidationService.compareAndSet(service, null);
	}

}
