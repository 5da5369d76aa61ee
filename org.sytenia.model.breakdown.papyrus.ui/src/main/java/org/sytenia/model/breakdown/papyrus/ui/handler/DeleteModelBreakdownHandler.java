/*
 * Deletes the subsets and allocations derived from a selected product after asking the user.
 * executeOnProduct gets the allocation service and asks it for the allocations tied to the
 * product. It then either warns that there is nothing to delete or shows a confirmation dialog
 * built by confirm. The service removes the allocations only when that dialog closes with OK, and
 * it receives the dialog's choice about deleting projects.
 */
package org.sytenia.model.breakdown.papyrus.ui.handler;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;

import java.util.List;
import java.util.Set;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.papyrus.log.LogHelper;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;
import org.sytenia.model.breakdown.model.IAllocationsModel;
import org.sytenia.model.breakdown.model.IBuildingBlock;
import org.sytenia.model.breakdown.model.IProduct;
import org.sytenia.model.breakdown.papyrus.ui.Activator;
import org.sytenia.model.breakdown.papyrus.ui.dialog.DeleteMessageDialog;
import org.sytenia.model.breakdown.service.IAllocationService;

public class DeleteModelBreakdownHandler extends
		AbstractModelBreakdownHandler<IProduct> {

	/** The logger */
	private final LogHelper logger;

	/**
	 * Constructor.
	 * 
	 */
	public DeleteModelBreakdownHandler() {
		super(IProduct.class);

		this.logger = new LogHelper(Activator.getDefault());
	}

	/**
	 * @see org.sytenia.model.breakdown.papyrus.ui.handler.AbstractModelBreakdownHandler#executeOnProduct(org.sytenia.model.breakdown.model.IModel,
	 *      java.util.List, org.eclipse.core.commands.ExecutionEvent)
	 * 
	 * @param model
	 * @param blocks
	 * @param event
	 * @throws ExecutionException
	 */
	@Override
	protected void executeOnProduct(IProduct model,
			List<IBuildingBlock> blocks, ExecutionEvent event)
			throws ExecutionException {
		logger.info("Delete a breakdown");
		// Throws NullPointerException when the selection held neither a product nor a block to
		// take one from.
		Preconditions.checkNotNull(model);
		if (logger.isDebugEnabled()) {
			logger.debug("Delete allocation" + model);
		}

		IAllocationService allocationService = Activator.getDefault()
				.getOsgiService(IAllocationService.class);

		// get impacted allocation to delete
		Set<IAllocationsModel> allocs = allocationService
				.getSpecificationAllocations(model);

		Shell shell = HandlerUtil.getActiveShell(event);

		// An empty set ends the command with a warning and no change.
		if (allocs.isEmpty()) {
			MessageDialog.openWarning(shell, "Warning",
					"No Subsets to delete !");
		} else {
			DeleteMessageDialog dialog = confirm(shell, model, allocs);

			// Any result other than OK, such as cancel or closing the dialog, leaves every
			// allocation in place.
			if (dialog.open() == Window.OK) {
				allocationService.removeAllocations(allocs,
						dialog.isDeleteProjects());
			}
		}
	}

	/**
	 * Display a dialog to confirm the deletion of allocation
	 * 
	 * @param shell
	 * @param model
	 * @param allocs
	 * @return
	 */
	private DeleteMessageDialog confirm(Shell shell, IProduct model,
			Set<IAllocationsModel> allocs) {

		// The view is lazy: each allocation's subset model is turned into text only when Joiner
		// walks it, once per call to join.
		Iterable<String> files = Iterables.transform(allocs,
				new Function<IAllocationsModel, String>() {

					@Override
					public String apply(IAllocationsModel alloc) {
						return alloc.getSubsetModel().toString();
					}
				});

		// Each subset goes on its own line indented by two spaces. For product P with subsets A
		// and B, the lines read "Would you like to remove subsets and allocations of P ?",
		// "Impacted subsets:", "  A", "  B".
		String message = String
				.format("Would you like to remove subsets and allocations of %s ?\nImpacted subsets:\n  %s",
						model, Joiner.on("\n  ").join(files));

		DeleteMessageDialog dialog = new DeleteMessageDialog(shell, message);
		return dialog;
	}
}
