/*
 * Builds a subset UML model from a product UML model by copying selected elements with the EMF
 * Copier map, which keys each original element to its copy. register must run first: it maps the
 * product model onto the existing subset model and pairs same-named packages. It then grows the
 * set of root objects until it stops changing, from the selected block classes, their references,
 * allocation comments, satisfy abstractions and package imports, and builds empty copies of the
 * container chains. doCopy then runs four passes that the progress total in getTotalWorks counts:
 * it checks the blocks, copies each root with its contents, applies stereotypes to the copies, and
 * resolves cross references. Copying an element that the allocation predicate selects also records
 * an allocation between the original and its copy in the allocations model.
 */
package org.sytenia.model.breakdown.papyrus.internal.util;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.util.FeatureMap;
import org.eclipse.emf.ecore.util.FeatureMapUtil;
import org.eclipse.emf.edit.provider.IDisposable;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryLabelProvider;
import org.eclipse.papyrus.MARTE.MARTE_Foundations.Alloc.Assign;
import org.eclipse.papyrus.log.LogHelper;
import org.eclipse.papyrus.sysml.edit.umllayer.SysLMOverUMLItemProviderAdapterFactory;
import org.eclipse.papyrus.sysml.util.SysmlResource;
import org.eclipse.uml2.uml.Abstraction;
import org.eclipse.uml2.uml.Class;
import org.eclipse.uml2.uml.Comment;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.Package;
import org.eclipse.uml2.uml.PackageImport;
import org.eclipse.uml2.uml.Profile;
import org.eclipse.uml2.uml.ProfileApplication;
import org.eclipse.uml2.uml.Stereotype;
import org.sytenia.model.breakdown.BreakdownException;
import org.sytenia.model.breakdown.model.IAllocationsModel;
import org.sytenia.model.breakdown.model.IBuildingBlock;
import org.sytenia.model.breakdown.model.IProduct;
import org.sytenia.model.breakdown.model.ISubset;
import org.sytenia.model.breakdown.papyrus.internal.BundleActivator;
import org.sytenia.model.breakdown.papyrus.internal.func.Element2BuildingBlock;
import org.sytenia.model.breakdown.papyrus.internal.job.ModelBreakdownJob;
import org.sytenia.model.breakdown.papyrus.internal.predicate.IsAnyChildrenMatch;
import org.sytenia.model.breakdown.papyrus.internal.predicate.IsAnyContainerMatch;
import org.sytenia.model.breakdown.papyrus.internal.predicate.IsElementToAllocate;
import org.sytenia.model.breakdown.papyrus.internal.predicate.IsIterableContains;
import org.sytenia.model.breakdown.papyrus.model.AllocationsModel;
import org.sytenia.model.breakdown.papyrus.model.BuildingBlock;
import org.sytenia.model.breakdown.papyrus.model.Product;
import org.sytenia.model.breakdown.papyrus.model.Subset;
import org.sytenia.model.breakdown.papyrus.service.IModelBreakdownPreference;

/**
 * An extension of the EcoreUtil.Copier API to specify from which stereotypes an
 * object is produced.
 *
 */
public class ModelBreakdownCopier extends EcoreUtil.Copier {

    /**
     * Copier is a LinkedHashMap from originals to copies, so this class inherits Serializable and
     * declares its own version id.
     */
    private static final long serialVersionUID = -7433375596245931220L;

    private final IProduct product;

    /**
     * UML model behind the product; it is the source of every copied element and the root of the
     * searches in register.
     */
    private final Model productModel;

    private final ISubset subset;

    /**
     * Existing target model; the product model root is mapped onto it instead of being copied, so
     * top-level copies attach to it.
     */
    private final Model subsetModel;

    private final IAllocationsModel allocations;

    /**
     * Same object as allocations, cast to the concrete class so that createAllocation can call
     * addAllocation.
     */
    private final AllocationsModel allocationsModel;

    /**
     * Filled by register with every Class found in objects, each mapped to null; registerObject
     * replaces the null with the copy once that class is copied. Null until register runs.
     */
    private Map<Class, Class> classes;

    /**
     * Root elements to copy; grows only during register, and in doCopy each root is copied with
     * all of its contents.
     */
    private Set<EObject> objects;

    /**
     * Elements reached by reference for which getContainer finds no ancestor under a mapped
     * container; they are never copied and are mapped to themselves before the reference pass.
     */
    private Set<EObject> importedObjects;

    private final IModelBreakdownPreference preference;

    /**
     * Read once from the preference and only exposed through getMaxLevel; the allocation predicate
     * receives this copier.
     */
    private final int maxLevel;

    /**
     * Evaluated in copy() for every newly copied element to decide whether an allocation is
     * recorded.
     */
    private final Predicate<EObject> isElementToAllocate;

    private final Element2BuildingBlock<Element> bbBuilder;

    /**
     * Blocks selected for this subset, as passed to register; doCopy skips them when it checks for
     * unwanted dependencies.
     */
    private Collection<BuildingBlock> blocks;

