/*
 * Runs a model breakdown for a selected product and reports its outcome. executeOnProduct shows a
 * dialog to pick subsets and asks the breakdown service which files the run would write. It asks
 * for confirmation when any of those files already exist, then starts the job under a progress
 * dialog. The handler registers itself as a listener of each job it starts: newLogEntry forwards
 * the job's log entries to the plug-in logger, and done opens a result dialog. The shells map
 * carries the launching shell from executeOnProduct to done, keyed by job.
 */
package org.sytenia.model.breakdown.papyrus.ui.handler;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.papyrus.log.LogHelper;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;
import org.sytenia.model.breakdown.BreakdownException;
import org.sytenia.model.breakdown.job.AbstractModelBreakdownJob;
import org.sytenia.model.breakdown.job.LogEntry;
import org.sytenia.model.breakdown.listener.IModelBreakdownListener;
import org.sytenia.model.breakdown.model.IBuildingBlock;
import org.sytenia.model.breakdown.model.IProduct;
import org.sytenia.model.breakdown.papyrus.ui.Activator;
import org.sytenia.model.breakdown.papyrus.ui.dialog.BreakdownResultDialog;
import org.sytenia.model.breakdown.papyrus.ui.dialog.ModelBreakdownDialog;
import org.sytenia.model.breakdown.service.IModelBreakdownService;

/**
 * The model breakdown handler
 * 
 */
public class ModelBreakdownHandler extends
		AbstractModelBreakdownHandler<IProduct> implements
		IModelBreakdownListener {

	/**
	 * Entries are added in executeOnProduct just before a job runs and removed in done, so
	 * finished jobs are not kept.
	 */
	private final Map<AbstractModelBreakdownJob, Shell> shells;
	private final LogHelper logger;

	/**
	 * Constructor
	 * 
	 */
	public ModelBreakdownHandler() {
		super(IProduct.class);
		this.shells = Maps.newConcurrentMap();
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
		logger.info("Breakdown command");
		// Throws NullPointerException when no product was found; this line is outside the try, so
		// the exception is not wrapped.
		Preconditions.checkNotNull(model);
		if (logger.isDebugEnabled()) {
			logger.debug("BreakDown on " + model);
			logger.debug("With BuildingBlocks: " + blocks);
		}

		try {

			// Throws ExecutionException when there is no active shell; the generic catch below
			// then wraps it in a second ExecutionException.
			final Shell shell = HandlerUtil.getActiveShellChecked(event);

			ModelBreakdownDialog dialog = new ModelBreakdownDialog(shell, model);

			int open = dialog.open();
			if (open == Window.OK) {
				IModelBreakdownService service = Activator.getDefault()
						.getOsgiService(IModelBreakdownService.class);

				Multimap<String, IBuildingBlock> subsets = dialog.getSubsets();
				boolean checkLogicalCompleteness = dialog.isCheckLogicalCompleteness();

				Set<IFile> files = service.getImpactedFiles(model, subsets);

				// Only files that already exist in the workspace need confirmation; null entries
				// are dropped here, so confirmOverridingFiles never receives one.
				List<IFile> existingFiles = Lists.newArrayList(Iterables
						.filter(files, new Predicate<IFile>() {

							@Override
							public boolean apply(IFile file) {
								if (file != null && file.exists()) {
									return true;
								}
								return false;
							}
						}));

				// Check if file impacted exist in the workspace
				if (existingFiles.isEmpty()
						|| confirmOverridingFiles(shell, existingFiles)) {
					// The shell and the listener are registered before run, so done can find the
					// shell once the job finishes.
					AbstractModelBreakdownJob job = service.breakdown(model,
							subsets, checkLogicalCompleteness);
					shells.put(job, shell);
					job.addListener(this);

					ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(
							shell);

					// With fork true the job runs off the UI thread, and with cancelable true the
					// user can stop it. run returns only when the job ends, and its checked
					// exceptions fall into the generic catch.
					progressDialog.run(true, true, job);
				}
			}
		} catch (BreakdownException e) {
			// A BreakdownException from any step in the try is shown to the user instead of
			// failing the command.
			final Shell shell = HandlerUtil.getActiveShell(event);
			MessageDialog.openError(shell, "Breakdown error",
					e.getLocalizedMessage());
		} catch (Exception e) {
			// Every other exception, including InvocationTargetException and InterruptedException
			// from run, becomes an ExecutionException.
			throw new ExecutionException("Fail to Breakdown Model", e);
		}
	}

	/**
	 * Confirm the overriding of files
	 * 
	 * @param shell
	 * @param existingFiles
	 * @return
	 */
	private boolean confirmOverridingFiles(Shell shell,
			List<IFile> existingFiles) {

		// Each file is listed by its description minus the first two characters, so a 12-character
		// description shows its last 10. The null branch is unreachable from executeOnProduct
		// because nulls are filtered out there.
		Iterable<String> files = Iterables.transform(existingFiles,
				new Function<IFile, String>() {

					@Override
					public String apply(IFile file) {
						// drop the first two characters of the file description
						return file != null ? file.toString().substring(2) : "";
					}
				});

		String msg = String.format(
				"Some files will be overriden, do you confirm the breakdown ?\n  %s",
				Joiner.on("\n  ").join(files));
		// Returns true only when the user presses OK, which lets the breakdown proceed.
		return MessageDialog.openConfirm(shell, "Confirm ?", msg);
	}

	@Override
	public void done(final AbstractModelBreakdownJob job) {
		// Dialogs must open on the UI thread, so the result is shown through asyncExec whichever
		// thread calls done.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				// Removing the entry both fetches the launching shell and frees the map slot; for
				// a job this handler did not register, the shell is null.
				Shell shell = shells.remove(job);

				BreakdownResultDialog dialog = new BreakdownResultDialog(shell,
						job);
				dialog.open();
			}
		});
	}

	@Override
	public void newLogEntry(AbstractModelBreakdownJob job,
			LogEntry entry) {

		// Maps each entry's status to a log level: OK and INFO to info, CANCEL and WARN to warn,
		// and ERROR to error with its cause. DEBUG entries are written only when debug logging is
		// on, and any other status is ignored.
		switch (entry.getStatus()) {
		case OK:
			logger.info(entry.getMessage());
			break;
		case CANCEL:
			logger.warn(entry.getMessage());
			break;
		case DEBUG:
			if (logger.isDebugEnabled()) {
				logger.debug(entry.getMessage());
			}
			break;
		case INFO:
			logger.info(entry.getMessage());
			break;
		case WARN:
			logger.warn(entry.getMessage());
			break;
		case ERROR:
			logger.error(entry.getMessage(), entry.getCause());
			break;
		default:
			break;
		}
	}
}
