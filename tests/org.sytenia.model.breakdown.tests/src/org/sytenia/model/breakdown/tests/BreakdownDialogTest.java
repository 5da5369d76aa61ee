/*
 * Opens the breakdown dialog on a Car product without blocking and drives it by sending SWT events
 * straight to its controls, as clicks and keys would. The setup takes the first tree, table,
 * toolbar and empty-text button it finds, so the tests depend on the dialog's layout holding one
 * of each. The dialog starts with the subsets Engine and Wheel and an empty block table. The tests
 * check that removing a subset gives its block back to the table, that a new subset needs a name,
 * and that blocks move between the table and the subsets by the arrow, a double-click and the Del
 * key.
 */
package org.sytenia.model.breakdown.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.sytenia.model.breakdown.model.IProduct;
import org.sytenia.model.breakdown.papyrus.ui.dialog.ModelBreakdownDialog;
import org.sytenia.model.breakdown.papyrus.ui.dialog.tree.SubsetElement;

/** The rules of the breakdown dialog: subsets and the moves of blocks between them and the list. */
public class BreakdownDialogTest {

	private ModelBreakdownDialog dialog;

	private Tree subsets;

	private Table blocks;

	/**
	 * The toolbar items in their order; the tests use index 1 to add a subset and index 3 to
	 * remove the selected one.
	 */
	private ToolItem[] tools;

	/**
	 * The first button with an empty text, used as the arrow that moves the table's selected block
	 * into the selected subset.
	 */
	private Button left;

	@BeforeEach
	public void open() throws Exception {
		IProduct product = Fixtures.adapt(Fixtures.product(Fixtures.project("car"), "Car", false));
		dialog = new ModelBreakdownDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), product);
		// Without this, open() would run the dialog's event loop and not return until the dialog
		// closed, so the test could never reach the controls.
		dialog.setBlockOnOpen(false);
		dialog.open();
		Shell shell = dialog.getShell();
		// A null text makes find return the first control of that type.
		subsets = Fixtures.find(shell, Tree.class, null);
		blocks = Fixtures.find(shell, Table.class, null);
		tools = Fixtures.find(shell, ToolBar.class, null).getItems();
		left = Fixtures.find(shell, Button.class, "");
	}

	@AfterEach
	public void close() throws Exception {
		dialog.close();
		Fixtures.deleteAllProjects();
	}

	@Test
	public void removedSubsetGivesItsBlocksBackAndANewSubsetNeedsAName() {
		assertEquals(List.of("Engine", "Wheel"), names());
		// The block table starts empty, so there is nothing a new subset could hold.
		assertFalse(tools[1].isEnabled(), "nothing to put in a new subset");

		select(subsets, subset("Engine"));
		// Removing the selected Engine subset moves its block into the table, whose count goes
		// from 0 to 1.
		Fixtures.press(tools[3]);
		assertEquals(List.of("Wheel"), names());
		assertEquals(1, blocks.getItemCount());

		List<Boolean> okEnabled = new ArrayList<>();
		// The handler is registered before the press, because the New Subset dialog that the press
		// opens is answered from a timer polling inside the UI loop.
		Fixtures.whenShellOpens(shell -> {
			Text name = Fixtures.find(shell, Text.class, null);
			Button ok = Fixtures.find(shell, Button.class, "OK");
			// An empty name leaves OK disabled and a typed name enables it, so the list records
			// false, then true.
			name.setText("");
			okEnabled.add(ok.isEnabled());
			name.setText("Drive");
			okEnabled.add(ok.isEnabled());
			Fixtures.press(ok);
		}, "New Subset");
		Fixtures.press(tools[1]);
		assertEquals(List.of(false, true), okEnabled);
		assertEquals(List.of("Wheel", "Drive"), names());
	}

	@Test
	public void blocksMoveWithTheArrowDoubleClickAndDelKey() {
		select(subsets, subset("Engine"));
		// The Engine subset is removed only to free its block into the table.
		Fixtures.press(tools[3]);
		select(subsets, subset("Wheel"));
		select(blocks, blocks.getItem(0));
		assertTrue(left.isEnabled());
		// With Wheel and the table's Engine both selected, the arrow moves Engine under Wheel,
		// which then holds 2 blocks while the table is left empty.
		Fixtures.press(left);
		assertEquals(0, blocks.getItemCount());
		assertEquals(2, ((SubsetElement) subset("Wheel").getData()).getBlocks().size());

		// The moved Engine is the second child of Wheel, after Wheel's own block.
		TreeItem engine = subset("Wheel").getItem(1);
		Object block = engine.getData();
		select(subsets, engine);
		Event del = new Event();
		del.keyCode = SWT.DEL;
		// The dialog reacts to Del on key release, so the event is sent as KeyUp; it returns the
		// selected block to the table.
		subsets.notifyListeners(SWT.KeyUp, del);
		assertEquals(block, blocks.getItem(0).getData());

		select(subsets, subset("Wheel"));
		select(blocks, blocks.getItem(0));
		// DefaultSelection is the event a double-click sends; it moves the block back into the
		// selected Wheel subset, which getSubsets then lists with 2 blocks.
		blocks.notifyListeners(SWT.DefaultSelection, new Event());
		assertEquals(2, dialog.getSubsets().get("Wheel").size());
		assertEquals(0, blocks.getItemCount());
	}

	/** Selects an item as a click does. */
	private static void select(Control list, Item item) {
		if (list instanceof Tree) {
			((Tree) list).setSelection((TreeItem) item);
		} else {
			((Table) list).setSelection((TableItem) item);
		}
		// SWT's setSelection fires no event, so the Selection event is sent by hand, carrying the
		// item the dialog's listeners read.
		Event click = new Event();
		click.item = item;
		list.notifyListeners(SWT.Selection, click);
	}

	/**
	 * Searches only the top-level items, which are the subsets; a missing name fails the test with
	 * an AssertionError naming it.
	 */
	private TreeItem subset(String name) {
		for (TreeItem item : subsets.getItems()) {
			if (item.getText().equals(name)) {
				return item;
			}
		}
		throw new AssertionError(name);
	}

	private List<String> names() {
		List<String> names = new ArrayList<>();
		for (TreeItem item : subsets.getItems()) {
			names.add(item.getText());
		}
		return names;
	}
}
