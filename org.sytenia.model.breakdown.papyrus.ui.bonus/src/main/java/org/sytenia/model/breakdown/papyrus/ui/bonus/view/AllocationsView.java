/*
 * Shows the allocation service's root products in a tree and reloads the tree whenever the service
 * reports an allocation being created, updated or deleted. The constructor looks up the service
 * and registers the view as its listener, and dispose unregisters it. The three listener callbacks
 * only post a reload once createPartControl has built the viewer and while its control is alive.
 * Opening a tree element opens the ".di" file that sits beside that element's model resource.
 */
package org.sytenia.model.breakdown.papyrus.ui.bonus.view;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.papyrus.log.LogHelper;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.ViewPart;
import org.sytenia.model.breakdown.listener.IAllocationsListener;
import org.sytenia.model.breakdown.model.IAllocationsModel;
import org.sytenia.model.breakdown.model.IModel;
import org.sytenia.model.breakdown.papyrus.ui.bonus.internal.Activator;
import org.sytenia.model.breakdown.papyrus.ui.content.AllocationsContentProvider;
import org.sytenia.model.breakdown.papyrus.ui.label.ModelBreakdownLabelProvider;
import org.sytenia.model.breakdown.service.IAllocationService;

public class AllocationsView extends ViewPart implements IAllocationsListener, IOpenListener {

	private TreeViewer viewer;
	private final IAllocationService service;
	private final LogHelper logger = new LogHelper(Activator.getDefault());

	public AllocationsView() {
		// The service is looked up before createPartControl runs, so events can arrive while
		// viewer is still null.
		service = org.sytenia.model.breakdown.papyrus.ui.Activator.getDefault().getOsgiService(IAllocationService.class);
		service.addListener(this);
	}

	@Override
	public void dispose() {
		super.dispose();
		service.removeListener(this);
	}

	@Override
	public void createPartControl(Composite parent) {

		this.viewer = new TreeViewer(parent, SWT.MULTI | SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(viewer.getControl());
		viewer.setUseHashlookup(true);
		// The content provider takes the same service, so children are read from the service each
		// time the tree expands or reloads.
		viewer.setContentProvider(new AllocationsContentProvider(service));
		viewer.setLabelProvider(new ModelBreakdownLabelProvider());
		viewer.setInput(service.getRootProducts());
		viewer.expandToLevel(1);
		// Publishing the tree as the site's selection provider lets other workbench parts see
		// which elements are selected.
		getSite().setSelectionProvider(viewer);
		viewer.addOpenListener(this);
	}

	@Override
	public void allocationsCreated(IAllocationsModel allocationsModel) {
		// Skips events that arrive before the tree exists or after its control has been disposed.
		if (viewer != null && !viewer.getControl().isDisposed()) {
			hardRefresh();
		}
	}

	@Override
	public void allocationsUpdated(IAllocationsModel allocationsModel) {
		if (viewer != null && !viewer.getControl().isDisposed()) {
			hardRefresh();
		}
	}

	@Override
	public void allocationsDeleted(IAllocationsModel allocationsModel) {
		if (viewer != null && !viewer.getControl().isDisposed()) {
			hardRefresh();
		}
	}

	// Resets the viewer input on the UI thread.
	private void hardRefresh() {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// Replacing the input reloads the root products instead of refreshing the old
				// element list. The view may have closed since the event was posted.
				if (!viewer.getControl().isDisposed()) {
					viewer.setInput(service.getRootProducts());
				}
			}
		});
	}

	@Override
	public void setFocus() {
		this.viewer.getControl().setFocus();
	}

	@Override
	public void open(OpenEvent event) {
		IStructuredSelection sel = (IStructuredSelection) event.getSelection();
		// With several elements selected under SWT.MULTI, only the first one is opened.
		IModel model = (IModel) sel.getFirstElement();
		URI uri = model.getUri();
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		// The URI's platform path is decoded, then its extension is swapped, so "/proj/model.uml"
		// becomes "/proj/model.di".
		IPath path = new Path(uri.toPlatformString(true));
		path = path.removeFileExtension();
		path = path.addFileExtension("di"); //$NON-NLS-1$
		IFile file = root.getFile(path);

		try {
			// The true argument activates the editor once it is opened.
			IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file, true);
		} catch (PartInitException e) {
			// Failures are only logged and are not shown in a dialog.
			logger.error(e);
		}
	}
}
