/*
 * Calls the breakdown service directly on products built by Fixtures to pin down its rules and
 * error paths. breakdown and extractSubset return jobs, and the checks split by when a failure
 * shows. The completeness check and the template check throw while the job is being made. A subset
 * that depends on another subset's block is reported only after run, through the job's result and
 * logs. The last case checks that unnamed members and parts typed from a separate library resource
 * break down, and that the library keeps its redefinition.
 */
package org.sytenia.model.breakdown.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.uml2.uml.Class;
import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.UMLFactory;
import org.eclipse.uml2.uml.UMLPackage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.sytenia.model.breakdown.BreakdownException;
import org.sytenia.model.breakdown.InvalidModelException;
import org.sytenia.model.breakdown.job.AbstractModelBreakdownJob;
import org.sytenia.model.breakdown.job.LogEntry;
import org.sytenia.model.breakdown.model.IBuildingBlock;
import org.sytenia.model.breakdown.model.IProduct;
import org.sytenia.model.breakdown.papyrus.model.Product;
import org.sytenia.model.breakdown.service.IAllocationService;
import org.sytenia.model.breakdown.service.IModelBreakdownService;

/** The rules of the breakdown copier and its error paths. */
public class BreakdownRulesTest {

	/**
	 * A new service reference is taken for each test instance, through the same OSGi lookup that
	 * Fixtures uses.
	 */
	private final IModelBreakdownService service = Fixtures.service(IModelBreakdownService.class);

	@AfterEach
	public void cleanUp() throws Exception {
		Fixtures.deleteAllProjects();
	}

	@Test
	public void completenessCheckReportsAMissingLogicalBlock() throws Exception {
		IProduct product = Fixtures.adapt(Fixtures.product(Fixtures.project("car"), "Car", false));
		IBuildingBlock engine = ExtractSubsetTest.block(product, "Engine");
		IBuildingBlock wheel = ExtractSubsetTest.block(product, "Wheel");

		// The fixture allocates Rolling to Wheel, so a subset holding only Engine leaves Rolling
		// uncovered; with the check flag true, breakdown throws before returning a job.
		BreakdownException missing = assertThrows(BreakdownException.class, () -> service.breakdown(product, subsets("EngineSet", engine), true));
		assertEquals("Cannot breakdown the model, the logical building block Rolling is missing !", missing.getMessage());
		// The same subsets pass with the check off, and Engine together with Wheel covers both
		// Propulsion and Rolling; neither job is run.
		service.breakdown(product, subsets("EngineSet", engine), false);
		service.breakdown(product, subsets("Drive", engine, wheel), true);
	}

	@Test
	public void subsetDependingOnAnotherSubsetsBlockFails() throws Exception {
		// With the flag true, Engine owns a part typed by Wheel.
		IProduct product = Fixtures.adapt(Fixtures.product(Fixtures.project("car"), "Car", true));
		Multimap<String, IBuildingBlock> subsets = subsets("Engine", ExtractSubsetTest.block(product, "Engine"));
		// putAll merges the two one-name multimaps, so Engine and Wheel end up in separate
		// subsets.
		subsets.putAll(subsets("Wheel", ExtractSubsetTest.block(product, "Wheel")));

		// With the completeness check off, the dependency between the two subsets is found only
		// when the job runs.
		AbstractModelBreakdownJob job = service.breakdown(product, subsets, false);
		job.run(new NullProgressMonitor());

		assertEquals(IStatus.ERROR, job.getResult().getSeverity());
		assertEquals("Breakdown fail", job.getResult().getMessage());
		// The generic result message is "Breakdown fail", so the subset names show up only in the
		// cause of the last log entry.
		LogEntry last = job.getLogs().get(job.getLogs().size() - 1);
		assertTrue(last.getCause().getMessage().endsWith("could not depends on the building block Wheel"), last.getCause().getMessage());
		// A failed breakdown leaves no allocations registered for the product.
		assertTrue(Fixtures.service(IAllocationService.class).getSpecificationAllocations(product).isEmpty());
	}

	@Test
	public void productFailingTheTemplateCheckIsRefused() throws Exception {
		IProduct product = Fixtures.adapt(Fixtures.product(Fixtures.project("car"), "Car", false));
		((Product) product).getUmlElement().getNestedPackage("Requirements").createPackagedElement("operator", org.eclipse.uml2.uml.UMLPackage.Literals.ACTOR);

		// The template check runs inside extractSubset, so the Actor added to Requirements makes
		// the call throw instead of returning a job.
		assertThrows(InvalidModelException.class, () -> service.extractSubset(product, "EngineSet", List.of(ExtractSubsetTest.block(product, "Engine"))));
	}

	@Test
	public void unnamedMembersAndPartsTypedFromALibraryBreakDown() throws Exception {
		IFile file = Fixtures.product(Fixtures.project("car"), "Car", false);
		Model model = Fixtures.load(file);
		// A packaged element with a null name, which the copier has to carry through.
		model.createPackagedElement(null, UMLPackage.Literals.DEPENDENCY);
		// The library is a second resource in the model's resource set, so Engine's new part
		// refers to a type held outside the product file.
		Resource library = model.eResource().getResourceSet().createResource(URI.createPlatformResourceURI("/car/Parts.uml", true));
		Model parts = UMLFactory.eINSTANCE.createModel();
		library.getContents().add(parts);
		Class screw = parts.createOwnedClass("Screw", false);
		Class bolt = parts.createOwnedClass("Bolt", false);
		bolt.createGeneralization(screw);
		// Bolt both specializes and redefines Screw, so copying the part's type reaches a
		// redefinition held in the library.
		bolt.getRedefinedClassifiers().add(screw);
		((Class) model.getNestedPackage("PhysicalView").getOwnedMember("Engine")).createOwnedAttribute("bolt", bolt);
		library.save(null);
		// Both resources are saved, so the product adapted from the file sees the part and its
		// library type.
		model.eResource().save(null);
		IProduct product = Fixtures.adapt(file);

		AbstractModelBreakdownJob job = service.extractSubset(product, "EngineSet", List.of(ExtractSubsetTest.block(product, "Engine")));
		job.run(new NullProgressMonitor());

		assertTrue(job.getResult().isOK(), job.getResult().toString());
		// The library is reloaded from disk so the check sees the saved file: Bolt must still
		// redefine only Screw after the breakdown.
		Class original = (Class) Fixtures.load(file.getProject().getFile("Parts.uml")).getOwnedType("Bolt");
		assertEquals(List.of("Screw"), original.getRedefinedClassifiers().stream().map(Classifier::getName).toList());
	}

	private static Multimap<String, IBuildingBlock> subsets(String name, IBuildingBlock... blocks) {
		// HashMultimap holds a set of values per key, so a block listed twice under one name is
		// kept once.
		Multimap<String, IBuildingBlock> subsets = HashMultimap.create();
		subsets.putAll(name, List.of(blocks));
		return subsets;
	}
}
