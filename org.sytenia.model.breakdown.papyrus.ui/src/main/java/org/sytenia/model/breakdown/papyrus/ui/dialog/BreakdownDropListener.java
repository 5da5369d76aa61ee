/*
 * Handles drops for the breakdown dialog and decides what a drop means from the kind of viewer it
 * is attached to. A drop on the table removes the dragged building blocks from the dialog, and a
 * drop on a SubsetElement in the tree adds them under that subset; both changes go through
 * ModelBreakdownDialog. validateDrop allows tree drops only directly on a SubsetElement.
 */
package org.sytenia.model.breakdown.papyrus.ui.dialog;

import com.google.common.collect.Lists;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TransferData;
import org.sytenia.model.breakdown.model.IBuildingBlock;
import org.sytenia.model.breakdown.papyrus.ui.dialog.tree.SubsetElement;

/**
 * Used to transfer building blocks from one element to another.
 *
 */
public class BreakdownDropListener extends ViewerDropAdapter
{
	/** The viewer. */
	private final StructuredViewer viewer;

	/**
	 * Owner of the block lists; every change made by a drop goes through it.
	 */
	private final ModelBreakdownDialog dialog;


	/**
	 * Instantiates a new breakdown drop listener.
	 *
	 */
	public BreakdownDropListener(ModelBreakdownDialog dialog, StructuredViewer viewer) {
		super(viewer);
		this.viewer = viewer;
		this.dialog = dialog;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean performDrop(Object data) {
		boolean result = false;

		IStructuredSelection sel = (IStructuredSelection)data;

		List<IBuildingBlock> blocks = Lists.newArrayList();
		for (Object element : sel.toArray()) {
			// The cast relies on the drag side letting only building blocks through; a vetoed drag
			// sends an empty selection, which gives an empty list here.
			blocks.add((IBuildingBlock)element);
		}

		// targets are removed from broken down table
		if (viewer instanceof TableViewer) {
			dialog.removeBlocks(blocks);
			result = true;
		}
		// targets are added into the tree under the specific element
		else if (viewer instanceof TreeViewer) {
			// validateDrop accepted only SubsetElement targets dropped on the node, so this cast
			// holds for tree drops.
			SubsetElement subset = (SubsetElement)getCurrentTarget();
			dialog.addBlocks(subset, blocks);
			result = true;
		}

		// Any other viewer type leaves result false, so the drop is reported as not performed.
		return result;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean validateDrop(Object target, int operation, TransferData transferType) {
		boolean result = false;
		int location = getCurrentLocation();

		if (viewer instanceof TableViewer) {
			result = true;
		}
		else if (viewer instanceof TreeViewer) {
			// LOCATION_ON rules out drops before or after a node, so blocks are never placed
			// between subsets.
			result = target != null && target instanceof SubsetElement && location == LOCATION_ON;
		}

		return result;
	}

}
