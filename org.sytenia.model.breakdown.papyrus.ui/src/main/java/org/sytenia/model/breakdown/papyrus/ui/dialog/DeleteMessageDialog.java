package org.sytenia.model.breakdown.papyrus.ui.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog to ask question about deletion of projects too.
 *
 */
public class DeleteMessageDialog extends MessageDialog implements SelectionListener
{
	private Button chkDeleteProjects;

	private boolean deleteProjects = false;


	/**
	 * Instantiates a new delete message dialog.
	 *
	 * @param shell the shell
	 * @param message the message
	 */
	public DeleteMessageDialog(Shell shell, String message) {
		// OK is button index 0 and Cancel index 1; OK is the default button.
		super(shell, "Confirm?", null, message, CONFIRM, new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0);
		setShellStyle(getShellStyle() | SWT.SHEET);
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Control createCustomArea(Composite parent) {
		Composite main = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(main);

		chkDeleteProjects = new Button(main, SWT.CHECK);
		chkDeleteProjects.setText("Also delete subsets projects");
		// The check box starts from the stored flag, which is false by default.
		chkDeleteProjects.setSelection(deleteProjects);
		chkDeleteProjects.addSelectionListener(this);

		return main;
	}


	/**
	 * Checks if is delete projects.
	 *
	 * @return true, if is delete projects
	 */
	public boolean isDeleteProjects() {
		return deleteProjects;
	}



	/** {@inheritDoc} */
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}


	/** {@inheritDoc} */
	@Override
	public void widgetSelected(SelectionEvent e) {
		// The flag is copied on every toggle because the check box is disposed when the dialog
		// closes, and isDeleteProjects is read after that.
		deleteProjects = chkDeleteProjects.getSelection();
	}
}
