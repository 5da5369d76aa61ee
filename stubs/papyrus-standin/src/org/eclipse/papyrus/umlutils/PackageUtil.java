/*
 * Stand-in for Papyrus (not served by any registry): loading packages and applying profiles.
 */
package org.eclipse.papyrus.umlutils;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.common.util.WrappedException;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.uml2.uml.Package;
import org.eclipse.uml2.uml.Profile;
import org.eclipse.uml2.uml.UMLPackage;

public class PackageUtil {

	/**
	 * Loads the resource at the URI into the set and returns its first package, or null when the
	 * resource cannot be loaded or holds no package.
	 */
	public static Package loadPackage(URI uri, ResourceSet resourceSet) {
		try {
			Resource resource = resourceSet.getResource(uri, true);
			return (Package) EcoreUtil.getObjectByType(resource.getContents(), UMLPackage.Literals.PACKAGE);
		} catch (WrappedException e) {
			return null;
		}
	}

	/**
	 * Applies the profile to the package and, with withSubProfiles, every profile nested in it at
	 * any depth.
	 */
	public static void applyProfile(Package package_, Profile profile, boolean withSubProfiles) {
		package_.applyProfile(profile);
		if (withSubProfiles) {
			applySubProfiles(package_, profile);
		}
	}

	private static void applySubProfiles(Package package_, Package parent) {
		for (Package nested : parent.getNestedPackages()) {
			if (nested instanceof Profile) {
				package_.applyProfile((Profile) nested);
			}
			applySubProfiles(package_, nested);
		}
	}
}
