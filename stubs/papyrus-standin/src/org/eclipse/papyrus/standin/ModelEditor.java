/*
 * Stand-in for the Papyrus editor (not served by any registry): opens a .di file and shows the
 * elements of its UML model as a tree.
 */
package org.eclipse.papyrus.standin;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.papyrus.sysml.edit.umllayer.SysLMOverUMLItemProviderAdapterFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

public class ModelEditor extends EditorPart {

	private Resource umlResource;

	private TreeViewer viewer;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		if (!(input instanceof IFileEditorInput)) {
			throw new PartInitException("Not a model file: " + input);
		}
		setSite(site);
		setInput(input);
		setPartName(input.getName());
		String path = ((IFileEditorInput) input).getFile().getFullPath().removeFileExtension().addFileExtension("uml").toString();
		// Only the .uml file is loaded, in its own resource set, whereas the Papyrus editor loads
		// the whole model set.
		umlResource = new ResourceSetImpl().getResource(URI.createPlatformResourceURI(path, true), true);
	}

	@Override
	public void createPartControl(Composite parent) {
		final AdapterFactoryLabelProvider labels = new AdapterFactoryLabelProvider(new SysLMOverUMLItemProviderAdapterFactory());
		viewer = new TreeViewer(parent, SWT.BORDER);
		viewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				return ((Resource) input).getContents().toArray();
			}

			@Override
			public Object[] getChildren(Object element) {
				return ((EObject) element).eContents().toArray();
			}

			@Override
			public Object getParent(Object element) {
				return ((EObject) element).eContainer();
			}

			@Override
			public boolean hasChildren(Object element) {
				return !((EObject) element).eContents().isEmpty();
			}
		});
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return labels.getText(element);
			}

			@Override
			public Image getImage(Object element) {
				return labels.getImage(element);
			}
		});
		viewer.setInput(umlResource);
		viewer.expandToLevel(2);
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	/**
	 * Saving does nothing and isDirty is always false, unlike the Papyrus editor, which saves its
	 * model set and reports unsaved changes.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}
}
