/*
 * Works on UML models for the breakdown feature. It collects building blocks from a model's
 * physical or logical package, walking nested packages depth-first and keeping only SysML blocks
 * that are not product elements. It can also create an empty model in a file and fill a model with
 * a template package tree, optionally adding sample blocks, an actor and a use case. The package
 * names come from the preference held in an atomic reference, which must be set before the block
 * queries or fillModel run.
 */
package org.sytenia.model.breakdown.papyrus.internal.service;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.papyrus.core.utils.DiResourceSet;
import org.eclipse.papyrus.log.LogHelper;
import org.eclipse.papyrus.resource.uml.UmlUtils;
import org.eclipse.papyrus.sysml.util.SysmlResource;
import org.eclipse.papyrus.umlutils.PackageUtil;
import org.eclipse.uml2.uml.Actor;
import org.eclipse.uml2.uml.Association;
import org.eclipse.uml2.uml.Comment;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.Profile;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.UMLFactory;
import org.eclipse.uml2.uml.UMLPackage;
import org.eclipse.uml2.uml.UseCase;
import org.sytenia.model.breakdown.model.IBuildingBlock;
import org.sytenia.model.breakdown.model.IModel;
import org.sytenia.model.breakdown.papyrus.internal.BundleActivator;
import org.sytenia.model.breakdown.papyrus.internal.func.Element2BuildingBlock;
import org.sytenia.model.breakdown.papyrus.internal.predicate.BreakModelDownPredicate;
import org.sytenia.model.breakdown.papyrus.internal.predicate.IsProductElement;
import org.sytenia.model.breakdown.papyrus.internal.predicate.IsSysmlBlock;
import org.sytenia.model.breakdown.papyrus.model.Product;
import org.sytenia.model.breakdown.papyrus.model.UmlModel;
import org.sytenia.model.breakdown.papyrus.service.IModelBreakdownPreference;
import org.sytenia.model.breakdown.service.IModelService;

public class ModelService implements IModelService {

	/**
	 * Starts empty and is filled by setPreference. Until then getPreference returns null and the
	 * methods that read package names cannot proceed.
	 */
	private final AtomicReference<IModelBreakdownPreference> preference;

	private final LogHelper logger;

	public ModelService() {
		preference = new AtomicReference<IModelBreakdownPreference>();
		logger = new LogHelper(BundleActivator.getDefault());
	}

	/**
	 * Wraps the model in a BreakModelDownPredicate, which decides per block whether the model can
	 * be broken down. The model must be a UmlModel.
	 */
	public Predicate<IBuildingBlock> canBreakModelDownPredicate(final IModel model) {
		Preconditions.checkNotNull(model);
		Preconditions.checkArgument(model instanceof UmlModel);
		final UmlModel<Model> m = (UmlModel<Model>) model;
		return new BreakModelDownPredicate(m);
	}

	/**
	 * Only a direct parent counts: the block is contained when its parent equals the model.
	 */
	public boolean isContaining(final IModel model, final IBuildingBlock block) {
		Preconditions.checkNotNull(model);
		Preconditions.checkNotNull(block);
		return model.equals(block.getParent());
	}

	/**
	 * Collects blocks under the package named by the physical-package preference. The tree set
	 * orders them by their natural ordering and drops any that compare as equal.
	 */
	@Override
	public Set<IBuildingBlock> getPhysicalBuildingBlocks(final IModel model) {
		logger.info("Get physical building blocks for " + model);
		Preconditions.checkNotNull(model);
		Preconditions.checkArgument(model instanceof UmlModel);
		final UmlModel<Model> m = (UmlModel<Model>) model;
		final String packageaName = getPreference().getPhysicalPackageName();

		final Set<IBuildingBlock> result = Sets.newTreeSet();

		final Model umlModel = m.getUmlElement();
		final Element p = umlModel.getPackagedElement(packageaName);
		result.addAll(this.getPackageBuildingBlock(p));
		return result;
	}

	/**
	 * Same walk as the physical variant, rooted at the package named by the logical-package
	 * preference.
	 */
	@Override
	public Set<IBuildingBlock> getLogicalBuildingBlocks(final IModel model) {

		logger.info("Get logical building blocks for " + model);
		Preconditions.checkNotNull(model);
		Preconditions.checkArgument(model instanceof UmlModel);
		final UmlModel<Model> m = (UmlModel<Model>) model;
		final String packageaName = getPreference().getLogicalPackageName();

		final Set<IBuildingBlock> result = Sets.newTreeSet();

		final Model umlModel = m.getUmlElement();
		final Element p = umlModel.getPackagedElement(packageaName);

		result.addAll(this.getPackageBuildingBlock(p));

		return result;
	}

