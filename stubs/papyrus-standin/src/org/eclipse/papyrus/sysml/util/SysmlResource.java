/*
 * Stand-in for Papyrus SysML (not served by any registry): qualified names of the SysML stereotypes
 * of the profile at pathmap://SysML_PROFILES/SysML.profile.uml.
 */
package org.eclipse.papyrus.sysml.util;

public class SysmlResource {

	public static final String BLOCK_ID = "SysML::Blocks::Block";

	public static final String REQUIREMENT_ID = "SysML::Requirements::Requirement";

	public static final String SATISFY_ID = "SysML::Requirements::Satisfy";
}
