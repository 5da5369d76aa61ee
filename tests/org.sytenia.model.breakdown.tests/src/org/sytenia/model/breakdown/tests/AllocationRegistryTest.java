/*
 * Checks that AllocationService tracks the allocation files of the workspace. After startup it
 * must report the allocation models made by extracting subsets, follow files added or deleted
 * later through listener events, keep a subset that is broken down again under its root product,
 * and pass over files that do not load. Each test builds its projects through Fixtures and the
 * extract helper and records listener callbacks in events. cleanUp stops the registry and deletes
 * every project after each test.
 */
package org.sytenia.model.breakdown.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.papyrus.MARTE.MARTE_Foundations.Alloc.Assign;
import org.eclipse.uml2.uml.Element;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.sytenia.model.breakdown.listener.IAllocationsListener;
import org.sytenia.model.breakdown.model.IAllocationsModel;
import org.sytenia.model.breakdown.model.IModel;
import org.sytenia.model.breakdown.model.IProduct;
import org.sytenia.model.breakdown.papyrus.internal.service.AllocationService;
import org.sytenia.model.breakdown.service.IModelBreakdownService;

/** The allocation registry follows the allocation files of the workspace. */
public class AllocationRegistryTest {

	/**
	 * JUnit Jupiter makes a new test instance for each test method by default, so each test starts
	 * with its own registry and an empty event list.
	 */
	private final AllocationService registry = new AllocationService();

	/**
	 * Filled by listener() in the order the registry calls it, each entry being the event kind and
	 * the subset name, e.g. "created EngineSet".
	 */
	private final List<String> events = new ArrayList<>();

	@AfterEach
	public void cleanUp() throws Exception {
		// The registry is stopped before the projects are deleted, so the deletions of the
		// workspace cleanup happen after it no longer runs.
		registry.shutdown();
		Fixtures.deleteAllProjects();
	}

	@Test
	public void filesPresentAtStartThenAddedAndRemoved() throws Exception {
		IProject project = Fixtures.project("car");
		IProduct product = Fixtures.adapt(Fixtures.product(project, "Car", false));
		// EngineSet is extracted before startup, so its allocation file is already on disk when
		// the registry starts.
		extract(product, "EngineSet", "Engine");

		// The listener is added before startup, so the file found at startup is reported as
		// created, which is why the expected events begin with "created EngineSet".
		registry.addListener(listener());
		registry.startup();
		assertEquals(Set.of(product), registry.getRootProducts());
		assertEquals(Set.of("EngineSet"), subsets(registry.getSpecificationAllocations(product)));

		// An extraction after startup must be picked up without restarting the registry, adding
		// WheelSet beside EngineSet.
		extract(product, "WheelSet", "Wheel");
		assertEquals(Set.of("EngineSet", "WheelSet"), subsets(registry.getSpecificationAllocations(product)));
		// The allocation file name is the product name, a dash, the subset name and
		// "_Allocations.uml"; deleting it must drop EngineSet and fire a deleted event.
		project.getFile("Car-EngineSet_Allocations.uml").delete(true, null);
		assertEquals(Set.of("WheelSet"), subsets(registry.findAllAllocations()));
		// The exact order is checked: two creations, then one deletion, and no update events in
		// between.
		assertEquals(List.of("created EngineSet", "created WheelSet", "deleted EngineSet"), events);
	}

	@Test
	public void subsetBrokenDownAgainStaysUnderItsProduct() throws Exception {
		IProduct product = Fixtures.adapt(Fixtures.product(Fixtures.project("car"), "Car", false));
		// Started before any extraction, so every file of this test appears while the registry
		// runs.
		registry.startup();
		IModel engineSet = extract(product, "EngineSet", "Engine").getSubsetModel();
		// The test expects the EngineSet extraction to make a project whose model is
		// /EngineSet/Models/EngineSet.uml; adapting that file lets the subset be broken down as a
		// product.
		IProduct subset = Fixtures.adapt(org.eclipse.core.resources.ResourcesPlugin.getWorkspace().getRoot().getFile(new org.eclipse.core.runtime.Path("/EngineSet/Models/EngineSet.uml")));
		// This first extraction of Piston happens before the listener is added, so its creation is
		// not recorded.
		extract(subset, "Piston", "Engine");
		registry.addListener(listener());

		// Extracting the same subset name from the same block again must be reported as an update
		// of Piston, the first recorded event.
		extract(subset, "Piston", "Engine");

		// EngineSet is not a root, because its integration allocation ties it to Car; Car stays
		// the only root product.
		assertEquals(Set.of(product), registry.getRootProducts());
		assertEquals(product, registry.getIntegrationAllocation(engineSet).getProductModel());
		assertEquals("updated Piston", events.get(0));
		// Car, being a root product, has no integration allocation.
		assertNull(registry.getIntegrationAllocation(product));
	}

	@Test
	public void filesThatDoNotLoadOrResolveAreSkippedAtStart() throws Exception {
		IProject project = Fixtures.project("car");
		IProduct product = Fixtures.adapt(Fixtures.product(project, "Car", false));
		extract(product, "EngineSet", "Engine");
		extract(product, "WheelSet", "Wheel");
		// the copy that the first assignment allocates to is gone from the subset
		Element firstCopy = ((Assign) Fixtures.load(project.getFile("Car-EngineSet_Allocations.uml")).eResource().getContents().get(1)).getTo().get(0);
		// The copy lives in the subset's own resource; destroying it and saving that resource
		// leaves the first Assign of the EngineSet allocation file pointing at an element that is
		// gone.
		Resource subset = firstCopy.eResource();
		firstCopy.destroy();
		subset.save(null);
		// Plain text under an allocation file name, so it cannot load as a model.
		project.getFile("Car-Broken_Allocations.uml").create(new ByteArrayInputStream("not a model".getBytes()), true, null);

		registry.startup();

		// Startup must not fail: the text file gives no entry, and EngineSet is still listed
		// although one of its assignments points at a destroyed element.
		assertEquals(Set.of("EngineSet", "WheelSet"), subsets(registry.findAllAllocations()));
	}

	/**
	 * Runs the breakdown service's extraction job directly on the calling thread, putting the
	 * single named block of the product into a new subset, and returns the allocation model of the
	 * first result.
	 */
	private IAllocationsModel extract(IProduct product, String name, String block) throws Exception {
		IModelBreakdownService service = Fixtures.service(IModelBreakdownService.class);
		var job = service.extractSubset(product, name, List.of(ExtractSubsetTest.block(product, block)));
		job.run(new NullProgressMonitor());
		return job.getResults().get(0).getAllocationModel();
	}

	/**
	 * Records each callback as its kind followed by the subset model's name, so the tests can
	 * compare whole event sequences.
	 */
	private IAllocationsListener listener() {
		return new IAllocationsListener() {
			@Override
			public void allocationsCreated(IAllocationsModel model) {
				events.add("created " + model.getSubsetModel().getName());
			}

			@Override
			public void allocationsUpdated(IAllocationsModel model) {
				events.add("updated " + model.getSubsetModel().getName());
			}

			@Override
			public void allocationsDeleted(IAllocationsModel model) {
				events.add("deleted " + model.getSubsetModel().getName());
			}
		};
	}

	private static Set<String> subsets(Set<IAllocationsModel> allocations) {
		// A TreeSet sorts the names and merges duplicates, so two allocations of the same subset
		// name count once when compared with Set.of.
		Set<String> names = new java.util.TreeSet<>();
		for (IAllocationsModel allocation : allocations) {
			names.add(allocation.getSubsetModel().getName());
		}
		return names;
	}
}
