/*
 * Supplies drag data from a structured viewer through the local selection transfer. The drag is
 * cancelled when any selected element is not an IBuildingBlock, and in that case an empty
 * selection goes into the transfer instead of the real one.
 */
package org.sytenia.model.breakdown.papyrus.ui.dialog;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.sytenia.model.breakdown.model.IBuildingBlock;

/**
 * Used to transfer building blocks from one element to another.
 *
 */
public class BreakdownDragListener extends DragSourceAdapter
{
	/**
	 * Viewer whose current selection is what gets dragged.
	 */
	private final StructuredViewer viewer;

	/**
	 * Instantiates a new breakdown drag listener.
	 * @param viewer
	 */
	public BreakdownDragListener(StructuredViewer viewer) {
		this.viewer = viewer;
	}

	/** {@inheritDoc} */
	@Override
	public void dragSetData(DragSourceEvent event) {
		IStructuredSelection sel = (IStructuredSelection)viewer.getSelection();

		for (Object element : sel.toArray()) {
			// A single element that is not a block vetoes the drag; an empty selection leaves doit
			// as it was.
			if (! (element instanceof IBuildingBlock)) {
				event.doit = false;
			}
		}

		// send selection to the transfer
		LocalSelectionTransfer transfer = LocalSelectionTransfer.getTransfer();
		// Requests for other data types get no data from this listener.
		if (transfer.isSupportedType(event.dataType)) {
			if (event.doit) {
				transfer.setSelection(sel);
			}
			else {
				// Replaces any selection left in the shared transfer by an earlier drag.
				transfer.setSelection(StructuredSelection.EMPTY);
			}
			event.data = transfer;
		}
	}
}
