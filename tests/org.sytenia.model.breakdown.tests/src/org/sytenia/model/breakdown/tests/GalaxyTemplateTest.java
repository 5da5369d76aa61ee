/*
 * Checks that a model created through NewModelWizard from the extension whose id is "galaxy" has
 * the expected files and contents. The test finds that configuration element in the extension
 * registry and creates Satellite.di in a project named "galaxy". It then reloads Satellite.uml and
 * walks its profiles, commented packages, SysML blocks, typed attributes, use case and actors.
 * Projects are deleted after each test, so the same project names can be used again.
 */
package org.sytenia.model.breakdown.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.papyrus.standin.NewModelWizard;
import org.eclipse.papyrus.sysml.util.SysmlResource;
import org.eclipse.uml2.uml.Class;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.Package;
import org.eclipse.uml2.uml.Profile;
import org.eclipse.uml2.uml.UseCase;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A new model from the "galaxy" template, made by the host's new model part. */
public class GalaxyTemplateTest {

	/**
	 * Runs after every test, failed ones included, so no project outlives its test.
	 */
	@AfterEach
	public void cleanUp() throws Exception {
		Fixtures.deleteAllProjects();
	}

	@Test
	public void galaxyModelHasTheTemplateStructureAndBlocks() throws Exception {
		IConfigurationElement galaxy = null;
		// Every element is scanned and the last one with id "galaxy" is kept; if none matches,
		// galaxy is still null when it is passed to createModel.
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(NewModelWizard.EXTENSION_POINT)) {
			if ("galaxy".equals(element.getAttribute("id"))) {
				galaxy = element;
			}
		}
		IProject project = Fixtures.project("galaxy");
		NewModelWizard.createModel(project.getFile("Satellite.di"), galaxy);

		assertTrue(project.getFile("Satellite.di").exists());
		assertTrue(project.getFile("Satellite.notation").exists());
		// A fresh ResourceSetImpl loads Satellite.uml from the workspace, so the checks see what
		// was written to the file; its first root must be a Model or the cast fails.
		Model model = (Model) new ResourceSetImpl().getResource(URI.createPlatformResourceURI("/galaxy/Satellite.uml", true), true).getContents().get(0);
		assertEquals("ModelTemplate", model.getName());
		List<String> profiles = model.getAppliedProfiles().stream().map(Profile::getName).toList();
		// containsAll lets the template apply further profiles; on failure the message lists the
		// profiles actually applied.
		assertTrue(profiles.containsAll(List.of("SysML", "Blocks", "Requirements", "MARTE", "Alloc")), profiles.toString());
		for (String name : List.of("AllocationView", "Context", "LogicalView", "PhysicalView", "Requirements")) {
			assertFalse(model.getNestedPackage(name).getOwnedComments().isEmpty(), name);
		}
		Package context = model.getNestedPackage("Context");
		for (String name : List.of("Actors", "Domains", "Interfaces", "PhysicalLaws", "RelatedProducts")) {
			assertFalse(context.getNestedPackage(name).getOwnedComments().isEmpty(), name);
		}
		Package logical = model.getNestedPackage("LogicalView");
		Package architecture = logical.getNestedPackage("Architecture");
		for (String name : List.of("Part_1_TypeDef", "Part_2_TypeDef", "Product_TypeDef")) {
			// getAppliedStereotype gives null unless the SysML Block stereotype is applied; a
			// member that is not a Class fails at the cast instead.
			assertNotNull(((Class) architecture.getOwnedMember(name)).getAppliedStereotype(SysmlResource.BLOCK_ID), name);
		}
		Class product = (Class) architecture.getOwnedMember("Product_TypeDef");
		// A null type makes getOwnedAttribute match on the name alone, so s1 is found whatever its
		// type, and then its type's name is checked.
		assertEquals("Part_1_TypeDef", product.getOwnedAttribute("s1", null).getType().getName());
		assertEquals("Part_2_TypeDef", product.getOwnedAttribute("s2", null).getType().getName());
		assertNotNull(logical.getNestedPackage("Events"));
		UseCase useCase = (UseCase) logical.getNestedPackage("UseCases").getOwnedMember("useCase1");
		assertEquals(1, useCase.getOwnedBehaviors().size());
		assertNotNull(context.getNestedPackage("Actors").getOwnedMember("actor1"));
		assertNotNull(context.getNestedPackage("Actors").getOwnedMember("a-actor1-usecase1"));
		Class myProduct = (Class) model.getNestedPackage("PhysicalView").getOwnedMember("MyProduct");
		assertNotNull(myProduct.getAppliedStereotype(SysmlResource.BLOCK_ID));
	}
}
