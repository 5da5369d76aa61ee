/*
 * Fills the bundle's preference store with default values: each package key gets its default
 * package name and the allocation maximum level gets 1.
 */
package org.sytenia.model.breakdown.papyrus.internal.pref;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.sytenia.model.breakdown.papyrus.internal.BundleActivator;

/**
 * The preference initializer for the Model Breakdown.
 */
public class ModelBreakdownPreferenceInitializer extends AbstractPreferenceInitializer implements
		IModelBreakdownPref {

	@Override
	public void initializeDefaultPreferences() {

		final IPreferenceStore store = BundleActivator.getDefault().getPreferenceStore();

		// setDefault only fills the default layer, so a value the user has stored under the same
		// key still wins, and restoring defaults brings back these names.
		store.setDefault(PHYSICAL_PACKAGE_KEY, PHYSICAL_PACKAGE_DEFAULT_NAME);
		store.setDefault(LOGICAL_PACKAGE_KEY, LOGICAL_PACKAGE_DEFAULT_NAME);
		store.setDefault(ARCHITECTURE_PACKAGE_KEY, ARCHITECTURE_PACKAGE_DEFAULT_NAME);
		store.setDefault(CONTEXT_PACKAGE_KEY, CONTEXT_PACKAGE_DEFAULT_NAME);
		store.setDefault(ALLOCATION_PACKAGE_KEY, ALLOCATION_PACKAGE_DEFAULT_NAME);
		store.setDefault(REQUIREMENT_PACKAGE_KEY, REQUIREMENT_PACKAGE_DEFAULT_NAME);
		
		// Stored as an int default, unlike the string entries above, so it has to be read back
		// with getInt.
		store.setDefault(ALLOCATION_MAX_LVL, 1);
	}
}