    /**
     * Every known building block; doCopy checks those outside blocks and counts one unit of
     * progress for each.
     */
    private final Collection<IBuildingBlock> allBlocks;

    /**
     * Set by doCopy; while it is null, checkInteruption never throws.
     */
    private IProgressMonitor monitor;

    /**
     * Set only at the end of register; doCopy throws IllegalStateException while it is false.
     */
    private boolean registered = false;

    /**
     * Used only for debug log labels; doCopy disposes its adapter factory at the end.
     */
    private final AdapterFactoryLabelProvider labelProvider;

    private final LogHelper logger = new LogHelper(BundleActivator.getDefault());

    /**
     *
     * Constructs new instance of the model breakdown copier.
     *
     * @param product
     *            the product
     * @param subset
     *            the subset
     * @param allocations
     *            the allocations
     * @param preference
     *            the preference
     * @param allBlocks
     *            all building blocks
     */
    public ModelBreakdownCopier(final IProduct product, final ISubset subset,
        final IAllocationsModel allocations, final IModelBreakdownPreference preference,
        final Collection<IBuildingBlock> allBlocks) {
        // Copier(resolveProxies, useOriginalReferences): with the second flag true, a reference to
        // an uncopied target keeps pointing at the original element instead of being dropped.
        super(true, true);
        this.product = product;
        // The casts require the concrete Product, Subset and AllocationsModel classes; any other
        // implementation fails here with ClassCastException.
        this.productModel = ((Product) product).getUmlElement();
        this.subset = subset;
        this.subsetModel = ((Subset) subset).getUmlElement();
        this.allocations = allocations;
        this.allocationsModel = (AllocationsModel) allocations;
        this.preference = preference;
        this.allBlocks = allBlocks;
        this.labelProvider =
            new AdapterFactoryLabelProvider(
                new SysLMOverUMLItemProviderAdapterFactory());

        this.maxLevel = preference.getAllocationMaxLevel();
        // The predicate holds this copier, so it can read the product, subset, allocations and max
        // level through the getters below.
        this.isElementToAllocate =
            new IsElementToAllocate<EObject>(this);
        this.bbBuilder = new Element2BuildingBlock<Element>();
    }

    /**
     * Product.
     *
     * @return the product
     */
    public IProduct getProduct() {
        return this.product;
    }

    /**
     * Allocations.
     *
     * @return the iallocations model
     */
    public IAllocationsModel getAllocations() {
        return this.allocations;
    }

    /**
     * Subset.
     *
     * @return the isubset
     */
    public ISubset getSubset() {
        return this.subset;
    }

    /**
     * Max level.
     *
     * @return the int
     */
    public int getMaxLevel() {
        return this.maxLevel;
    }

    /**
     * Checks if is copied classes.
     *
     * @param object
     *            the object
     * @return true, if is copied classes
     */
    public boolean isCopiedClasses(final EObject object) {
        // True for every class that register found, even before it is copied, because the map
        // holds null values until then; throws NullPointerException if register has not run, since
        // classes is still null.
        return this.classes.containsKey(object);
    }

    /**
     *
     * Prepares the copying routine.
     *
     * @param blocks
     *            the blocks to copy
     * @throws BreakdownException
     *             if exception occurs
     */
    public void register(final Collection<BuildingBlock> blocks)
        throws BreakdownException {
        this.logger.info("Register Blocks");
        this.blocks = blocks;
        // Sized from the block count, although it ends up holding every class in objects, not only
        // the blocks.
        this.classes = Maps.newHashMapWithExpectedSize(blocks.size());
        this.objects = Sets.newHashSet();
        this.importedObjects = Sets.newHashSet();

        // register subset template
        put(this.productModel, this.subsetModel);
        // Each profile application is copied; because its container, the product model, is already
        // mapped, registerObject attaches the copy to the subset model.
        for (final ProfileApplication pa : this.productModel.getProfileApplications()) {
            if (this.logger.isDebugEnabled()) {
                this.logger.debug("Register Profile: " + pa);
            }
            final Profile profile = pa.getAppliedProfile();
            final ProfileApplication copied =
                (ProfileApplication) copy(pa);
            // The copied application is pointed at the same profile object rather than a copy, so
            // the profile itself is never duplicated.
            copied.setAppliedProfile(profile);
            this.subsetModel.applyProfile(profile);
        }
        if (this.logger.isDebugEnabled()) {
            this.logger.debug("Register Subset template");
        }
        // Pairs same-named packages so that copied elements later land in the subset's existing
        // packages instead of new ones.
        registerSubsetTemplate(this.productModel, this.subsetModel);

        // add all building blocks elements
        for (final BuildingBlock block : blocks) {
            if (this.logger.isDebugEnabled()) {
                this.logger.debug("Register Block: " + block);
            }
            this.objects.add(block.getUmlElement());
        }

        // search for elements to copy from the block class
        int currentSize;
        // Each pass only adds to a set, so the size never shrinks and the loop ends on the first
        // pass that adds nothing. Example: pass 1 scans block A and adds type B, pass 2 scans B
        // and adds C, and pass 3 adds nothing, so the loop stops.
        do {
            currentSize = this.objects.size();
            listObjectsToCopy();
        } while (currentSize != this.objects.size());

        // register class objects
        for (final EObject obj : this.objects) {
            if (obj instanceof Class) {
                this.classes.put((Class) obj, null);
            }
        }

        if (this.logger.isDebugEnabled()) {
            this.logger.debug("Register Objects to copy");
        }

        // prepare the copy
        for (final EObject eObj : this.classes.keySet()) {
            final EObject container = eObj.eContainer();
            if ((container != null) && (!containsKey(container))) {
                copyStructuralContainer(container);
            }
        }

        this.registered = true;
    }

