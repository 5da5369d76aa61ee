/*
 * Checks the package-name preferences of the papyrus bundle: their default values, and that
 * changing the physical package name changes where physical blocks are looked up. The tests write
 * to the bundle's own preference store, so a changed key must be reset afterwards.
 */
package org.sytenia.model.breakdown.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.uml2.uml.Model;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.sytenia.model.breakdown.model.IBuildingBlock;
import org.sytenia.model.breakdown.model.IModel;
import org.sytenia.model.breakdown.papyrus.internal.BundleActivator;
import org.sytenia.model.breakdown.papyrus.internal.pref.IModelBreakdownPref;
import org.sytenia.model.breakdown.papyrus.model.UmlModel;
import org.sytenia.model.breakdown.papyrus.service.IModelBreakdownPreference;
import org.sytenia.model.breakdown.service.IModelService;

/** The package names the services use come from the papyrus bundle's preferences. */
public class PreferencesTest {

	private final IPreferenceStore store = BundleActivator.getDefault().getPreferenceStore();

	@AfterEach
	public void cleanUp() throws Exception {
		// Resets the key that the second test changes before the projects are removed, so later
		// tests read the default "PhysicalView" again.
		store.setToDefault(IModelBreakdownPref.PHYSICAL_PACKAGE_KEY);
		Fixtures.deleteAllProjects();
	}

	@Test
	public void defaultsComeFromTheInitializer() {
		IModelBreakdownPreference preference = Fixtures.service(IModelBreakdownPreference.class);
		assertEquals("LogicalView", preference.getLogicalPackageName());
		assertEquals("Architecture", preference.getArchitecturePackageName());
		assertEquals("PhysicalView", preference.getPhysicalPackageName());
		assertEquals("Context", preference.getContextPackageName());
		assertEquals("AllocationView", preference.getAllocationPackageName());
		assertEquals("Requirements", preference.getRequirementsPackageName());
		assertEquals(1, preference.getAllocationMaxLevel());
	}

	@Test
	public void changedPhysicalPackageNameChangesWhereBlocksAreRead() throws Exception {
		IModelService service = Fixtures.service(IModelService.class);
		// Set before fillModel, because the filled model is then expected to hold a "Hardware"
		// package instead of "PhysicalView".
		store.setValue(IModelBreakdownPref.PHYSICAL_PACKAGE_KEY, "Hardware");
		IModel model = service.createEmtpyModel(Fixtures.project("prefs").getFile("Rover.uml"));
		service.fillModel(model, false);
		Model uml = (Model) ((UmlModel<?>) model).getUmlElement();
		uml.setName("Rover");
		Fixtures.block(uml.getNestedPackage("Hardware"), "Chassis");

		// Chassis is the only block added under Hardware, so the first block returned must be it.
		IBuildingBlock block = service.getPhysicalBuildingBlocks(model).iterator().next();
		assertEquals("Chassis", block.getName());
	}
}
