package org.sytenia.model.breakdown.papyrus.internal.service;

import com.google.common.base.Joiner;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.papyrus.MARTE.MARTE_Foundations.Alloc.Assign;
import org.eclipse.papyrus.log.LogHelper;
import org.eclipse.papyrus.sysml.util.SysmlResource;
import org.eclipse.uml2.uml.Comment;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.ElementImport;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.PackageImport;
import org.eclipse.uml2.uml.Stereotype;
import org.sytenia.model.breakdown.InvalidModelException;
import org.sytenia.model.breakdown.model.IAllocationsModel;
import org.sytenia.model.breakdown.model.IModel;
import org.sytenia.model.breakdown.papyrus.internal.BundleActivator;
import org.sytenia.model.breakdown.papyrus.model.AllocationsModel;
import org.sytenia.model.breakdown.papyrus.model.UmlModel;
import org.sytenia.model.breakdown.papyrus.service.IModelBreakdownPreference;
import org.sytenia.model.breakdown.service.IAllocationService;
import org.sytenia.model.breakdown.service.IModelValidationService;

/**
 * The ModelValidationService is used to validate that the elements of the model respect the template.
 */
public class ModelValidationService implements IModelValidationService {

    /**
     * Reference to the allocation service
     */
    private final AtomicReference<IAllocationService> allocationService;

    /**
     * Reference to the preference service.
     */
    private final AtomicReference<IModelBreakdownPreference> refPreferenceService;

    /**
     * Log helper.
     */
    private final LogHelper logger = new LogHelper(BundleActivator.getDefault());

    /**
     * The id of the assign stereotype
     */
    private static final String MARTE_ASSIGN_ID = "MARTE::MARTE_Foundations::Alloc::Assign";

    /**
     * Constructor by default.
     */
    public ModelValidationService() {
        // Held in AtomicReferences so that services set or cleared from another thread are seen
        // here without extra locking.
        this.allocationService = new AtomicReference<IAllocationService>();
        this.refPreferenceService = new AtomicReference<IModelBreakdownPreference>();
    }

    /**
     * Check all element of the model.
     * 
     * @param skipModelTemplateValidation
     *            <code>True</code> if the model template must not be validate
     * @throws InvalidModelException
     *             An exception which indicate if a model or an allocation is invalid
     */
    public void checkAll(final boolean skipModelTemplateValidation) throws InvalidModelException {

        // Find all allocation model
        Set<IAllocationsModel> allocations = getAllocationService().findAllAllocations();

        // Map model and parent
        Map<IModel, IAllocationsModel> parentAllocation = Maps.newHashMap();
        Multimap<IModel, IAllocationsModel> childrenAllocations = HashMultimap.create();
        // A model can be the product of several allocations and the subset of another, so this set
        // makes each model's template be checked once per pass. It relies on IModel equals and
        // hashCode. An empty allocation set checks nothing and returns normally.
        Set<IModel> checkedModel = Sets.newHashSet();

        // Check all allocation
        for (IAllocationsModel allocation : allocations) {

            // Check the allocation
            IModel product = allocation.getProductModel();
            IModel subset = allocation.getSubsetModel();
            // The allocation is validated before the single-parent rule, so an invalid allocation
            // is reported first, even when its subset also has a second parent.
            check(allocation);

            // Check only one parent by model
            IAllocationsModel parentAlloc = parentAllocation.get(subset);
            // A subset may have only one parent allocation, while a product may have any number of
            // children. The first allocation seen for a subset is kept and the next one raises, so
            // which two models the message names depends on set iteration order.
            if (parentAlloc != null) {
                String message = String.format(
                    "The model '%s' is already an implementation of '%s' !\nOnly one implementation is allowed", getLabel(subset),
                    getLabel(parentAlloc.getProductModel()));
                throw new InvalidModelException(message);
            }
            parentAllocation.put(subset, allocation);

            // Map the children of a model
            childrenAllocations.put(product, allocation);

            // Check each model once
            if (!skipModelTemplateValidation) {
                // Skipped entirely when the template check is disabled; allocations are still
                // checked above.
                if (!checkedModel.contains(product)) {
                    check(product);
                    checkedModel.add(product);
                }
                if (!checkedModel.contains(subset)) {
                    check(subset);
                    checkedModel.add(subset);
                }
            }
        }

    }

