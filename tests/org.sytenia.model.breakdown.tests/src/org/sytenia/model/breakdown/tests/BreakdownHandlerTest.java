/*
 * Runs the Breakdown command on a Car product selected in the Project Explorer. The Breakdown
 * dialog and the result dialog are both answered from UI-loop timers that are registered before
 * the command runs. Once the result has been recorded, the test checks the subset projects, the
 * allocation files and the allocations registered for the product. The second test runs an extract
 * job on a separate thread while its result dialog is open, and checks that the dialog reaches its
 * final message and enables OK.
 */
package org.sytenia.model.breakdown.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.sytenia.model.breakdown.job.AbstractModelBreakdownJob;
import org.sytenia.model.breakdown.model.IAllocationsModel;
import org.sytenia.model.breakdown.model.IProduct;
import org.sytenia.model.breakdown.papyrus.ui.dialog.BreakdownResultDialog;
import org.sytenia.model.breakdown.service.IAllocationService;
import org.sytenia.model.breakdown.service.IModelBreakdownService;

/** The Breakdown command on a product model selected in the Project Explorer. */
public class BreakdownHandlerTest {

	/**
	 * The command id is passed to the workbench handler service by Fixtures.execute.
	 */
	static final String BREAKDOWN = "org.sytenia.model.breakdown.commands.breakdown";

	@AfterEach
	public void cleanUp() throws Exception {
		Fixtures.deleteAllProjects();
	}

	@Test
	public void eachPhysicalBlockBecomesASubsetProjectWithItsAllocations() throws Exception {
		IProject project = Fixtures.project("car");
		IFile file = Fixtures.product(project, "Car", false);
		List<String> subsets = new ArrayList<>();
		List<String> result = new ArrayList<>();
		// The first dialog records the subsets it proposes and accepts them unchanged, so the
		// breakdown runs with one subset per proposed name.
		Fixtures.whenShellOpens(shell -> {
			for (TreeItem item : Fixtures.find(shell, Tree.class, null).getItems()) {
				subsets.add(item.getText());
			}
			Fixtures.press(Fixtures.find(shell, Button.class, "OK"));
		}, "Breakdown");
		Fixtures.whenShellOpens(shell -> {
			// The JFace window is stored as its shell's data, which gives access to the dialog's
			// message line.
			result.add(((TitleAreaDialog) shell.getData()).getMessage());
			// The row count is stored as text so that both results fit in one list of strings.
			result.add(String.valueOf(Fixtures.find(shell, Table.class, null).getItemCount()));
			Fixtures.press(Fixtures.find(shell, Button.class, "OK"));
		}, "Model Breakdown Information");

		Fixtures.selectInExplorer(file);
		Fixtures.execute(BREAKDOWN);
		// Waits, with the UI loop running, until the result dialog has been handled, for at most
		// 30 seconds.
		Fixtures.waitUntil(() -> result.size() == 2);

		assertEquals(List.of("Engine", "Wheel"), subsets);
		assertEquals("OK", result.get(0));
		// Only a lower bound is checked on the number of rows the result table shows.
		assertTrue(Integer.parseInt(result.get(1)) > 5, result.get(1));
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		for (String subset : subsets) {
			// Each subset gets its own project holding Models/<subset>.uml, .di and .notation, for
			// example /Engine/Models/Engine.di.
			for (String extension : List.of("uml", "di", "notation")) {
				assertTrue(root.getFile(new Path("/" + subset + "/Models/" + subset + "." + extension)).exists(), subset + extension);
			}
			// The allocations file sits in the product's project and is named
			// <product>-<subset>_Allocations.uml, for example Car-Engine_Allocations.uml.
			assertTrue(project.getFile("Car-" + subset + "_Allocations.uml").exists(), subset);
		}
		IProduct product = Fixtures.adapt(file);
		// The names are collected in a set, so the order in which the service returns the
		// allocations does not matter.
		Set<String> registered = new TreeSet<>();
		for (IAllocationsModel allocations : Fixtures.service(IAllocationService.class).getSpecificationAllocations(product)) {
			registered.add(allocations.getSubsetModel().getName());
		}
		assertEquals(Set.of("Engine", "Wheel"), registered);
	}

	@Test
	public void resultDialogShowsTheEndOfAJobRunOnAWorkerThread() throws Exception {
		IProduct product = Fixtures.adapt(Fixtures.product(Fixtures.project("car"), "Car", false));
		AbstractModelBreakdownJob job = Fixtures.service(IModelBreakdownService.class).extractSubset(product, "EngineSet", List.of(ExtractSubsetTest.block(product, "Engine")));
		// The dialog is given the job before the job runs, so it has to follow the job's progress
		// as it happens.
		BreakdownResultDialog dialog = new BreakdownResultDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), job);
		dialog.setBlockOnOpen(false);
		dialog.open();

		// A Runnable cannot throw checked exceptions, so any failure of the job is rethrown
		// unchecked on the worker thread.
		Thread worker = new Thread(() -> {
			try {
				job.run(new NullProgressMonitor());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		worker.start();
		// waitUntil keeps dispatching UI events while it waits, so the dialog can handle the job's
		// end on the UI thread before OK is looked up.
		Fixtures.waitUntil(() -> !worker.isAlive() && Fixtures.find(dialog.getShell(), Button.class, "OK").isEnabled());
		assertEquals("OK", dialog.getMessage());
		dialog.close();
	}
}
