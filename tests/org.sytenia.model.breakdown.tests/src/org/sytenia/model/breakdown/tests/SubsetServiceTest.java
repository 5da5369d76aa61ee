/*
 * Exercises ISubsetService: creating an empty subset in a given file, and finding subsets after
 * one has been extracted from a product. The first test checks the name, URI and template package
 * tree of a new subset. The second extracts a WheelSet subset and checks that it is found among
 * all subsets and among its product's subsets, but has no subsets of its own.
 */
package org.sytenia.model.breakdown.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.Package;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.sytenia.model.breakdown.model.IProduct;
import org.sytenia.model.breakdown.model.ISubset;
import org.sytenia.model.breakdown.papyrus.model.UmlModel;
import org.sytenia.model.breakdown.service.IModelBreakdownService;
import org.sytenia.model.breakdown.service.ISubsetService;

/** The subset service: an empty subset, all subsets and the subsets of a model. */
public class SubsetServiceTest {

	private final ISubsetService service = Fixtures.service(ISubsetService.class);

	@AfterEach
	public void cleanUp() throws Exception {
		Fixtures.deleteAllProjects();
	}

	@Test
	public void emptySubsetIsTheTemplateInItsFile() throws Exception {
		IFile file = Fixtures.project("subsets").getFile("Probe.uml");
		// No product is involved: the subset is built only from a name and a target file.
		ISubset subset = service.createEmptySubset("Probe", file);

		assertEquals("Probe", subset.getName());
		assertEquals(file.getFullPath().toString(), subset.getUri().toPlatformString(true));
		Model model = (Model) ((UmlModel<?>) subset).getUmlElement();
		for (String name : List.of("AllocationView", "PhysicalView", "Requirements")) {
			assertNotNull(model.getNestedPackage(name), name);
		}
		Package context = model.getNestedPackage("Context");
		for (String name : List.of("Actors", "Domains", "Interfaces", "PhysicalLaws", "RelatedProducts")) {
			assertNotNull(context.getNestedPackage(name), name);
		}
		Package logical = model.getNestedPackage("LogicalView");
		for (String name : List.of("Architecture", "Events", "UseCases")) {
			assertNotNull(logical.getNestedPackage(name), name);
		}
	}

	@Test
	public void subsetsAreThoseOfTheRegisteredAllocationsOwnedByTheirProduct() throws Exception {
		IProduct product = Fixtures.adapt(Fixtures.product(Fixtures.project("car"), "Car", false));
		// run is called directly with a NullProgressMonitor, so the extraction has finished before
		// the queries below.
		Fixtures.service(IModelBreakdownService.class).extractSubset(product, "WheelSet", List.of(ExtractSubsetTest.block(product, "Wheel"))).run(new NullProgressMonitor());

		Set<ISubset> subsets = service.findAllSubsets();

		// Exactly one subset is expected, the one extracted just above.
		assertEquals(1, subsets.size());
		ISubset wheelSet = subsets.iterator().next();
		assertEquals("WheelSet", wheelSet.getName());
		assertEquals(Set.of(wheelSet), service.findSubsetsByModel(product));
		// A subset is not a parent of other subsets, so the query on WheelSet gives the empty set.
		assertEquals(Set.of(), service.findSubsetsByModel(wheelSet));
	}
}