    /**
     * Check completeness.
     *
     * @param logicalBlocks
     *            the set of the building blocks used in the mission
     * @throws BreakdownException
     *             if the some block are missing
     */
    public void checkCompleteness(final Set<IBuildingBlock> logicalBlocks)
        throws BreakdownException {
        // Every logical block's class must have been collected by register; the first missing
        // block throws, and an empty set always passes.
        for (final IBuildingBlock block : logicalBlocks) {
            final BuildingBlock bb = (BuildingBlock) block;
            final Class clazz = bb.getUmlElement();
            if (!this.classes.containsKey(clazz)) {
                final String msg =
                    MessageFormat.format(
                        "Cannot breakdown the model, the logical building block {0} is missing !",
                        block);
                throw new BreakdownException(msg);
            }

        }
    }

    /**
     * List objects to copy.
     *
     * @throws BreakdownException
     *             if exception occurs
     */
    private void listObjectsToCopy() throws BreakdownException {
        // Iterates a snapshot because addElements adds to this.objects during the scan; iterating
        // the live set would throw ConcurrentModificationException.
        final Set<EObject> copy = Sets.newHashSet(this.objects);
        final Iterator<EObject> it = copy.iterator();
        while (it.hasNext()) {
            final EObject obj = it.next();
            // list all element from the structural diagram
            if (obj instanceof Class) {
                final TreeIterator<EObject> itObj = obj.eAllContents();
                while (itObj.hasNext()) {
                    final EObject child = itObj.next();
                    final Iterator<EReference> itRef =
                        child.eClass().getEAllReferences().iterator();
                    while (itRef.hasNext()) {
                        final EReference ref = itRef.next();
                        // Follows plain cross references only: containment is covered by copying
                        // the containing root, container references lead upward, and derived ones
                        // are computed from others.
                        if ((child.eIsSet(ref)) && (!ref.isContainer()) &&
                            (!ref.isContainment()) && (!ref.isDerived())) {
                            if (ref.isMany()) {
                                @SuppressWarnings("unchecked")
                                final EList<EObject> list =
                                    (EList<EObject>) child.eGet(ref);
                                addElements(list);
                            } else {
                                final EObject refchild = (EObject) child.eGet(ref);
                                // Single-valued references are wrapped so that both cases go
                                // through addElements.
                                addElements(Collections.singletonList(refchild));
                            }
                        }
                    }
                }
            }

        }
        // list associated logical blocks from the allocation package
        copyAssociatedLogicalBlocks();

        // list assocaited satisfy comment
        copyAssociatedSatisfy();
        // list all requirements packages
        copyRequirements();
        // list all context packages
        copyContext();
    }

    /**
     * Copies Logical blocks realted to this mission.
     *
     * @throws BreakdownException
     */
    private void copyAssociatedLogicalBlocks() throws BreakdownException {
        // search for elements to copy from the allocation package
        final Element allocPackage =
            this.productModel.getPackagedElement(this.preference.getAllocationPackageName());
        // Qualified name used to find the MARTE Assign stereotype on each comment.
        final String assignId = "MARTE::MARTE_Foundations::Alloc::Assign";
        // Find Marte Alloc:Assign in link with building blocks
        final Predicate<EObject> cont =
            new IsAnyContainerMatch(new IsIterableContains<EObject>(this.objects));
        // Only comments owned directly by the allocation package are examined, not nested ones.
        for (final Comment comment : allocPackage.getOwnedComments()) {
            final Stereotype stereotype = comment.getApplicableStereotype(assignId);
            if (stereotype != null) {
                // TODO optimize with
                // EUMLUtil.getStereotypeApplication(EObject, EClass)
                final Assign assign =
                    (Assign) comment.getStereotypeApplication(stereotype);
                if (assign != null) {
                    final List<Element> from = assign.getFrom();
                    final List<Element> to = assign.getTo();
                    // When either end touches the subset, the comment and both of its ends are
                    // kept, which brings in the elements on the other side of the allocation.
                    if (Iterables.any(from, cont) || Iterables.any(to, cont)) {
                        this.objects.add(comment);
                        addElements(from);
                        addElements(to);
                    }
                } else {
                    final String msg =
                        MessageFormat.format(
                            "The comment {0} is not an assignation", comment);
                    this.logger.warn(msg);
                }
            }
        }
    }

