/*
 * Queries IModelService on products built from the template: which blocks count as physical or
 * logical, whether a product contains a block, and what a new empty model looks like. Each test
 * instance gets the service through Fixtures, and its projects are deleted afterwards.
 */
package org.sytenia.model.breakdown.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.uml2.uml.Model;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.sytenia.model.breakdown.model.IBuildingBlock;
import org.sytenia.model.breakdown.model.IModel;
import org.sytenia.model.breakdown.model.IProduct;
import org.sytenia.model.breakdown.papyrus.model.UmlModel;
import org.sytenia.model.breakdown.service.IModelService;

/** Model queries on a product made from the template. */
public class ModelQueriesTest {

	private final IModelService service = Fixtures.service(IModelService.class);

	@AfterEach
	public void cleanUp() throws Exception {
		Fixtures.deleteAllProjects();
	}

	@Test
	public void buildingBlocksLeaveProductElementsOut() throws Exception {
		IFile file = Fixtures.product(Fixtures.project("queries"), "Car", false);
		IProduct product = Fixtures.adapt(file);

		Set<IBuildingBlock> physical = service.getPhysicalBuildingBlocks(product);
		assertEquals(Set.of("Engine", "Wheel"), names(physical));
		assertEquals(Set.of("Propulsion", "Rolling"), names(service.getLogicalBuildingBlocks(product)));
		for (IBuildingBlock block : physical) {
			assertTrue(service.isContaining(product, block));
			// The same blocks must not count as contained in a separate Bike product in another
			// project.
			assertFalse(service.isContaining(Fixtures.adapt(Fixtures.product(Fixtures.project("other"), "Bike", false)), block));
		}
	}

	@Test
	public void emptyModelIsTheRootOfItsUmlFile() throws Exception {
		IFile file = Fixtures.project("empty").getFile("Empty.uml");
		IModel model = service.createEmtpyModel(file);
		Model uml = (Model) ((UmlModel<?>) model).getUmlElement();
		// The model's platform URI string must equal the file's full path, for example
		// "/empty/Empty.uml".
		assertEquals(file.getFullPath().toString(), model.getUri().toPlatformString(true));
		// The new model's root has no owned elements: nothing from the template is added until the
		// model is filled.
		assertTrue(uml.getOwnedElements().isEmpty());
	}

	/**
	 * Collects names into a TreeSet, so two blocks with the same name count once, and comparing
	 * with Set.of ignores order.
	 */
	private static Set<String> names(Set<IBuildingBlock> blocks) {
		Set<String> names = new TreeSet<>();
		for (IBuildingBlock block : blocks) {
			names.add(block.getName());
		}
		return names;
	}
}
