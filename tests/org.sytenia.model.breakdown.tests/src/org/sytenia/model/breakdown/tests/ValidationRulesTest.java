/*
 * Checks the template rules of IModelValidationService by breaking a valid Car product one rule at
 * a time and matching the fault message. setUp builds the product and runs check once, so any
 * later fault comes from the test's own change. Most tests edit the product's UML model in memory
 * and call check through assertFault. Two tests use checkAll instead: one on a saved allocations
 * file, and one on a validation service wired by hand to its own allocation registry.
 */
package org.sytenia.model.breakdown.tests;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.uml2.uml.Class;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.UMLFactory;
import org.eclipse.uml2.uml.UMLPackage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.sytenia.model.breakdown.InvalidModelException;
import org.sytenia.model.breakdown.model.IProduct;
import org.sytenia.model.breakdown.papyrus.internal.service.AllocationService;
import org.sytenia.model.breakdown.papyrus.internal.service.ModelValidationService;
import org.sytenia.model.breakdown.papyrus.model.AllocationsModel;
import org.sytenia.model.breakdown.papyrus.model.Product;
import org.sytenia.model.breakdown.papyrus.model.Subset;
import org.sytenia.model.breakdown.papyrus.service.IModelBreakdownPreference;
import org.sytenia.model.breakdown.service.IModelBreakdownService;
import org.sytenia.model.breakdown.service.IModelValidationService;

/** The template rules that validation and breakdown rest on. */
public class ValidationRulesTest {

	private final IModelValidationService service = Fixtures.service(IModelValidationService.class);

	private IProduct product;

	private Model model;

	@BeforeEach
	public void setUp() throws Exception {
		product = Fixtures.adapt(Fixtures.product(Fixtures.project("car"), "Car", false));
		model = ((Product) product).getUmlElement();
		// Baseline check: the untouched template product must pass, or none of the fault
		// assertions below would show anything.
		service.check(product);
	}

	@AfterEach
	public void cleanUp() throws Exception {
		Fixtures.deleteAllProjects();
	}

	@Test
	public void everyTemplatePackageIsRequired() {
		model.getNestedPackage("AllocationView").destroy();
		// The message names the owning package, here the model 'Car', and the missing package.
		assertFault("The package 'Car' should contains a 'AllocationView' package");
		model.getNestedPackage("LogicalView").getNestedPackage("Events").destroy();
		assertFault("The package 'LogicalView' should contains a 'Events' package");
	}

	@Test
	public void requirementsHoldOnlyRequirements() {
		Class notes = model.getNestedPackage("Requirements").createOwnedClass("Notes", false);
		assertFault("Invalid 'Notes' ! Only requirement is allowed into 'Requirements'");
		// Notes is removed first, so the next fault can only come from the actor.
		notes.destroy();
		model.getNestedPackage("Requirements").createPackagedElement("operator", UMLPackage.Literals.ACTOR);
		assertFault("Invalid 'operator' ! Only requirement is allowed into 'Requirements'");
	}

	@Test
	public void interfacesHoldOnlyImportsAtAnyDepth() {
		// The class sits one package below Interfaces, so the rule reaches nested packages, and
		// the message names Bus rather than Interfaces.
		model.getNestedPackage("Context").getNestedPackage("Interfaces").createNestedPackage("Bus").createOwnedClass("Can", false);
		assertFault("The package 'Bus' shoud contains only element of type {PackageImport, ElementImport, Comment, Package}");
	}

	@Test
	public void assignGoesFromLogicalToPhysical() {
		Class engine = (Class) model.getNestedPackage("PhysicalView").getOwnedMember("Engine");
		Class propulsion = (Class) model.getNestedPackage("LogicalView").getNestedPackage("Architecture").getOwnedMember("Propulsion");
		// Engine comes from PhysicalView but is passed where the rule expects an element of
		// LogicalView, so validation rejects the assign.
		Fixtures.assign(model.getNestedPackage("AllocationView"), engine, propulsion);
		assertFault("The element 'Engine' is not containing by the 'LogicalView' package !");
	}

	@Test
	public void aNoteBesideTheAssignsOfAnAllocationIsNoAssign() throws Exception {
		Fixtures.service(IModelBreakdownService.class).extractSubset(product, "EngineSet", List.of(ExtractSubsetTest.block(product, "Engine"))).run(new NullProgressMonitor());
		// The extraction's allocations file is named after the product and the subset, here Car
		// and EngineSet.
		Model allocations = Fixtures.load(ResourcesPlugin.getWorkspace().getRoot().getFile(new Path("/car/Car-EngineSet_Allocations.uml")));
		allocations.getNestedPackage("LogicalView").createOwnedComment().setBody("note");
		allocations.eResource().save(null);

		// There is no assertion: the test passes as long as checkAll throws nothing with the extra
		// comment present.
		service.checkAll(true);
	}

	@Test
	public void aSubsetHasOnlyOneParent() throws Exception {
		// Built by hand and wired with setters, so the registry holds only the two allocations
		// registered below.
		ModelValidationService validation = new ModelValidationService();
		AllocationService registry = new AllocationService();
		validation.setAllocationService(registry);
		validation.setPreference(Fixtures.service(IModelBreakdownPreference.class));
		Subset subset = new Subset(model);
		registry.registerAllocations(new AllocationsModel(allocationModel("a"), (Product) product, subset));
		// Both allocations name the same subset but different products, Car and "other", which
		// checkAll must reject; the subset wraps the Car model, hence 'Car' in the message.
		registry.registerAllocations(new AllocationsModel(allocationModel("b"), new Product(allocationModel("other")), subset));

		InvalidModelException fault = assertThrows(InvalidModelException.class, () -> validation.checkAll(true));
		assertTrue(fault.getMessage().startsWith("The model 'Car' is already an implementation of"), fault.getMessage());
	}

	private static Model allocationModel(String name) {
		// The resource is created in its own resource set and never saved, so nothing is written
		// under /car.
		Resource resource = new ResourceSetImpl().createResource(URI.createPlatformResourceURI("/car/" + name + ".uml", true));
		Model allocations = UMLFactory.eINSTANCE.createModel();
		allocations.setName(name);
		resource.getContents().add(allocations);
		allocations.createNestedPackage("LogicalView");
		allocations.createNestedPackage("PhysicalView");
		return allocations;
	}

	private void assertFault(String message) {
		// Messages are matched as substrings, so the expected texts must keep the exact wording of
		// the code's messages, spelling included.
		InvalidModelException fault = assertThrows(InvalidModelException.class, () -> service.check(product));
		assertTrue(fault.getMessage().contains(message), fault.getMessage());
	}
}