    /**
     * Copies satisfy comment related to this mission.
     *
     * @throws BreakdownException
     */
    private void copyAssociatedSatisfy() throws BreakdownException {
        final String satisfyId = SysmlResource.SATISFY_ID;

        // search for elements to copy from the whole product model
        final Predicate<EObject> cont =
            new IsAnyContainerMatch(new IsIterableContains<EObject>(this.objects));

        // Scans the whole product model, not a single package.
        final TreeIterator<EObject> itObj = this.productModel.eAllContents();
        while (itObj.hasNext()) {
            final EObject obj = itObj.next();
            if (obj instanceof Abstraction) {
                final Abstraction abstraction = (Abstraction) obj;
                final Stereotype stereotype =
                    abstraction.getApplicableStereotype(satisfyId);
                if (stereotype != null) {
                    final List<NamedElement> clients =
                        abstraction.getClients();
                    final List<NamedElement> suppliers =
                        abstraction.getSuppliers();
                    // Only the client side is tested; a satisfy whose suppliers alone touch the
                    // subset is not pulled in.
                    if (Iterables.any(clients, cont)) {
                        this.objects.add(abstraction);
                        addElements(clients);
                        addElements(suppliers);
                    }
                }
            }
        }
    }

    /**
     * Copies the requirements of this mission.
     */
    private void copyRequirements() {
        // search for elements to copy from the requirements package
        final Element reqPackage =
            this.productModel.getPackagedElement(this.preference.getRequirementsPackageName());
        // Built over importedObjects, the elements reached by reference that have no mapped
        // ancestor.
        final IsAnyChildrenMatch matcher =
            new IsAnyChildrenMatch(new IsIterableContains<EObject>(
                this.importedObjects));
        final TreeIterator<EObject> itObj = reqPackage.eAllContents();
        while (itObj.hasNext()) {
            final EObject eobj = itObj.next();
            if (eobj instanceof PackageImport) {
                final PackageImport pImport = (PackageImport) eobj;
                // Skips imports already collected by an earlier pass.
                if (!this.objects.contains(pImport)) {
                    final Package p =
                        pImport.getImportedPackage();
                    if (matcher.apply(p)) {
                        // Unlike copyContext, the import is added without copying its container
                        // chain first.
                        this.objects.add(pImport);
                    }
                }
            }
        }

    }

    /**
     * Gets all packages regarding the context and check if they should be
     * copied.
     */
    private void copyContext() {
        // search for elements to copy from the context package
        final Element ctxPackage =
            this.productModel.getPackagedElement(this.preference.getContextPackageName());
        final IsAnyChildrenMatch matcher =
            new IsAnyChildrenMatch(new IsIterableContains<EObject>(
                this.importedObjects));
        final TreeIterator<EObject> itObj = ctxPackage.eAllContents();
        while (itObj.hasNext()) {
            final EObject eobj = itObj.next();
            if (eobj instanceof PackageImport) {
                final PackageImport pImport = (PackageImport) eobj;
                if (!this.objects.contains(pImport)) {
                    final Package p =
                        pImport.getImportedPackage();
                    if (matcher.apply(p)) {
                        // Goes through addPackageImport, which prepares the container chain before
                        // adding the import.
                        addPackageImport(pImport);
                    }
                }
            }
        }
    }

    /**
     * Adds a package import as an element to copy with its container.
     *
     * @param pImport
     *            the imported package
     */
    private void addPackageImport(final PackageImport pImport) {
        // The container chain is copied now, so that copy(pImport) in doCopy finds its container
        // mapped and registerObject attaches the copy.
        final EObject container = pImport.eContainer();
        if ((container != null) && (!containsKey(container))) {
            copyStructuralContainer(container);
        }
        this.objects.add(pImport);
    }

    /**
     * Add the elements into the structural diagram.
     *
     * @param list
     *            the list of elements to add
     */
    private void addElements(final List<? extends EObject> list)
        throws BreakdownException {
        // Each element adds the ancestor that sits directly under a mapped container, which may be
        // the element itself or an enclosing package; without such an ancestor the element goes to
        // importedObjects.
        for (final EObject o : list) {
            final EObject container = getContainer(o);
            if (container == null) {
                this.importedObjects.add(o);
            } else {
                this.objects.add(container);
            }
        }

    }

    /**
     * Gets the ancestor of an element whose container is already registered.
     *
     * @param o
     *            the element
     * @return the found ancestor, or null if none
     */
    private EObject getContainer(final EObject o) {
        // Walks up until the current element's container is a key of this map. Example: for A in
        // Logical/Blocks with only Logical mapped, A's container Blocks is unmapped, so the walk
        // moves to Blocks, whose container Logical is mapped, and Blocks is returned. At the root,
        // eContainer() is null and is not a key, so the walk yields null.
        EObject current = o;

        while ((current != null) && (!containsKey(current.eContainer()))) {
            current = current.eContainer();
        }
        return current;
    }

