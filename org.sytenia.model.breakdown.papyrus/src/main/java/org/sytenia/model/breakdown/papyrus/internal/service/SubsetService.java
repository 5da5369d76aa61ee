package org.sytenia.model.breakdown.papyrus.internal.service;

import com.google.common.collect.Sets;

import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.papyrus.core.utils.DiResourceSet;
import org.eclipse.papyrus.log.LogHelper;
import org.eclipse.papyrus.resource.uml.UmlUtils;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.UMLFactory;
import org.sytenia.model.breakdown.model.IAllocationsModel;
import org.sytenia.model.breakdown.model.IModel;
import org.sytenia.model.breakdown.model.ISubset;
import org.sytenia.model.breakdown.papyrus.internal.BundleActivator;
import org.sytenia.model.breakdown.papyrus.model.Subset;
import org.sytenia.model.breakdown.papyrus.service.IModelBreakdownPreference;
import org.sytenia.model.breakdown.service.IAllocationService;
import org.sytenia.model.breakdown.service.ISubsetService;

/**
 * The subset service use to collect/lookup on the subset.
 */
public class SubsetService implements ISubsetService {

    /**
     * The allocation service.
     */
    private final AtomicReference<IAllocationService> refAllocationsService;

    /**
     * The preference service.
     */
    private final AtomicReference<IModelBreakdownPreference> preference;

    /**
     * Log helper.
     */
    private final LogHelper logger = new LogHelper(BundleActivator.getDefault());

    /**
     * Constructor by default.
     */
    public SubsetService() {
        // AtomicReferences let services be set and cleared from another thread and still be seen
        // here.
        this.refAllocationsService = new AtomicReference<IAllocationService>();
        this.preference = new AtomicReference<IModelBreakdownPreference>();
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.sytenia.model.breakdown.service.ISubsetService#findAllSubsets()
     */
    public Set<ISubset> findAllSubsets() {
        logger.info("Find all subset");
        Set<ISubset> result = Sets.newHashSet();

        for (IAllocationsModel allocations : getAllocationsService().findAllAllocations()) {
            result.add(allocations.getSubsetModel());
        }

        return result;
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.sytenia.model.breakdown.service.ISubsetService#findSubsetsByModel(org.sytenia.model.breakdown.model.IModel)
     */
    public Set<ISubset> findSubsetsByModel(final IModel model) {
        logger.info("Find subset for " + model);
        Set<ISubset> result = Sets.newHashSet();
        // A null model yields an empty set without querying the allocation service.
        if (model != null) {
            for (IAllocationsModel allocations : getAllocationsService().getSpecificationAllocations(model)) {
                result.add(allocations.getSubsetModel());
            }
            return result;
        }
        return result;
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.sytenia.model.breakdown.service.ISubsetService#createEmptySubset(String, IFile)
     */
    @Override
    public ISubset createEmptySubset(final String name, final IFile file) {
        logger.info("Create empty subset");

        // Create the model
        Model model = UMLFactory.eINSTANCE.createModel();
        model.setName(name);

        // Create the resource
        DiResourceSet modelSet = new DiResourceSet();
        // The new model becomes the content of the UML resource created for the given file.
        modelSet.createsModels(file);
        Resource resource = UmlUtils.getUmlModel(modelSet).getResource();
        resource.getContents().add(model);

        // Create the basic structure for a model
        IModelBreakdownPreference pref = getPreference();

        // Add allocation package
        model.createNestedPackage(pref.getAllocationPackageName());

        // Add context package
        org.eclipse.uml2.uml.Package context = model.createNestedPackage(pref.getContextPackageName());
        context.createNestedPackage("Actors");
        context.createNestedPackage("Domains");
        context.createNestedPackage("Interfaces");
        context.createNestedPackage("PhysicalLaws");
        context.createNestedPackage("RelatedProducts");

        // Add logical package
        org.eclipse.uml2.uml.Package logicalView = model.createNestedPackage(pref.getLogicalPackageName());
        logicalView.createNestedPackage("Architecture");
        logicalView.createNestedPackage("Events");
        logicalView.createNestedPackage("UseCases");

        // Add physical package
        model.createNestedPackage(pref.getPhysicalPackageName());

        // Add requirement package
        model.createNestedPackage(pref.getRequirementsPackageName());

        return new Subset(model);
    }

    /**
     * Get a reference on the allocation service.
     * 
     * @return the allocationService
     */
    public IAllocationService getAllocationsService() {
        return this.refAllocationsService.get();
    }

    /**
     * Set an allocation service.
     * 
     * @param allocationService
     *            the allocationService to set
     */
    public void setAllocationsService(final IAllocationService allocationService) {
        this.refAllocationsService.set(allocationService);
    }

    /**
     * Unset an allocation service.
     * 
     * @param allocationService
     *            the allocationService to unset
     */
    public void unsetAllocationsService(final IAllocationService allocationService) {
        // Clears only when the given instance is still current, so unsetting a replaced service
        // keeps the newer one.
        this.refAllocationsService.compareAndSet(allocationService, null);
    }

    /**
     * Get a preference service.
     * 
     * @return An instance of preference
     */
    public IModelBreakdownPreference getPreference() {
        return this.preference.get();
    }

    /**
     * Set the preference service.
     * 
     * @param preference
     *            Preference service
     */
    public void setPreference(final IModelBreakdownPreference preference) {
        this.preference.set(preference);
    }

    /**
     * Unset the preference service.
     * 
     * @param preference
     *            Preference service
     */
    public void unsetPreference(final IModelBreakdownPreference preference) {
        // Same compare-and-clear rule as for the allocation service.
        this.preference.compareAndSet(preference, null);
    }
}