    /**
     * Create a label for a model.
     * 
     * @param model
     *            An IModel object
     * @return String
     */
    private String getLabel(final IModel model) {
        return model.toString();
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.sytenia.model.breakdown.service.IModelValidationService#check(org.sytenia.model.breakdown.model.IModel)
     */
    public void check(final IModel imodel) throws InvalidModelException {
        // These guards turn null or foreign model types into InvalidModelException instead of a
        // NullPointerException or ClassCastException.
        if (imodel == null) {
            throw new InvalidModelException("Model is null !");
        }
        if (!(imodel instanceof UmlModel)) {
            throw new InvalidModelException("Model is not an UmlModel !");
        }
        // The type argument is not checked at run time; an element that is not a Model fails with
        // ClassCastException on the next line.
        UmlModel<Model> model = (UmlModel<Model>)imodel;
        Model umlElement = model.getUmlElement();

        // Check context package
        org.eclipse.uml2.uml.Package contextPkg = shouldContainsPackage(umlElement, getPreference().getContextPackageName());
        checkContextPackage(contextPkg);

        // Check logical package
        org.eclipse.uml2.uml.Package logicalViewPkg = shouldContainsPackage(umlElement, getPreference().getLogicalPackageName());
        checkLogicalViewPackage(logicalViewPkg);

        // The physical package only has to exist; its content is not constrained here.
        shouldContainsPackage(umlElement, getPreference().getPhysicalPackageName());

        // Check allocations package
        org.eclipse.uml2.uml.Package allocPkg = shouldContainsPackage(umlElement, getPreference().getAllocationPackageName());
        // Must run after the logical and physical lookups above. checkAllocPackage fetches both
        // again with getNestedPackage and relies on their presence having been verified.
        checkAllocPackage(allocPkg);

        // The requirements package is optional. When it is missing, the check passes, unlike the
        // packages required through shouldContainsPackage.
        org.eclipse.uml2.uml.Package requirementPkg = umlElement.getNestedPackage(getPreference().getRequirementsPackageName());
        if (requirementPkg != null) {

            // Check requirement package
            checkRequirements(requirementPkg);
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.sytenia.model.breakdown.service.IModelValidationService#check(org.sytenia.model.breakdown.model.IAllocationsModel)
     */
    public void check(final IAllocationsModel allocation) throws InvalidModelException {
        if (allocation == null) {
            throw new InvalidModelException("Allocation is <null> !");
        }
        if (!(allocation instanceof AllocationsModel)) {
            throw new InvalidModelException("Allocation is not an AllocationsModel !");
        }
        Model model = ((AllocationsModel)allocation).getUmlElement();

        // The allocation model must contain its own logical and physical packages. Only Assign
        // comments owned directly by them are checked; comments in nested packages are not.
        org.eclipse.uml2.uml.Package logicalViewPkg = shouldContainsPackage(model, getPreference().getLogicalPackageName());
        checkAllocationAssign(logicalViewPkg);

        org.eclipse.uml2.uml.Package physicalViewPkg = shouldContainsPackage(model, getPreference().getPhysicalPackageName());
        checkAllocationAssign(physicalViewPkg);
    }

    /**
     * Check a package where some Assign stereotype are present. This method check the from and to of each Assign.
     * 
     * @param pkg
     *            A package which should contain Assign stereotype
     * @throws InvalidModelException
     *             The model is not valid
     */
    private void checkAllocationAssign(final org.eclipse.uml2.uml.Package pkg) throws InvalidModelException {
        // Comments that do not carry the Assign stereotype are skipped.
        for (Comment comment : pkg.getOwnedComments()) {
            Stereotype stereotype = comment.getAppliedStereotype(MARTE_ASSIGN_ID);
            if (stereotype != null) {
                Assign assign = (Assign)comment.getStereotypeApplication(stereotype);
                // The first "from" end fixes the reference model, and every other "from" end must
                // belong to that same model. An empty list passes.
                Model model = null;
                List<Element> from = assign.getFrom();
                for (Element elt : from) {
                    if (model == null) {
                        model = elt.getModel();
                    } else {
                        if (!model.equals(elt.getModel())) {
                            String message = String.format("Product model should be '%s' instead of '%s'", getLabel(model),
                                getLabel(elt.getModel()));
                            throw new InvalidModelException(message);
                        }
                    }
                }

                // Reset so the "to" ends are only compared among themselves. "from" and "to" may
                // lie in different models.
                model = null;
                List<Element> to = assign.getTo();
                for (Element elt : to) {
                    if (model == null) {
                        model = elt.getModel();
                    } else {
                        if (!model.equals(elt.getModel())) {
                            String message = String.format("Subset model should be '%s' instead of '%s'", getLabel(model),
                                getLabel(elt.getModel()));
                            throw new InvalidModelException(message);
                        }
                    }
                }

            }
        }
    }

    /**
     * Get the label related to an element.
     * 
     * @param elt
     *            An element
     * @return A string label
     */
    private String getLabel(final NamedElement elt) {
        // Chosen over the Element overload for any NamedElement, such as Model or Package, so
        // messages show the element name.
        return elt.getName();
    }

    /**
     * Get the label related to an element.
     * 
     * @param elt
     *            An element
     * @return A string label
     */
    private String getLabel(final Element elt) {
        // A comment has no name, so its label is the body cut to 16 characters. For example,
        // "Allocates the motor controller" gives "'Allocates the mo ...'". The ellipsis is always
        // added, and a null body gives "'null ...'".
        if (elt != null && elt instanceof Comment) {
            Comment comment = (Comment)elt;
            String body = comment.getBody();
            if (body != null && body.length() > 16) {
                body = body.substring(0, 16);
            }
            return String.format("'%s ...'", body);
        }
        return String.valueOf(elt);
    }

    /**
     * Check that the allocations package contains only comments, and that each assign links elements of the logical
     * package to elements of the physical package.
     * 
     * @param allocPkg
     *            The allocation package
     * @throws InvalidModelException
     *             The allocation package contains a not comment
     */
    private void checkAllocPackage(final org.eclipse.uml2.uml.Package allocPkg) throws InvalidModelException {
        // Runs first, so any owned element that is not a Comment fails before any Assign is
        // inspected.
        checkElementsClasses(allocPkg, Comment.class);

        // Check each assign is allocated on element into logical and physical package
        org.eclipse.uml2.uml.Package logicalViewPkg = allocPkg.getModel().getNestedPackage(getPreference().getLogicalPackageName());
        org.eclipse.uml2.uml.Package physicalViewPkg = allocPkg.getModel().getNestedPackage(getPreference().getPhysicalPackageName());
        // Each "from" end must lie anywhere under the logical package and each "to" end anywhere
        // under the physical package of this same model. Ends that are not NamedElements are not
        // checked.
        for (Comment comment : allocPkg.getOwnedComments()) {
            Stereotype stereotype = comment.getApplicableStereotype(MARTE_ASSIGN_ID);
            if (stereotype != null) {
                Assign assign = (Assign)comment.getStereotypeApplication(stereotype);
                if (assign != null) {
                    List<Element> from = assign.getFrom();
                    for (Element elt : from) {
                        if (elt instanceof NamedElement) {
                            checkContainingPackage((NamedElement)elt, logicalViewPkg);
                        }
                    }
                    List<Element> to = assign.getTo();
                    for (Element elt : to) {
                        if (elt instanceof NamedElement) {
                            checkContainingPackage((NamedElement)elt, physicalViewPkg);
                        }
                    }
                } else {
                    // A comment where Assign is applicable but not applied is only logged; the
                    // check continues.
                    String msg = String.format("The comment '%s' is not an assignation", getLabel(comment));
                    logger.warn(msg);
                }
            }
        }

    }

    /**
     * Check the an element is containing in a package.
     * 
     * @param elt
     *            An element
     * @param pack
     *            The supposed containing package
     * @throws InvalidModelException
     *             The element is not contain in the package
     */
    private void checkContainingPackage(final NamedElement elt, final org.eclipse.uml2.uml.Package pack) throws InvalidModelException {
        // The walk starts at the container, so the package itself does not count as containing
        // itself. Any nesting depth is accepted, and the walk ends at the root.
        EObject container = elt.eContainer();
        while (container != null) {
            if (container instanceof org.eclipse.uml2.uml.Package) {
                org.eclipse.uml2.uml.Package pkg = (org.eclipse.uml2.uml.Package)container;
                if (pkg.equals(pack)) {
                    return;
                }
            }
            container = container.eContainer();
        }

        // Throw an exception. The element is not contained by the packge
        String message = String.format("The element '%s' is not containing by the '%s' package !", getLabel(elt), getLabel(pack));
        throw new InvalidModelException(message);
    }

    /**
     * Check that the requirements package is containing requirements only.
     * 
     * @param requirementPkg
     *            The package containing the requirements
     * @throws InvalidModelException
     *             The package containing other element than requirement.
     */
    private void checkRequirements(final org.eclipse.uml2.uml.Package requirementPkg) throws InvalidModelException {
        // Only owned members are checked. Owned comments are not members, so they are allowed.
        for (NamedElement elt : requirementPkg.getOwnedMembers()) {
            Stereotype stereotype = elt.getAppliedStereotype(SysmlResource.REQUIREMENT_ID);
            if (stereotype == null) {
                String message = String.format("Invalid '%s' ! Only requirement is allowed into '%s'", getLabel(elt),
                    getLabel(requirementPkg));
                throw new InvalidModelException(message);
            }
        }
    }

    /**
     * Check that the logical view contains a list of packages.
     * 
     * @param logicalViewPkg
     *            The logical view
     * @throws InvalidModelException
     *             A package is missing
     */
    private void checkLogicalViewPackage(final org.eclipse.uml2.uml.Package logicalViewPkg) throws InvalidModelException {
        // Should contains the Architecture package.
        shouldContainsPackage(logicalViewPkg, "Architecture");

        // Should contains the UseCases package.
        shouldContainsPackage(logicalViewPkg, "UseCases");

        // Should contains the Events package.
        shouldContainsPackage(logicalViewPkg, "Events");
    }

    /**
     * Check that the context view contains a list of packages.
     * 
     * @param contextPkg
     *            The context view
     * @throws InvalidModelException
     *             A package is missing
     */
    private void checkContextPackage(final org.eclipse.uml2.uml.Package contextPkg) throws InvalidModelException {
        // Should contains the Domains package
        shouldContainsPackage(contextPkg, "Domains");

        // Should contains the PhysicalLaws package
        shouldContainsPackage(contextPkg, "PhysicalLaws");

        // Should contains the Actors package
        shouldContainsPackage(contextPkg, "Actors");

        // Should contains the RelatedProducts package
        shouldContainsPackage(contextPkg, "RelatedProducts");

        // Should contains the Interfaces package
        shouldContainsPackage(contextPkg, "Interfaces");

        org.eclipse.uml2.uml.Package interfacePkg = (org.eclipse.uml2.uml.Package)contextPkg.getOwnedMember("Interfaces");
        // Interfaces, and every package nested in it, may hold only imports, comments and
        // packages.
        checkOnlyImport(interfacePkg);
    }

    /**
     * Check that the interface package and its nested packages contain only imports, comments and packages.
     * 
     * @param interfacePkg
     *            The interface package
     * @throws InvalidModelException
     *             The package contains another kind of element
     */
    private void checkOnlyImport(final org.eclipse.uml2.uml.Package interfacePkg) throws InvalidModelException {
        checkElementsClasses(interfacePkg, PackageImport.class, ElementImport.class, Comment.class, org.eclipse.uml2.uml.Package.class);
        EList<Element> elements = interfacePkg.getOwnedElements();
        for (org.eclipse.uml2.uml.Package pkg : Iterables.filter(elements, org.eclipse.uml2.uml.Package.class)) {
            // Recursion follows the package nesting, so the rule applies at any depth.
            checkOnlyImport(pkg);
        }
    }

    /**
     * Check that a packages contains only list of specific type.
     * 
     * @param pkg
     *            The package
     * @param classes
     *            The list of the classes
     * @throws InvalidModelException
     *             The pkg is not containing an element which is not of one the type specified
     */
    private void checkElementsClasses(final org.eclipse.uml2.uml.Package pkg, final Class<? extends Element>... classes)
            throws InvalidModelException {
        boolean isOk = false;
        for (Element elt : pkg.getOwnedElements()) {
            // Reset for each element. An empty package passes, an empty class list rejects any
            // element, and the check stops at the first offending element.
            isOk = false;
            for (Class<? extends Element> clazz : classes) {
                if (clazz.isInstance(elt)) {
                    isOk = true;
                    break;
                }
            }
            if (!isOk) {
                // The type list is rendered as simple names, for example "PackageImport,
                // ElementImport, Comment, Package".
                String message = String
                    .format("The package '%s' shoud contains only element of type {%s}", getLabel(pkg), getLabel(classes));
                throw new InvalidModelException(message);
            }
        }

    }

    /**
     * Return all the simple name of the class separate by coma.
     * 
     * @param classes
     *            An array of class
     * @return The simple names joined by a comma
     */
    private String getLabel(final Class<? extends Element>[] classes) {
        List<String> labels = Lists.newArrayList();
        for (Class<?> clazz : classes) {
            labels.add(clazz.getSimpleName());
        }
        return Joiner.on(", ").join(labels);
    }

    /**
     * Check that the pkg contains a package.
     * 
     * @param pkg
     *            The package
     * @param packageName
     *            The name of the contained package
     * @return The contained package
     * @throws InvalidModelException
     *             Exception thrown when the contained package is not found
     */
    private org.eclipse.uml2.uml.Package shouldContainsPackage(final org.eclipse.uml2.uml.Package pkg, final String packageName)
            throws InvalidModelException {
        // Only directly nested packages are found, by name. A package deeper down does not count.
        org.eclipse.uml2.uml.Package member = pkg.getNestedPackage(packageName);
        if (member == null) {
            String message = String.format("The package '%s' should contains a '%s' package", getLabel(pkg), packageName);
            throw new InvalidModelException(message);
        }
        return member;
    }

    /**
     * Get the preference service.
     * 
     * @return The preference service
     */
    public IModelBreakdownPreference getPreference() {
        // Null until setPreference is called; the checks then fail with a NullPointerException.
        return this.refPreferenceService.get();
    }

    /**
     * Set the preference service.
     * 
     * @param preferenceService
     *            Reference to the preference service
     */
    public void setPreference(final IModelBreakdownPreference preferenceService) {
        this.refPreferenceService.set(preferenceService);
    }

    /**
     * Unset the preference service.
     * 
     * @param preferenceService
     *            Reference to the preference service
     */
    public void unsetPreference(final IModelBreakdownPreference preferenceService) {
        // Clears only when the given instance is still the current one, so a late unset for a
        // replaced service leaves the newer service in place.
        this.refPreferenceService.compareAndSet(preferenceService, null);
    }

    /**
     * Get a reference on the a allocation service.
     * 
     * @return the allocation service
     */
    public IAllocationService getAllocationService() {
        return this.allocationService.get();
    }

    /**
     * Set an allocation service.
     * 
     * @param allocationService
     *            the service to set
     */
    public void setAllocationService(final IAllocationService allocationService) {
        this.allocationService.set(allocationService);
    }

    /**
     * Unset an allocation service.
     * 
     * @param allocationService
     *            the service to unset
     */
    public void unsetAllocationService(final IAllocationService allocationService) {
        // Same rule as unsetPreference: a replaced service's unset does not clear the newer one.
        this.allocationService.compareAndSet(allocationService, null);
    }

}