	/**
	 * Keeps the owned named elements that pass the building-block predicate and converts them. It
	 * then recurses into nested packages, so the parent's blocks come first, followed by each
	 * subpackage depth-first. For example, a Logical package whose nested Architecture package
	 * holds blocks A and B yields A and B after any blocks held directly by Logical.
	 */
	private List<IBuildingBlock> getPackageBuildingBlock(final Element parentElt) {
		List<NamedElement> elements = Lists.newArrayList();
		for (Element elt : parentElt.getOwnedElements()) {
			if (elt != null && elt instanceof NamedElement) {
				elements.add((NamedElement) elt);
			}
		}

		Iterable<NamedElement> classes = Iterables.filter(elements,
				getBuildingBlockPredicate(parentElt.getModel()));
		Iterable<IBuildingBlock> blocks = Iterables.transform(classes,
				new Element2BuildingBlock<>());
		// Copying into a list forces the lazy filter and transform views, so each element is
		// converted exactly once.
		List<IBuildingBlock> result = Lists.newArrayList(blocks);

		// Only packages have nested packages to descend into. For any other element, only its
		// direct owned elements are considered.
		if (parentElt instanceof org.eclipse.uml2.uml.Package) {
			org.eclipse.uml2.uml.Package pack = (org.eclipse.uml2.uml.Package) parentElt;
			for (org.eclipse.uml2.uml.Package subPackage : pack
					.getNestedPackages()) {
				result.addAll(this.getPackageBuildingBlock(subPackage));
			}
			return result;
		} else {
			return result;
		}
	}

	/**
	 * An element qualifies when it is a SysML block and is not recognised as a product element of
	 * the given model under the current preference.
	 */
	private Predicate<NamedElement> getBuildingBlockPredicate(Model model) {
		return Predicates.and(new IsSysmlBlock<>(),
				Predicates.not(new IsProductElement(model, getPreference())));
		
	}

	/**
	 * Creates a new UML Model and adds it to the UML resource of a fresh DiResourceSet set up for
	 * the file. Nothing is saved in this method, and the result is returned wrapped as a Product.
	 */
	@Override
	public IModel createEmtpyModel(final IFile file) {
		logger.info("Create empty model in " +file);
		Model model = UMLFactory.eINSTANCE.createModel();
		DiResourceSet modelSet = new DiResourceSet();
		modelSet.createsModels(file);
		Resource resource = UmlUtils.getUmlModel(modelSet).getResource();
		resource.getContents().add(model);
		return new Product(model);
	}

