/*
 * Preference keys and default package names for the model breakdown, shared as constants by the
 * preference initializer and by any code that reads these preferences.
 */
package org.sytenia.model.breakdown.papyrus.internal.pref;

/**
 * Preference for the Model Breakdown.
 */
public interface IModelBreakdownPref {

	// Keys
	public static final String LOGICAL_PACKAGE_KEY = "package.logical";
	public static final String ARCHITECTURE_PACKAGE_KEY = "package.architecture";
	public static final String PHYSICAL_PACKAGE_KEY = "package.physical";
	/**
	 * Keys are exact strings, so these three with a capitalised last segment must be used with
	 * that spelling when stored or read.
	 */
	public static final String CONTEXT_PACKAGE_KEY = "package.Context";
	public static final String ALLOCATION_PACKAGE_KEY = "package.Allocation";
	public static final String REQUIREMENT_PACKAGE_KEY = "package.Requirement";

	// Values
	public static final String LOGICAL_PACKAGE_DEFAULT_NAME = "LogicalView";
	public static final String ARCHITECTURE_PACKAGE_DEFAULT_NAME = "Architecture";
	public static final String PHYSICAL_PACKAGE_DEFAULT_NAME = "PhysicalView";
	public static final String CONTEXT_PACKAGE_DEFAULT_NAME = "Context";
	public static final String ALLOCATION_PACKAGE_DEFAULT_NAME = "AllocationView";
	public static final String REQUIREMENT_PACKAGE_DEFAULT_NAME = "Requirements";
	
	/**
	 * Key for the allocation maximum level; no default constant is declared for it here, and the
	 * initializer sets its default to the integer 1.
	 */
	public static final String ALLOCATION_MAX_LVL = "Allocations.maxLevel";

	// Other
	public static final String PREF_ALLOCATIONS = "allAllocationsModels";

}