    /**
     * Adds the subset structure.
     *
     * @param currentProduct
     *            the copy from element
     * @param currentSubset
     *            the copied element
     */
    private void registerSubsetTemplate(final Package currentProduct,
        final Package currentSubset) {
        // register
        put(currentProduct, currentSubset);

        // Compares every product member with every subset member by name; unnamed product members
        // are skipped. If several subset packages share a name, each recursion puts its own
        // pairing, and the last one wins.
        for (final NamedElement prodElt : currentProduct.getMembers()) {
            for (final NamedElement subElt : currentSubset.getMembers()) {
                if ((prodElt.getName() != null) && prodElt.getName().equals(subElt.getName())) {
                    if ((prodElt instanceof Package) &&
                        (subElt instanceof Package)) {
                        registerSubsetTemplate((Package) prodElt, (Package) subElt);
                    }
                }
            }

        }
    }

    /**
     * Adds the subset structure.
     *
     */
    private EObject copyStructuralContainer(final EObject container) {
        // Reuses an existing copy, for example a template package, and otherwise creates an empty
        // instance of the same EClass without its contents.
        EObject result = get(container);
        if (result == null) {
            result = createCopy(container);
            put(container, result);
        }
        // because updatable attributes are copy
        for (final EAttribute attr : EcoreUtil2.getUpdatableAttributes(container.eClass())) {
            // Only attributes that are set on the source are transferred, so unset ones keep their
            // defaults on the copy.
            if (container.eIsSet(attr)) {
                copyAttribute(attr, container, result);
            }
        }
        final EObject parent = container.eContainer();

        // Recurses upward until it reaches a mapped ancestor, normally a paired template package
        // or the product model, which maps to the subset model; a root with no parent is left
        // unattached.
        if (parent != null) {
            EObject copyParent = get(parent);
            if (copyParent == null) {
                copyParent = copyStructuralContainer(parent);
            }
            final EReference containmentRef = container.eContainmentFeature();
            addToContainer(containmentRef, result, copyParent);
        }
        return result;

    }

    /**
     * Adds a copied child to its copied parent.
     *
     * @param ref
     *            the containment reference
     * @param copyChild
     *            the copied child
     * @param copyParent
     *            the copied parent
     */
    private void addToContainer(final EReference ref,
        final EObject copyChild, final EObject copyParent) {
        // A many-valued containment gets the child appended; a single-valued one is overwritten
        // with it.
        if (ref.isMany()) {
            @SuppressWarnings("unchecked")
            final List<EObject> child = (List<EObject>) copyParent.eGet(ref);
            child.add(copyChild);
        } else {
            copyParent.eSet(ref, copyChild);
        }
    }

    /**
     * Counts the progress units that doCopy reports: one per building block, one per root in each
     * of the three copy passes, and one at the end. Example: 5 blocks and 20 roots give 5 + 60 + 1
     * = 66. Needs register first, since objects is null before it.
     */
    public int getTotalWorks() {
        int totalWork = this.allBlocks.size();
        totalWork += 3 * this.objects.size();
        totalWork++;
        return totalWork;
    }

    /**
     *
     * Run the copying routine of the model breakdown.
     *
     * @param job
     *            the initial job
     * @param monitor
     *            the monitor
     * @throws BreakdownException
     *             if exception occurs
     * @throws InterruptedException
     *             if interruption occurs
     */
    public void doCopy(final ModelBreakdownJob job, final IProgressMonitor monitor)
        throws BreakdownException, InterruptedException {

        if (!this.registered) {
            throw new IllegalStateException("Copier not registered");
        }

        this.monitor = monitor;
        final String taskName =
            "Create Subset " + this.subset.getName();
        this.monitor.subTask(taskName);
        job.logInfo("Create Subset {0}", this.subset);
        // check building blocks
        this.monitor.subTask(taskName + " - Checks Building Blocks");
        job.logInfo("Checks Building Blocks ...");
        // Any block not selected for the subset whose class was nevertheless collected as a root
        // means the subset depends on it, and the breakdown stops.
        for (final IBuildingBlock block : this.allBlocks) {
            checkInteruption();
            job.logDebug("Process Building Block {0}", block);
            if (!this.blocks.contains(block)) {
                final BuildingBlock bb = (BuildingBlock) block;

                // check building blocks are not used in the subset
                if (this.objects.contains(bb.getUmlElement())) {
                    throw new BreakdownException(MessageFormat.format(
                        "Subset building blocks {0} could not depends on the building block {1}",
                        Iterables.toString(this.blocks), block));
                }
            }
            // Counted for every block, matching the allBlocks term in getTotalWorks.
            this.monitor.worked(1);
        }

        this.monitor.subTask(taskName + " - Copy Elements");

        job.logInfo("Copy Elements ...");

        // first, copy all packages
        for (final EObject eobj : this.objects) {
            job.logDebug("Copy {0}", this.labelProvider.getText(eobj));
            checkInteruption();
            // Returns the existing copy for anything already mapped; otherwise it copies the root
            // with its contents and attaches it under its mapped container.
            copy(eobj);
            this.monitor.worked(1);

        }

        this.monitor.subTask(taskName + " - Copy Stereotypes");
        job.logInfo("Copy Stereotypes ...");

        // second, copy all stereotypes (during the treatment, the allocation is
        // set)
        final Map<EObject, EObject> map = Maps.newLinkedHashMap(this);
        for (final Map.Entry<EObject, EObject> entry : map.entrySet()) {
            final EObject eObject = entry.getKey();
            final EObject copyEObject = entry.getValue();
            checkInteruption();

            // Only UML elements carry stereotypes; other mapped objects are skipped.
            if (copyEObject instanceof Element) {
                copyStereotypes((Element) eObject, (Element) copyEObject);
            }
            // Progress counts roots only, so the total stays equal to the objects term in
            // getTotalWorks.
            if (this.objects.contains(eObject)) {
                job.logDebug("Copy Stereotype {0}",
                    this.labelProvider.getText(eObject));
                this.monitor.worked(1);

            }
        }

        // fill the map
        for (final EObject o : this.importedObjects) {
            // Imported objects are mapped to themselves only after the stereotype pass, so
            // copyStereotypes never runs on them. The reference pass below then resolves
            // references to them onto the original elements, and leaves their own references as
            // they are.
            put(o, o);
        }

        this.monitor.subTask(taskName + " - Copy References");
        job.logInfo("Copy References ...");

        // copy referenced objects
        for (final Map.Entry<EObject, EObject> entry : entrySet()) {
            checkInteruption();
            final EObject eObject = entry.getKey();
            final EObject copyEObject = entry.getValue();
            // Identity entries are skipped, so originals are never modified.
            if (eObject != copyEObject) {
                copyAllReferences(eObject, copyEObject);
            }
            if (this.objects.contains(eObject)) {
                job.logDebug("Copy References {0}",
                    this.labelProvider.getText(eObject));
                this.monitor.worked(1);

            }
        }
        // The final unit that getTotalWorks adds.
        this.monitor.worked(1);
        ((IDisposable) this.labelProvider.getAdapterFactory()).dispose();
    }