	/**
	 * The SysML and MARTE profiles are applied first because createBlock looks up the SysML Block
	 * stereotype among the applicable stereotypes. Unlike the allocation model, the whole MARTE
	 * profile is applied here. When createClasses is false, only packages and their descriptive
	 * comments are created.
	 */
	public void fillModel(IModel m, boolean createClasses) {
		logger.info("Fill model with Galaxy Template");
		Preconditions.checkNotNull(m);
		Preconditions.checkArgument(m instanceof UmlModel);
		Model model = (Model) ((UmlModel) m).getUmlElement();
		final URI sysmlProfileUri = URI
				.createURI("pathmap://SysML_PROFILES/SysML.profile.uml");
		Profile sysml = (Profile) PackageUtil
				.loadPackage(sysmlProfileUri, model.eResource().getResourceSet());
		if (sysml != null) {
			PackageUtil.applyProfile(model, sysml, true);
		}

		final URI marteProfileUri = URI
				.createURI("pathmap://Papyrus_PROFILES/MARTE.profile.uml");
		Profile marte = (Profile) PackageUtil
				.loadPackage(marteProfileUri, model.eResource().getResourceSet());
		if (marte != null) {
			PackageUtil.applyProfile(model, marte, true);
		}

		// Top-level package names come from the preference, while the sub-package names below are
		// fixed strings.
		org.eclipse.uml2.uml.Package allocationPackage = model.createNestedPackage(getPreference().getAllocationPackageName());
		Comment allocationComment = allocationPackage.createOwnedComment();
		allocationComment.setBody("This package is dedicated to the storage of all the allocation relationships (MARTE <<assign>>) between the logical aspects (“from” side) and the physical aspects (“to” side) of the product.");	
		
		
	
		//context
		org.eclipse.uml2.uml.Package context = model.createNestedPackage(getPreference().getContextPackageName());
		// The Context package gets five nested packages: Actors, Domains, Interfaces, PhysicalLaws
		// and RelatedProducts.
		Comment contextComment = context.createOwnedComment();
		contextComment.setBody("This package has 5 sub-packages: Domains, PhysicalLaws, Actors, RelatedProducts and Interfaces which are used to describe the environment of the product. The elements included in these sub-packages exist apart from the product.\nSince most of the time the definitions they provide are reused from one product to another these sub-packages in most cases contain PackageImport and/or ElementImport relationships.");
		org.eclipse.uml2.uml.Package actors =  context.createNestedPackage("Actors");
		Comment actorsComment= actors.createOwnedComment();
		actorsComment.setBody("This package is dedicated to the definition of Actors used to specify the product’s UseCases");
		org.eclipse.uml2.uml.Package domains =  context.createNestedPackage("Domains");
		Comment domainsComment=domains.createOwnedComment();
		domainsComment.setBody("Domains models are intended to formalize concepts of functional/business domains. These concepts exist apart of the product. They are modeled as UML classes or SysML blocks and can be referred/used from the logical view.");
		org.eclipse.uml2.uml.Package interfaces =  context.createNestedPackage("Interfaces");
		Comment interfacesComment = interfaces.createOwnedComment();
		interfacesComment.setBody("This package provides all the definitions required to characterize the interface of the product (either normalized or not, logical or physical). Since any interface is by definition used by more than one product, they should be specified in separate model and imported there using PackageImport and/or ElementImport relationships.");
		org.eclipse.uml2.uml.Package physicalLaws = context.createNestedPackage("PhysicalLaws");
		Comment physicalLawsComment = physicalLaws.createOwnedComment();
		physicalLawsComment.setBody("This package is dedicated to the modeling of physical or mathematical laws using SysML ParametricConstraints");
		org.eclipse.uml2.uml.Package relatedProducts = context.createNestedPackage("RelatedProducts");
		Comment relatedProductsComment=relatedProducts.createOwnedComment();
		relatedProductsComment.setBody("The « RelatedProduct » package is used to import models of other products when required.");
		
		// The logical view holds Architecture, Events and UseCases. Events is created after
		// Architecture but before UseCases, because UseCases may import it.
		org.eclipse.uml2.uml.Package logicalView = model.createNestedPackage(getPreference().getLogicalPackageName());
		Comment PLcommentPackage = logicalView.createOwnedComment();
		PLcommentPackage.setBody("This package is divided in 3 sub-packages dedicated to logical (\"functional\") aspects : Architecture, UsesCases and Events.");
		org.eclipse.uml2.uml.Package architecture = logicalView.createNestedPackage("Architecture");
		Comment architectureComment = architecture.createOwnedComment();
		architectureComment.setBody("The Architecture package of the logical view describes the product as a network of functional entities which are the components of the block representing the product (at the upper level). Those components are defined as parts linked by connectors, respectively typed by Blocks and Associations defined in the same package or imported.\nThe block defining the Logical Product Type allows specifying the interface of the product using ports of which types are provided by (i.e. imported in) the “Context::Interfaces” package.");
		// Adds three blocks. Product_TypeDef gets attributes s1 and s2, typed by the two part
		// blocks.
		if (createClasses) {
			org.eclipse.uml2.uml.Class part1Class = createBlock("Part_1_TypeDef",architecture);
			org.eclipse.uml2.uml.Class part2Class = createBlock("Part_2_TypeDef",architecture);
			org.eclipse.uml2.uml.Class productClass = createBlock("Product_TypeDef",architecture);
			productClass.createOwnedAttribute("s1", part1Class);
			productClass.createOwnedAttribute("s2", part2Class);
		}
		org.eclipse.uml2.uml.Package eventsPackage =logicalView.createNestedPackage("Events");
		Comment eventsComment = eventsPackage.createOwnedComment();
		eventsComment.setBody("This package is used to gather the declaration of all the events of which the occurrence may impact the product’s behavior in some ways. It should be imported in the Architecture and the UseCase packages for practical reasons (short name usage).");
		org.eclipse.uml2.uml.Package useCasesPackage= logicalView.createNestedPackage("UseCases");
		Comment useCasesPackageComment = useCasesPackage.createOwnedComment();
		useCasesPackageComment.setBody("This package is dedicated to the definition of the product UseCases and may contain (i.e. be organized in) sub-packages.\nFor each use case, depending on the maturity of the specification, a description can be defined as an owned behavior of the use case classifier. According to the directive of the AM2798, this behavior should be an Activity graph and the corresponding model artifact will own one or more diagrams.\nGeneralization, <<includes>> and <<extend>> relationships are owned by use case classifiers.");
		// UseCases imports Events, and the sample actor and use case are added.
		if (createClasses) {
			
			useCasesPackage.createPackageImport(eventsPackage);
			createUseCase(actors,useCasesPackage);
		}
		
		org.eclipse.uml2.uml.Package physicalView = model.createNestedPackage(getPreference().getPhysicalPackageName());
		Comment physivalViewComment=physicalView.createOwnedComment();
		physivalViewComment.setBody("The physical view describes how the concrete subsets of the product are organized and physically interconnected. The concepts used there are strictly restricted to structural aspects.\nThe Allocation relationships which relate the Physical view to the Logical view are stored in the AllocationView package.");
		if (createClasses) {
			// The physical view gets a single sample block, "MyProduct".
			createBlock("MyProduct",physicalView);
		}
		
		org.eclipse.uml2.uml.Package requirements= model.createNestedPackage(getPreference().getRequirementsPackageName());
		Comment requirementsComment = requirements.createOwnedComment();
		requirementsComment.setBody("This optional package is used to store upstream textual requirements in SysML Requirements elements.");

	}

