/*
 * Stand-in for the Papyrus new model wizard (not served by any registry): creates the
 * .di/.notation/.uml triplet of a new model and fills it with a registered model creation command.
 */
package org.eclipse.papyrus.standin;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.papyrus.core.extension.commands.ModelCreationCommandBase;
import org.eclipse.papyrus.core.utils.DiResourceSet;
import org.eclipse.papyrus.core.utils.EditorUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

public class NewModelWizard extends Wizard implements INewWizard {

	/** The extension point where model creation commands are registered. */
	public static final String EXTENSION_POINT = "org.eclipse.papyrus.standin.modelCreationCommands";

	private IConfigurationElement[] commands;

	private WizardNewFileCreationPage page;

	private Combo commandCombo;

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle("New Papyrus Model");
		commands = Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT);
		page = new WizardNewFileCreationPage("newModel", selection) {
			@Override
			public void createControl(Composite parent) {
				super.createControl(parent);
				Composite composite = new Composite((Composite) getControl(), SWT.NONE);
				GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);
				GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);
				new Label(composite, SWT.NONE).setText("Model template:");
				commandCombo = new Combo(composite, SWT.READ_ONLY);
				for (IConfigurationElement command : commands) {
					commandCombo.add(command.getAttribute("label"));
				}
				if (commands.length > 0) {
					commandCombo.select(0);
				}
			}
		};
		page.setTitle("New Papyrus Model");
		page.setDescription("Choose where to create the model, its name and its template.");
		page.setFileExtension("di");
		page.setFileName("model.di");
		addPage(page);
	}

	/**
	 * Finishing only creates and saves the files, while the Papyrus wizard also opens the new
	 * model in its editor.
	 */
	@Override
	public boolean performFinish() {
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(page.getContainerFullPath().append(page.getFileName()));
		try {
			createModel(file, commands[commandCombo.getSelectionIndex()]);
			return true;
		} catch (CoreException | IOException | RuntimeException e) {
			MessageDialog.openError(getShell(), "New Papyrus Model", "The model could not be created: " + e);
			return false;
		}
	}

	/**
	 * Creates the model files of the given file's name with the given registered command, and saves
	 * them.
	 */
	public static void createModel(IFile file, IConfigurationElement command) throws CoreException, IOException {
		ModelCreationCommandBase creation = (ModelCreationCommandBase) command.createExecutableExtension("class");
		DiResourceSet modelSet = new DiResourceSet();
		modelSet.createsModels(file);
		creation.createModel(modelSet);
		EditorUtils.getTransactionalIPageMngr(modelSet.getDiResource(), modelSet.getTransactionalEditingDomain());
		modelSet.save(null);
	}
}
