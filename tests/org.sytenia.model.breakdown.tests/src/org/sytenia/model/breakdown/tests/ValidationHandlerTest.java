/*
 * Runs the validate command on files selected in the explorer and records what the result dialog
 * shows. A valid product with an extracted subset gives the success dialog. Adding a product whose
 * Context package was removed gives the invalid dialog, with a message naming the missing package.
 */
package org.sytenia.model.breakdown.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Button;
import org.eclipse.uml2.uml.Model;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.sytenia.model.breakdown.model.IProduct;
import org.sytenia.model.breakdown.service.IModelBreakdownService;

/** The validation command on the registered breakdowns and the selected models. */
public class ValidationHandlerTest {

	static final String VALIDATE = "org.sytenia.model.breakdown.commands.validate";

	@AfterEach
	public void cleanUp() throws Exception {
		Fixtures.deleteAllProjects();
	}

	@Test
	public void validBreakdownThenModelMissingATemplatePackage() throws Exception {
		IProject project = Fixtures.project("car");
		IFile car = Fixtures.product(project, "Car", false);
		IProduct product = Fixtures.adapt(car);
		Fixtures.service(IModelBreakdownService.class).extractSubset(product, "EngineSet", List.of(ExtractSubsetTest.block(product, "Engine"))).run(new NullProgressMonitor());
		IFile bike = Fixtures.product(project, "Bike", false);
		Model broken = Fixtures.load(bike);
		// The package is destroyed and the resource saved, so the change is in the Bike file
		// before the command runs.
		broken.getNestedPackage("Context").destroy();
		broken.eResource().save(null);

		assertEquals(List.of("Validation", "All models are valid"), validate(car));
		List<String> invalid = validate(car, bike);
		assertEquals("Invalid model(s)", invalid.get(0));
		// Only the second captured text, the first label after the title, is checked for the
		// missing-package message.
		assertTrue(invalid.get(1).contains("should contains a 'Context' package"), invalid.get(1));
	}

	private static List<String> validate(IFile... files) throws Exception {
		List<String> shown = new ArrayList<>();
		// The listener is set up before the command runs; it records the shell title, then each
		// label, and presses OK to close the dialog.
		Fixtures.whenShellOpens(shell -> {
			shown.add(shell.getText());
			// Empty labels are dropped, so the success case yields exactly the title and one
			// message.
			shown.addAll(Fixtures.labels(shell).stream().filter(text -> !text.isEmpty()).toList());
			Fixtures.press(Fixtures.find(shell, Button.class, "OK"));
		}, "Validation", "Invalid model(s)");
		Fixtures.selectInExplorer(files);
		Fixtures.execute(VALIDATE);
		return shown;
	}
}
