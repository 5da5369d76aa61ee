package org.sytenia.model.breakdown.papyrus.service;

/**
 * Names of the template packages and the allocation level used by the breakdown services.
 */
public interface IModelBreakdownPreference {

	public String getLogicalPackageName();

	public String getArchitecturePackageName();

	public String getAllocationPackageName();

	public String getRequirementsPackageName();

	public String getContextPackageName();

	public String getPhysicalPackageName();

	public int getAllocationMaxLevel();
}
