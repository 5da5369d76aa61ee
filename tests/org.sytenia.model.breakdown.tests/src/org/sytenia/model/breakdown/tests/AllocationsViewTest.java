/*
 * Checks that the Allocations view follows breakdowns as they happen. The test extracts a subset
 * from a product, then extracts a nested subset from that subset's own model, and reads the view's
 * tree back as indented labels. The tree helper first waits for workspace jobs and then drains the
 * UI event queue, so each assertion sees the settled tree. The test then opens a node as a
 * double-click would, removes the nested allocations through the registry, and checks that the
 * editor and the tree follow.
 */
package org.sytenia.model.breakdown.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.sytenia.model.breakdown.model.IAllocationsModel;
import org.sytenia.model.breakdown.model.IProduct;
import org.sytenia.model.breakdown.papyrus.ui.bonus.view.AllocationsView;
import org.sytenia.model.breakdown.service.IAllocationService;
import org.sytenia.model.breakdown.service.IModelBreakdownService;

/** The Allocations view follows the breakdowns and opens their models. */
public class AllocationsViewTest {

	/**
	 * The page is read from the active workbench window when the test instance is built, so the
	 * test needs an open workbench window on the UI thread.
	 */
	private final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

	@AfterEach
	public void cleanUp() throws Exception {
		// Editors are closed unsaved before the projects go, because the test opens an editor on a
		// subset project that deleteAllProjects then removes.
		page.closeAllEditors(false);
		Fixtures.deleteAllProjects();
	}

	@Test
	public void showsNewAndNestedBreakdownsDropsDeletedOnesAndOpensModels() throws Exception {
		AllocationsView view = (AllocationsView) page.showView("org.sytenia.model.breakdown.papyrus.ui.bonus.view.AllocationsView");
		// The cast relies on the view publishing its tree viewer as its selection provider.
		TreeViewer viewer = (TreeViewer) view.getSite().getSelectionProvider();
		IProduct car = Fixtures.adapt(Fixtures.product(Fixtures.project("car"), "Car", false));

		// This extraction creates the EngineSet project with Models/EngineSet.uml, and the next
		// line adapts that file as a product in its own right.
		extract(car, "EngineSet", "Engine");
		IProduct engineSet = Fixtures.adapt(ResourcesPlugin.getWorkspace().getRoot().getFile(new Path("/EngineSet/Models/EngineSet.uml")));
		// The Engine block was copied into EngineSet under the same name, so it can be extracted
		// again from there to give the nested Piston subset.
		extract(engineSet, "Piston", "Engine");
		assertEquals(List.of("Model Car", "  Model EngineSet", "    Model Piston"), tree(viewer));

		// The first child of the first root is the EngineSet node under Car; the selection is set
		// first because the OpenEvent carries the viewer's selection.
		viewer.setSelection(new StructuredSelection(viewer.getTree().getItem(0).getItem(0).getData()));
		view.open(new OpenEvent(viewer, viewer.getSelection()));
		assertEquals("EngineSet.di", page.getActiveEditor().getEditorInput().getName());

		IAllocationService registry = Fixtures.service(IAllocationService.class);
		// For engineSet this returns only the allocations below it, Piston's, so removing them
		// leaves Car and EngineSet in the tree.
		List<IAllocationsModel> nested = new ArrayList<>(registry.getSpecificationAllocations(engineSet));
		registry.removeAllocations(nested);
		assertEquals(List.of("Model Car", "  Model EngineSet"), tree(viewer));
	}

	private static void extract(IProduct product, String name, String block) throws Exception {
		// The job is run on the calling thread with a null progress monitor, so the subset files
		// and allocations exist when extract returns.
		Fixtures.service(IModelBreakdownService.class).extractSubset(product, name, List.of(ExtractSubsetTest.block(product, block))).run(new NullProgressMonitor());
	}

	/** The labels of the tree once the view has had its updates, expanded, indented by depth. */
	private static List<String> tree(TreeViewer viewer) {
		// Jobs first, then the remaining UI events, because finished jobs can still have refreshes
		// queued for the display.
		Fixtures.waitForJobs();
		while (viewer.getControl().getDisplay().readAndDispatch()) {
			// the view refreshes in the UI event loop
		}
		// JFace creates the child TreeItems of a node only when it is expanded, so without this
		// the nested models would not be listed.
		viewer.expandAll();
		List<String> labels = new ArrayList<>();
		for (TreeItem item : viewer.getTree().getItems()) {
			add(item, "", labels);
		}
		return labels;
	}

	/**
	 * Walks the items depth first, adding two spaces per level: Car gets none, EngineSet gets two
	 * and Piston gets four.
	 */
	private static void add(TreeItem item, String indent, List<String> labels) {
		labels.add(indent + item.getText());
		for (TreeItem child : item.getItems()) {
			add(child, indent + "  ", labels);
		}
	}
}
