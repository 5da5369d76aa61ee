/*
 * Shows a breakdown job's progress as a table of log entries with status, time and message
 * columns, and shows its final status in the title area. The dialog registers with the job in the
 * constructor and unregisters in close, so callbacks can arrive before the widgets exist or from
 * the job's thread. newLogEntry appends rows asynchronously, and done updates the message and the
 * OK button synchronously. When the job finished before the contents were built, createContents
 * replays done, so the final status is not lost. OK stays disabled until the job has a result.
 */
package org.sytenia.model.breakdown.papyrus.ui.dialog;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.sytenia.model.breakdown.job.AbstractModelBreakdownJob;
import org.sytenia.model.breakdown.job.LogEntry;
import org.sytenia.model.breakdown.listener.IModelBreakdownListener;
import org.sytenia.model.breakdown.papyrus.ui.label.DateLabelProvider;
import org.sytenia.model.breakdown.papyrus.ui.label.MessageLabelProvider;
import org.sytenia.model.breakdown.papyrus.ui.label.StatusLabelProvider;

/**
 * Shows the result of model breakdown.
 *
 */
public class BreakdownResultDialog extends TitleAreaDialog implements IModelBreakdownListener
{
	/** The job. */
	private final AbstractModelBreakdownJob job;

	/** The viewer. */
	private TableViewer viewer;


	/**
	 * Instantiates a new breakdown result dialog.
	 *
	 * @param shell the shell
	 * @param job the job
	 */
	public BreakdownResultDialog(Shell shell, AbstractModelBreakdownJob job) {
		super(shell);
		this.job = job;
		// The dialog listens to the job from construction until it closes, so log entries and
		// completion can arrive before any widget exists.
		this.job.addListener(this);
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Control createContents(Composite parent) {
		// super builds the dialog area and the button bar, so the table and the OK button exist
		// before they are used below.
		Control ctrl = super.createContents(parent);
		setTitle("Model Breakdown Result");
		refreshButtons();

		// If a result is already present, done may have fired while viewer was still null and done
		// nothing, so it is replayed now that the widgets exist.
		if (job.getResult() != null) {
			done(job);
		}

		return ctrl;
	}


	@Override
	public boolean close() {
		// Unregistering first stops later job callbacks from queuing UI updates for a closed
		// dialog.
		job.removeListener(this);
		return super.close();
	}


	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		// createContents later sets the title again to "Model Breakdown Result".
		setTitle("Model Breakdown");
		newShell.setText("Model Breakdown Information");
		setHelpAvailable(false);
	}


	@Override
	protected boolean isResizable() {
		// Resizing lets the log table grow, since it grabs extra space in both directions.
		return true;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Control createDialogArea(Composite parent) {

		Composite main = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(5, 5).applyTo(main);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);

		Control ctrl = createLogComposite(main);
		// The hint asks for 500 by 480 pixels; the three columns add up to 20 + 80 + 480 = 580
		// pixels, wider than that hint.
		GridDataFactory.fillDefaults().hint(500, 480).grab(true, true).applyTo(ctrl);

		// Horizontal separator between the log table and the button bar.
		Label lbl = new Label(main, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(lbl);

		return main;
	}


	/**
	 * Builds the log table and stores it in viewer, which both listener callbacks test before
	 * touching widgets; returns the table control for layout.
	 */
	private Control createLogComposite(Composite main) {

		viewer = new TableViewer(main, SWT.BORDER);
		// Hash lookup makes the viewer find elements by equals and hashCode, so log entries need
		// consistent implementations of both.
		viewer.setUseHashlookup(true);
		// ArrayContentProvider accepts the array or collection that job.getLogs() returns as
		// input.
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.getTable().setHeaderVisible(true);

		TableViewerColumn column = new TableViewerColumn(viewer, SWT.CENTER);
		column.getColumn().setMoveable(true);
		column.getColumn().setResizable(true);
		column.getColumn().setWidth(20);
		column.setLabelProvider(new StatusLabelProvider());

		column = new TableViewerColumn(viewer, SWT.NONE);
		column.getColumn().setText("Time");
		column.getColumn().setMoveable(true);
		column.getColumn().setResizable(true);
		column.getColumn().setWidth(80);
		column.setLabelProvider(new DateLabelProvider());

		column = new TableViewerColumn(viewer, SWT.NONE);
		column.getColumn().setText("Message");
		column.getColumn().setMoveable(true);
		column.getColumn().setResizable(true);
		column.getColumn().setWidth(480);
		column.setLabelProvider(new MessageLabelProvider());

		// The table starts from the job's current logs; entries reported afterwards are added one
		// at a time by newLogEntry.
		viewer.setInput(job.getLogs());

		return viewer.getControl();
	}


	/**
	 * Refresh buttons.
	 *
	 */
	private void refreshButtons() {

		// OK is enabled only once the job has a result; this must run after the button bar exists,
		// because getButton returns null before that.
		boolean ok = job.getResult() != null;

		Button btnOk = getButton(OK);
		btnOk.setEnabled(ok);
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void newLogEntry(final AbstractModelBreakdownJob job, final LogEntry entry) {

		// asyncExec lets the job's thread go on without waiting for the UI to add the row.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// Entries reported before the table exists are not added here, and updates after
				// disposal are dropped.
				if (viewer != null && ! viewer.getControl().isDisposed()) {
					viewer.add(entry);
				}
			}
		});

	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void done(final AbstractModelBreakdownJob job) {
		// The job may end on another thread, so the update runs on the UI thread (at once when
		// called there), and is skipped until the widgets exist or once they are disposed.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				if (viewer != null && ! viewer.getControl().isDisposed()) {
					IStatus result = job.getResult();
					// Replaces the title-area message with the job's status text and the message
					// type chosen by getType.
					setMessage(result.getMessage(), getType(result));

					refreshButtons();
				}
			}
		});
	}


	/**
	 * Maps a status severity to a title-area message type: OK and INFO give INFORMATION, CANCEL
	 * and WARNING give WARNING, ERROR gives ERROR, and any other value gives NONE. For example, a
	 * cancelled job with severity CANCEL shows its message as a warning.
	 */
	private int getType(IStatus result) {

		int type;

		switch (result.getSeverity()) {
		case IStatus.OK:
			type = IMessageProvider.INFORMATION;
			break;

		case IStatus.INFO:
			type = IMessageProvider.INFORMATION;
			break;

		case IStatus.CANCEL:
			type = IMessageProvider.WARNING;
			break;

		case IStatus.WARNING:
			type = IMessageProvider.WARNING;
			break;

		case IStatus.ERROR:
			type = IMessageProvider.ERROR;
			break;

		default:
			type = IMessageProvider.NONE;
			break;
		}

		return type;
	}

}
