/*
 * Validates breakdown models on demand and tells the user the result. It first runs the validation
 * service's checkAll, then checks each selected element that adapts to IModel. The first
 * InvalidModelException stops all further checks and is shown as an error; otherwise an
 * information dialog reports success.
 */
package org.sytenia.model.breakdown.papyrus.ui.handler;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.papyrus.log.LogHelper;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;
import org.sytenia.model.breakdown.InvalidModelException;
import org.sytenia.model.breakdown.model.IModel;
import org.sytenia.model.breakdown.papyrus.ui.Activator;
import org.sytenia.model.breakdown.service.IModelValidationService;

/**
 * The breakdown validation handler
 * 
 */
public class ModelBreakdownValidationHandler extends AbstractHandler {

	private final LogHelper logger;

	public ModelBreakdownValidationHandler() {
		this.logger = new LogHelper(Activator.getDefault());
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		logger.info("Breakdown Validation command");

		IModelValidationService service = Activator.getDefault()
				.getOsgiService(IModelValidationService.class);

		Shell shell = HandlerUtil.getActiveShell(event);

		// Only InvalidModelException is caught; any other exception from the service leaves
		// execute uncaught.
		try {
			// Runs whatever the selection is; if it throws, the per-selection checks are skipped.
			service.checkAll(false);

			ISelection iSelection = HandlerUtil.getCurrentSelection(event);
			IAdapterManager adapterManager = Platform.getAdapterManager();

			if (iSelection instanceof IStructuredSelection) {
				IStructuredSelection sel = (IStructuredSelection) iSelection;

				IModel model = null;

				for (Object obj : sel.toArray()) {

					// Null elements are skipped, and elements that adapt to no model are ignored
					// rather than reported.
					if (obj != null) {
						model = adapterManager.getAdapter(obj,
								IModel.class);
						if (model != null) {
							service.check(model);
						}
					}
				}
			}

			// Also reached when the selection is not structured, so success can be reported after
			// checkAll alone, with no selected model checked.
			MessageDialog.openInformation(shell, "Validation",
					"All models are valid");
		} catch (InvalidModelException e) {
			MessageDialog.openError(shell, "Invalid model(s)",
					e.getLocalizedMessage());
		}

		return null;
	}

}