    /**
     * Copies all references from an EObject to copied one.
     *
     * @param eObject
     *            object to copy
     * @param copyEObject
     *            copied object
     */
    private void copyAllReferences(final EObject eObject,
        final EObject copyEObject) {
        final EClass eClass = eObject.eClass();
        for (final Iterator<EStructuralFeature> it =
            eClass.getEAllStructuralFeatures().iterator(); it.hasNext();) {

            final EStructuralFeature feature = it.next();
            // Only features that can be set and are stored are copied; containment was already
            // handled by copyInternal.
            if (feature.isChangeable() && (!feature.isDerived())) {
                if (feature instanceof EReference) {
                    final EReference ref = (EReference) feature;
                    if ((!ref.isContainment()) && (!ref.isContainer())) {
                        if (eObject.eIsSet(ref)) {
                            // The inherited copyReference maps each target to its copy, and
                            // because useOriginalReferences is true it keeps an uncopied target
                            // that has no opposite as the original element.
                            copyReference(ref, eObject, copyEObject);
                        }
                    }
                } else if (FeatureMapUtil.isFeatureMap(feature)) {
                    final FeatureMap featureMap =
                        (FeatureMap) eObject.eGet(feature);
                    // The feature map is read on the copy through getTarget, which maps the source
                    // feature to the one to fill on the copy.
                    final FeatureMap copyFeatureMap =
                        (FeatureMap) copyEObject.eGet(getTarget(feature));
                    this.copyFeatureMapReferences(featureMap, copyFeatureMap);
                }
            }
        }
    }

    /**
     * Checks for instruption.
     *
     * @throws InterruptedException
     *             thrown when the job was cancelled
     */
    private void checkInteruption() throws InterruptedException {
        // A cancelled monitor raises InterruptedException, which ends doCopy with whatever has
        // been copied so far left in the subset.
        if ((this.monitor != null) && (this.monitor.isCanceled())) {
            throw new InterruptedException("Breakdown Interrupted");
        }

    }

    /**
     * Copies an object.
     *
     * @param eObject
     *            the object to copy
     * @return the copied object
     */
    @Override
    public EObject copy(final EObject eObject) {
        // A null input gives null, and an already mapped object returns its existing copy, so
        // template packages and container shells are never duplicated.
        if (eObject == null) {
            return null;
        } else if (containsKey(eObject)) {
            return get(eObject);
        } else {
            final EObject copyEObject = createCopy(eObject);

            // The mapping is recorded before the contents are copied, so each child's
            // registerObject finds this object's copy as its container's copy.
            registerObject(eObject, copyEObject);

            copyInternal(eObject, copyEObject);

            copyProxyURI(eObject, copyEObject);

            // Contained children are copied through this same method, so the predicate is
            // evaluated for every newly copied element, not only roots.
            if (this.isElementToAllocate.apply(eObject)) {
                // The asserts are checked only when assertions are enabled; otherwise the casts
                // below fail on a non-Element.
                assert eObject instanceof Element;
                assert copyEObject instanceof Element;
                createAllocation((Element) eObject, (Element) copyEObject);
            }
            return copyEObject;
        }
    }

