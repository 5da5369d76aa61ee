/*
 * Drives the delete command through the Project Explorer. A product that has not been broken down
 * gets a warning, and a broken-down product loses its allocation files and, when the option is
 * checked, its subset projects after the user confirms. The dialogs are answered by UI-loop timers
 * registered before each execute. The second test runs RemoveResourcesJob directly on empty files
 * to show which companion files it takes along.
 */
package org.sytenia.model.breakdown.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Button;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.sytenia.model.breakdown.model.IBuildingBlock;
import org.sytenia.model.breakdown.model.IProduct;
import org.sytenia.model.breakdown.papyrus.internal.job.RemoveResourcesJob;
import org.sytenia.model.breakdown.service.IAllocationService;
import org.sytenia.model.breakdown.service.IModelBreakdownService;

/** The delete command on a selected product. */
public class DeleteHandlerTest {

	/**
	 * The command id run by Fixtures.execute on the current explorer selection.
	 */
	static final String DELETE = "org.sytenia.model.breakdown.commands.delete";

	@AfterEach
	public void cleanUp() throws Exception {
		Fixtures.deleteAllProjects();
	}

	@Test
	public void warnsWithoutSubsetsElseDeletesAllocationsAndSubsetProjects() throws Exception {
		IProject project = Fixtures.project("car");
		// Bike is never broken down, which is what triggers the warning path.
		IFile bike = Fixtures.product(project, "Bike", false);
		IFile car = Fixtures.product(project, "Car", false);
		IProduct product = Fixtures.adapt(car);
		Multimap<String, IBuildingBlock> subsets = HashMultimap.create();
		subsets.put("Engine", ExtractSubsetTest.block(product, "Engine"));
		subsets.put("Wheel", ExtractSubsetTest.block(product, "Wheel"));
		// Run synchronously, so the Engine and Wheel projects and both allocation files exist
		// before the command is tried.
		Fixtures.service(IModelBreakdownService.class).breakdown(product, subsets, false).run(new NullProgressMonitor());
		List<String> shown = new ArrayList<>();
		// Both handlers add to the same list, so after the confirmation the question is its last
		// entry.
		Fixtures.whenShellOpens(shell -> {
			shown.addAll(Fixtures.labels(shell));
			Fixtures.press(Fixtures.find(shell, Button.class, "OK"));
		}, "Warning");

		Fixtures.selectInExplorer(bike);
		Fixtures.execute(DELETE);
		assertTrue(shown.contains("No Subsets to delete !"), shown.toString());

		Fixtures.whenShellOpens(shell -> {
			shown.addAll(Fixtures.labels(shell));
			// press flips a check box's selection before notifying its listeners, so the option is
			// on when OK is pressed.
			Fixtures.press(Fixtures.find(shell, Button.class, "Also delete subsets projects"));
			Fixtures.press(Fixtures.find(shell, Button.class, "OK"));
		}, "Confirm?");
		Fixtures.selectInExplorer(car);
		Fixtures.execute(DELETE);
		// The deletion continues in background jobs, so the checks wait until the job manager is
		// idle.
		Fixtures.waitForJobs();

		String question = shown.get(shown.size() - 1);
		// The question names the product and then lists each impacted subset on a line indented by
		// two spaces.
		assertTrue(question.startsWith("Would you like to remove subsets and allocations of Car ?\nImpacted subsets:"), question);
		assertTrue(question.contains("  Engine") && question.contains("  Wheel"), question);
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		assertFalse(root.getProject("Engine").exists());
		assertFalse(root.getProject("Wheel").exists());
		assertFalse(project.getFile("Car-Engine_Allocations.uml").exists());
		assertFalse(project.getFile("Car-Wheel_Allocations.uml").exists());
		// Only the subsets and allocations go; the product file stays.
		assertTrue(car.exists());
		assertEquals(0, Fixtures.service(IAllocationService.class).getSpecificationAllocations(product).size());
	}

	@Test
	public void removingAModelFileTakesItsDiagramFilesAndNothingElse() throws Exception {
		IProject project = Fixtures.project("car");
		IFolder folder = project.getFolder("Models");
		folder.create(true, true, null);
		for (IFile file : List.of(project.getFile("M.uml"), project.getFile("M.di"), project.getFile("M.notation"), folder.getFile("N.txt"), folder.getFile("N.uml"), folder.getFile("N.di"))) {
			// The files are left empty; only their names and places matter to the job.
			file.create(new ByteArrayInputStream(new byte[0]), true, null);
		}

		// M.uml takes M.di and M.notation with it, while N.txt goes alone, so N.uml and N.di in
		// the same folder must survive.
		RemoveResourcesJob job = new RemoveResourcesJob(project.getFile("M.uml"), folder.getFile("N.txt"));
		job.schedule();
		// schedule runs the job in the background, and join blocks until it has finished so the
		// checks see the result.
		job.join();

		assertFalse(project.getFile("M.di").exists() || project.getFile("M.notation").exists() || folder.getFile("N.txt").exists());
		assertTrue(folder.getFile("N.uml").exists() && folder.getFile("N.di").exists());
	}
}