	/**
	 * Puts actor1 in the actors package and useCase1 in the use-cases package. useCase1 gets an
	 * owned activity of the same name. The association joining them is owned by the actors
	 * package, and each of its two owned ends is bounded 1..1.
	 */
	private void createUseCase(org.eclipse.uml2.uml.Package actorsPackage, org.eclipse.uml2.uml.Package useCasesPackage) {
		EClass actorClass = UMLPackage.eINSTANCE.getActor();
		Actor actor = (Actor) actorsPackage.createPackagedElement("actor1", actorClass);
		EClass useCaseClass = UMLPackage.eINSTANCE.getUseCase();
		UseCase useCase1 = (UseCase) useCasesPackage.createPackagedElement("useCase1", useCaseClass);
		EClass activityClass = UMLPackage.eINSTANCE.getActivity();
		useCase1.createOwnedBehavior("useCase1", activityClass); 
		EClass associationClass = UMLPackage.eINSTANCE.getAssociation();
		Association asso = (Association) actorsPackage.createPackagedElement("a-actor1-usecase1", associationClass);
		Property prop = asso.createOwnedEnd("actor", actor);
		applyDefaultBounds(prop);
		prop = asso.createOwnedEnd("usecase1", useCase1);
		applyDefaultBounds(prop);
	}

	/**
	 * Sets both bounds to 1, so the end has a multiplicity of exactly one.
	 */
	private void applyDefaultBounds(Property prop) {
		prop.setLower(1);
		prop.setUpper(1);
	}
	
	/**
	 * Creates a non-abstract class and applies the SysML Block stereotype. This relies on the
	 * SysML profile already being applied to an enclosing package.
	 */
	private org.eclipse.uml2.uml.Class createBlock(final String name, final org.eclipse.uml2.uml.Package p) {
		org.eclipse.uml2.uml.Class clazz = p.createOwnedClass(name,false);
		clazz.applyStereotype(clazz.getApplicableStereotype(SysmlResource.BLOCK_ID));
		return clazz;
	}

	public IModelBreakdownPreference getPreference() {
		return preference.get();
	}

	public void setPreference(IModelBreakdownPreference preference) {
		this.preference.set(preference);
	}

	/**
	 * Clears the preference only if it is still the instance passed in, so a newer preference
	 * stays in place.
	 */
	public void unsetPreference(IModelBreakdownPreference preference) {
		this.preference.compareAndSet(preference, null);
	}

}