    /**
     * Copies attributes and containments of the EObject
     *
     * @param eObject
     *            the source EObject
     * @param copyEObject
     *            the target EObject
     */
    private void copyInternal(final EObject eObject, final EObject copyEObject) {
        // Copy the attributes and containment features.
        EClass eClass = eObject.eClass();

        for (final Iterator<EStructuralFeature> it =
            eClass.getEAllStructuralFeatures().iterator(); it.hasNext();) {
            final EStructuralFeature feature = it.next();
            // Cross references are deliberately left out here; doCopy fills them in its reference
            // pass once every copy exists.
            if (feature.isChangeable() && (!feature.isDerived()) &&
                (eObject.eIsSet(feature))) {
                if (feature instanceof EAttribute) {
                    final EAttribute attribute = (EAttribute) feature;
                    copyAttribute(attribute, eObject, copyEObject);
                } else {
                    final EReference eReference = (EReference) feature;
                    if (eReference.isContainment()) {
                        copyContainment(eReference, eObject, copyEObject);
                    }
                }
            }
        }
    }

    /**
     * Copies all stereotypes to the copied object.
     *
     * @param eObject
     *            source object
     * @param copyEObject
     *            target object
     */
    private void copyStereotypes(final Element eObject, final Element copyEObject) {
        Stereotype st = null;
        // Each applied stereotype is looked up by qualified name among those applicable to the
        // copy, which depends on the profiles applied to the subset in register; stereotypes that
        // are not applicable are skipped without a log entry.
        for (final Stereotype stereotype : eObject.getAppliedStereotypes()) {

            st =
                copyEObject.getApplicableStereotype(stereotype.getQualifiedName());
            if (st != null) {
                final EObject fromStereotype =
                    eObject.getStereotypeApplication(st);
                if (fromStereotype != null) {
                    final EObject toStereotype =
                        copyEObject.applyStereotype(st);
                    // put correspondence between original and coped stereotypes
                    put(fromStereotype, toStereotype);
                    // Copies attribute values and contained objects of the application; its
                    // references are set in the reference pass.
                    copyInternal(fromStereotype, toStereotype);

                } else {
                    this.logger.warn("Stereotype object missing: " + eObject);
                }
            }

        }
    }

    /**
     * Registers an object in the map and copiedClasses if src is a class.
     *
     * @param eObject
     *            source object
     * @param copyEObject
     *            target object
     */
    private void registerObject(final EObject eObject, final EObject copyEObject) {
        // put correspondence between original and coped elements
        put(eObject, copyEObject);
        // Replaces the null recorded by register with the copy, so later lookups in classes see
        // the copied class.
        if (this.classes.containsKey(eObject)) {
            final Class fromClass = (Class) eObject;
            this.classes.put(fromClass, (Class) copyEObject);
        }
        // Attaches a copy that has no container yet under the copy of its original container when
        // that container is mapped; this is how roots land in the prepared container shells. For
        // the product model, eContainer() is null, which is never a key.
        if ((copyEObject.eContainer() == null) &&
            containsKey(eObject.eContainer())) {
            final EObject copyContainer = get(eObject.eContainer());
            final EReference containmentRef = eObject.eContainmentFeature();
            addToContainer(containmentRef, copyEObject, copyContainer);
        }
    }

    private void createAllocation(final Element elt, final Element copyelt) {
        // Both ends are built from UML elements: the original element and its new copy.
        final IBuildingBlock from = this.bbBuilder.apply(elt);
        final IBuildingBlock to = this.bbBuilder.apply(copyelt);
        // Example: an element nested anywhere under a package named like the logical package
        // preference goes to the logical package; every other element goes to the physical one.
        if (isLogicalElement(elt)) {
            this.allocationsModel.addAllocation(
                this.preference.getLogicalPackageName(), from, to);
        } else {
            this.allocationsModel.addAllocation(
                this.preference.getPhysicalPackageName(), from, to);
        }
    }

    private boolean isLogicalElement(final Element elt) {
        boolean result = false;
        // Starts at the direct container, so the element itself is never tested even if it is such
        // a package.
        EObject container = elt.eContainer();
        while (container != null) {
            if (container instanceof Package) {
                final Package pkg = (Package) container;
                if (this.preference.getLogicalPackageName().equals(pkg.getName())) {
                    result = true;
                    // Stops at the nearest matching package; unnamed packages never match because
                    // the comparison is made on the preference name.
                    return result;
                }
            }
            container = container.eContainer();
        }
        return result;
    }

