/*
 * Extracts one named subset through the breakdown service and checks what it writes. That covers
 * the subset project's model files, the allocations file in the product's project, and the copied
 * Engine block with its logical block and requirement. It also covers the Assign comments, each of
 * which links an original to its same-named copy. The second test checks the nature given to a
 * subset project, even when that project is deleted between making the job and running it, and
 * checks that a product built from a model loaded by file URI still gets its allocations file in
 * the workspace project. The static block helper is shared with the other tests to pick a physical
 * block by name.
 */
package org.sytenia.model.breakdown.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.papyrus.MARTE.MARTE_Foundations.Alloc.Assign;
import org.eclipse.papyrus.sysml.util.SysmlResource;
import org.eclipse.uml2.uml.Class;
import org.eclipse.uml2.uml.Comment;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.Package;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.sytenia.model.breakdown.job.AbstractModelBreakdownJob;
import org.sytenia.model.breakdown.model.IAllocationsModel;
import org.sytenia.model.breakdown.model.IBuildingBlock;
import org.sytenia.model.breakdown.model.IProduct;
import org.sytenia.model.breakdown.papyrus.model.Product;
import org.sytenia.model.breakdown.papyrus.model.UmlModel;
import org.sytenia.model.breakdown.service.IAllocationService;
import org.sytenia.model.breakdown.service.IModelBreakdownService;
import org.sytenia.model.breakdown.service.IModelService;

/** Extracting one named subset through the API. */
public class ExtractSubsetTest {

	/**
	 * The nature id expected as the only nature of a subset project.
	 */
	private static final String NATURE = "org.topcased.core.topcasednature";

	@AfterEach
	public void cleanUp() throws Exception {
		Fixtures.deleteAllProjects();
	}

	@Test
	public void extractedSubsetHoldsTheBlockItsLogicalBlockAndRequirement() throws Exception {
		IProduct product = Fixtures.adapt(Fixtures.product(Fixtures.project("car"), "Car", false));
		IBuildingBlock engine = block(product, "Engine");

		// extractSubset only builds the job; nothing is written until run is called on this
		// thread.
		AbstractModelBreakdownJob job = Fixtures.service(IModelBreakdownService.class).extractSubset(product, "EngineSet", List.of(engine));
		job.run(new NullProgressMonitor());

		// The status text is given as the message so that a failure shows why the job failed.
		assertTrue(job.getResult().isOK(), job.getResult().toString());
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		for (String path : List.of("/EngineSet/Models/EngineSet.uml", "/EngineSet/Models/EngineSet.di", "/EngineSet/Models/EngineSet.notation", "/car/Car-EngineSet_Allocations.uml")) {
			assertTrue(root.getFile(new org.eclipse.core.runtime.Path(path)).exists(), path);
		}
		// A single extraction has been run, so the first allocations model for the product is the
		// only one.
		IAllocationsModel allocations = Fixtures.service(IAllocationService.class).getSpecificationAllocations(product).iterator().next();
		assertEquals("EngineSet", allocations.getSubsetModel().getName());
		Model subset = (Model) ((UmlModel<?>) allocations.getSubsetModel()).getUmlElement();
		Class copy = (Class) subset.getNestedPackage("PhysicalView").getOwnedMember("Engine");
		// The copy keeps the SysML Block stereotype of the original.
		assertNotNull(copy.getAppliedStereotype(SysmlResource.BLOCK_ID));
		// Propulsion comes along through its Assign to Engine, and R1 through the satisfy
		// abstraction whose client is Engine.
		assertNotNull(subset.getNestedPackage("LogicalView").getNestedPackage("Architecture").getOwnedMember("Propulsion"));
		assertNotNull(subset.getNestedPackage("Requirements").getOwnedMember("R1"));
		// Wheel belongs to no extracted subset, so it is not copied.
		assertEquals(null, subset.getNestedPackage("PhysicalView").getOwnedMember("Wheel"));
		Model allocationModel = (Model) ((UmlModel<?>) allocations).getUmlElement();
		// LogicalView holds the Assign comments for logical blocks, and PhysicalView holds those
		// for physical blocks and requirements.
		assertEquals(Set.of("Propulsion"), allocated(allocationModel.getNestedPackage("LogicalView")));
		assertEquals(Set.of("Engine", "R1"), allocated(allocationModel.getNestedPackage("PhysicalView")));
	}

	@Test
	public void subsetProjectsCarryTheNatureAndFileUriProductsTheirAllocations() throws Exception {
		IProduct product = Fixtures.adapt(Fixtures.product(Fixtures.project("car"), "Car", false));
		IModelBreakdownService service = Fixtures.service(IModelBreakdownService.class);
		AbstractModelBreakdownJob job = service.extractSubset(product, "EngineSet", List.of(block(product, "Engine")));
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("EngineSet");
		// The subset project and its nature already exist once extractSubset returns, before the
		// job has run.
		assertEquals(List.of(NATURE), List.of(project.getDescription().getNatureIds()));
		// Deleting the project here makes run create it again, and that run must set the nature
		// too.
		project.delete(true, true, null);
		job.run(new NullProgressMonitor());
		assertEquals(List.of(NATURE), List.of(project.getDescription().getNatureIds()));

		IFile car = ResourcesPlugin.getWorkspace().getRoot().getFile(new org.eclipse.core.runtime.Path("/car/Car.uml"));
		// The model is loaded by a file URI into a plain resource set, and the Product is built
		// directly instead of adapted, so the service must find the workspace project from that
		// URI.
		Model fromFile = (Model) new ResourceSetImpl().getResource(URI.createFileURI(car.getLocation().toString()), true).getContents().get(0);
		Product fileProduct = new Product(fromFile);
		job = service.extractSubset(fileProduct, "WheelSet", List.of(block(fileProduct, "Wheel")));
		job.run(new NullProgressMonitor());
		assertTrue(job.getResult().isOK(), job.getResult().toString());
		// The allocations still land in the product's project car, named after the product and the
		// subset.
		assertTrue(car.getProject().getFile("Car-WheelSet_Allocations.uml").exists());
	}

	/** The originals allocated by the Assign comments of an allocation package, each to its copy. */
	private static Set<String> allocated(Package allocationPackage) {
		Set<String> names = new TreeSet<>();
		// Each owned comment is expected to carry the Assign stereotype; its first from and to
		// elements are compared and the name of the from element is kept.
		for (Comment comment : allocationPackage.getOwnedComments()) {
			Assign assign = (Assign) comment.getStereotypeApplication(comment.getAppliedStereotype(Fixtures.ASSIGN_ID));
			// The original and its copy share a name, so differing names mean the Assign points at
			// the wrong element.
			assertEquals(((NamedElement) assign.getFrom().get(0)).getName(), ((NamedElement) assign.getTo().get(0)).getName());
			names.add(((NamedElement) assign.getFrom().get(0)).getName());
		}
		return names;
	}

	static IBuildingBlock block(IProduct product, String name) {
		// Only the physical blocks the model service lists for the product are searched; a name
		// not found fails the test with an AssertionError naming it.
		for (IBuildingBlock block : Fixtures.service(IModelService.class).getPhysicalBuildingBlocks(product)) {
			if (block.getName().equals(name)) {
				return block;
			}
		}
		throw new AssertionError(name);
	}
}