    /* (non-Javadoc)
     * @see org.eclipse.emf.ecore.util.EcoreUtil.Copier#copyContainment(org.eclipse.emf.ecore.EReference, org.eclipse.emf.ecore.EObject, org.eclipse.emf.ecore.EObject)
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void copyContainment(final EReference eReference,
        final EObject eObject, final EObject copyEObject) {
        // Containment values are copied through the overridden copy(), so nested elements are
        // mapped, attached and checked for allocation as well.
        if (eReference.isMany()) {

            final List<EObject> source =
                (List<EObject>) eObject.eGet(eReference);
            final List<EObject> target =
                (List<EObject>) copyEObject.eGet(getTarget(eReference));
            // An empty source clears the target list; otherwise the copies are appended to
            // whatever the target already holds.
            if (source.isEmpty()) {
                target.clear();
            } else {
                target.addAll(copyAll(source));
            }
        } else {
            final EObject childEObject = (EObject) eObject.eGet(eReference);
            EObject copied = null;
            if (childEObject != null) {
                copied = copy(childEObject);
            }
            // A null child sets the target feature to null.
            copyEObject.eSet(getTarget(eReference), copied);
        }
    }

    /**
     * Copies the proxy URI to the copied object
     *
     * @param eObject
     *            the source object
     * @param copyEObject
     *            the target object
     */
    protected void copyProxyURI(final EObject eObject, final EObject copyEObject) {

        // A proxy copy gets the same URI, so it still resolves to the original target.
        if (eObject.eIsProxy()) {
            final InternalEObject internalEObject = (InternalEObject) eObject;
            final InternalEObject internalCopyEObject =
                (InternalEObject) copyEObject;
            final URI uri = internalEObject.eProxyURI();
            System.out.println("A proxy URI: " + uri);
            internalCopyEObject.eSetProxyURI(uri);
        }
    }

    /**
     * Copies all references from a feature
     *
     * @param featureMap
     *            the feature map to copy
     * @param copyFeatureMap
     *            the copied feature map
     */
    private void copyFeatureMapReferences(final FeatureMap featureMap,
        final FeatureMap copyFeatureMap) {
        EStructuralFeature feature;
        // Only entries present before this call are searched when an add is refused, and the count
        // shrinks as each one is moved.
        int copyFeatureMapSize = copyFeatureMap.size();
        for (int k = 0, featureMapSize = featureMap.size(); k < featureMapSize; ++k) {
            feature = featureMap.getEStructuralFeature(k);
            if (feature instanceof EReference) {
                final Object referencedEObject = featureMap.getValue(k);
                // References are redirected to the copy when the target was copied.
                Object copyReferencedEObject = get(referencedEObject);
                if ((copyReferencedEObject == null) &&
                    (referencedEObject != null)) {
                    final EReference reference = (EReference) feature;
                    // An uncopied target is dropped when original references are not kept, or when
                    // the reference is a containment or has an opposite; otherwise the original
                    // target is kept.
                    if (!useOriginalReferences || reference.isContainment() ||
                        (reference.getEOpposite() != null)) {
                        continue;
                    }
                    copyReferencedEObject = referencedEObject;
                }
                // add refuses an entry that is already present; the existing one is then moved to
                // the end, so the copy ends up in source order. Example: the copy holds [x, y] and
                // the source order is y, x. Adding y fails, y is found at 1 and moved to 1, and
                // the count becomes 1. Adding x fails, x is found at 0 and moved to 1, giving [y,
                // x].
                if (!copyFeatureMap.add(feature, copyReferencedEObject)) {
                    for (int l = 0; l < copyFeatureMapSize; ++l) {
                        if ((copyFeatureMap.getEStructuralFeature(l) == feature) &&
                            (copyFeatureMap.getValue(l) == copyReferencedEObject)) {
                            copyFeatureMap.move(copyFeatureMap.size() - 1, l);
                            --copyFeatureMapSize;
                            break;
                        }
                    }
                }
            } else {
                // Non-reference entries, such as attribute values, are added as they are.
                copyFeatureMap.add(featureMap.get(k));
            }
        }
    }

    /**
     * Copies an attribute from a feature
     *
     * @param eAttribute
     *            the attribute to copy
     * @param eObject
     *            the source object
     * @param copyEObject
     *            the target object
     */
    protected void copyAttribute(final EAttribute eAttribute,
        final EObject eObject, final EObject copyEObject) {
        // For a feature map attribute, only its contained objects are created here, through
        // copy(); the entries themselves are filled later in the reference pass by
        // copyFeatureMapReferences.
        if (FeatureMapUtil.isFeatureMap(eAttribute)) {
            final FeatureMap featureMap = (FeatureMap) eObject.eGet(eAttribute);
            for (int i = 0, size = featureMap.size(); i < size; ++i) {
                final EStructuralFeature feature =
                    featureMap.getEStructuralFeature(i);
                if ((feature instanceof EReference) &&
                    ((EReference) feature).isContainment()) {
                    final Object value = featureMap.getValue(i);
                    if (value != null) {
                        copy((EObject) value);
                    }
                }
            }
        } else if (eAttribute.isMany()) {
            final List<?> source = (List<?>) eObject.eGet(eAttribute);
            @SuppressWarnings("unchecked")
            final List<Object> target =
                (List<Object>) copyEObject.eGet(getTarget(eAttribute));
            // Values are shared rather than copied; an empty source clears the target list, and
            // otherwise the values are appended.
            if (source.isEmpty()) {
                target.clear();
            } else {
                target.addAll(source);
            }
        } else {
            // Callers check eIsSet first, so only explicitly set values are written.
            copyEObject.eSet(getTarget(eAttribute), eObject.eGet(eAttribute));
        }
    }

}
