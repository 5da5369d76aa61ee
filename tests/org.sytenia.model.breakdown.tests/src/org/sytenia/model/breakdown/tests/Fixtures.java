package org.sytenia.model.breakdown.tests;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.papyrus.MARTE.MARTE_Foundations.Alloc.Assign;
import org.eclipse.papyrus.core.utils.DiResourceSet;
import org.eclipse.papyrus.core.utils.EditorUtils;
import org.eclipse.papyrus.sysml.util.SysmlResource;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.eclipse.uml2.uml.Abstraction;
import org.eclipse.uml2.uml.Class;
import org.eclipse.uml2.uml.Comment;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.Package;
import org.eclipse.uml2.uml.UMLPackage;
import org.sytenia.model.breakdown.model.IModel;
import org.sytenia.model.breakdown.model.IProduct;
import org.sytenia.model.breakdown.papyrus.model.UmlModel;
import org.sytenia.model.breakdown.papyrus.ui.Activator;
import org.sytenia.model.breakdown.service.IModelService;

/** Helpers shared by the tests: services, workspace, and product models as a user would have them. */
final class Fixtures {

	static final String ASSIGN_ID = "MARTE::MARTE_Foundations::Alloc::Assign";

	private Fixtures() {
	}

	/** A breakdown service, found the way the handlers find it. */
	static <T> T service(java.lang.Class<T> type) {
		return Activator.getDefault().getOsgiService(type);
	}

	/** A new, open project; an older one of the same name is deleted first. */
	static IProject project(String name) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (project.exists()) {
			project.delete(true, true, null);
		}
		project.create(null);
		project.open(null);
		return project;
	}

	static void deleteAllProjects() throws CoreException {
		waitForJobs();
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			project.delete(true, true, null);
		}
		waitForJobs();
	}

	/**
	 * Saves a product model named name in project/name.uml, made from the template: physical blocks
	 * Engine, Wheel and the product's own block, logical blocks Propulsion and Rolling allocated to
	 * them, and a requirement R1 that Engine satisfies. With engineUsesWheel, Engine has a part typed
	 * by Wheel.
	 */
	static IFile product(IProject project, String name, boolean engineUsesWheel) throws Exception {
		IFile file = project.getFile(name + ".uml");
		IModelService modelService = service(IModelService.class);
		IModel m = modelService.createEmtpyModel(file);
		modelService.fillModel(m, false);
		Model model = (Model) ((UmlModel<?>) m).getUmlElement();
		model.setName(name);
		Package physical = model.getNestedPackage("PhysicalView");
		Package architecture = model.getNestedPackage("LogicalView").getNestedPackage("Architecture");
		Class engine = block(physical, "Engine");
		Class wheel = block(physical, "Wheel");
		block(physical, name);
		if (engineUsesWheel) {
			engine.createOwnedAttribute("wheel", wheel);
		}
		Package allocations = model.getNestedPackage("AllocationView");
		assign(allocations, block(architecture, "Propulsion"), engine);
		assign(allocations, block(architecture, "Rolling"), wheel);
		Class requirement = model.getNestedPackage("Requirements").createOwnedClass("R1", false);
		requirement.applyStereotype(requirement.getApplicableStereotype(SysmlResource.REQUIREMENT_ID));
		Abstraction satisfy = (Abstraction) physical.createPackagedElement("satisfyR1", UMLPackage.Literals.ABSTRACTION);
		satisfy.getClients().add(engine);
		satisfy.getSuppliers().add(requirement);
		satisfy.applyStereotype(satisfy.getApplicableStereotype(SysmlResource.SATISFY_ID));
		save(model);
		return file;
	}

	static Class block(Package owner, String name) {
		Class clazz = owner.createOwnedClass(name, false);
		clazz.applyStereotype(clazz.getApplicableStereotype(SysmlResource.BLOCK_ID));
		return clazz;
	}

	static Comment assign(Package owner, Class from, Class to) {
		Comment comment = owner.createOwnedComment();
		comment.setBody(from.getName() + " - " + to.getName());
		Assign assign = (Assign) comment.applyStereotype(comment.getApplicableStereotype(ASSIGN_ID));
		assign.getFrom().add(from);
		assign.getTo().add(to);
		return comment;
	}

	/** Saves the .di/.notation/.uml triplet of a model made through the model service. */
	static void save(Model model) throws Exception {
		DiResourceSet set = (DiResourceSet) model.eResource().getResourceSet();
		EditorUtils.getTransactionalIPageMngr(set.getDiResource(), set.getTransactionalEditingDomain());
		set.save(null);
	}

	/** The product of a model file, adapted the way a selection in the workbench is. */
	static IProduct adapt(IResource file) {
		return (IProduct) Platform.getAdapterManager().getAdapter(file, IProduct.class);
	}

	/** Runs the UI event loop until the condition holds, failing after 30 seconds. */
	static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		Display display = Display.getCurrent();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in 30 s");
			}
			if (display == null || !display.readAndDispatch()) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/** Waits, running the UI event loop, until no job is running or waiting. */
	static void waitForJobs() {
		waitUntil(() -> Job.getJobManager().isIdle());
	}

	/** Selects the resource in the Project Explorer, which becomes the active part. */
	static void selectInExplorer(IResource... resources) throws Exception {
		IViewPart explorer = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(IPageLayout.ID_PROJECT_EXPLORER);
		StructuredSelection selection = new StructuredSelection(resources);
		waitUntil(() -> {
			((ISetSelectionTarget) explorer).selectReveal(selection);
			return Set.copyOf(selection.toList()).equals(Set.copyOf(((StructuredSelection) explorer.getSite().getSelectionProvider().getSelection()).toList()));
		});
	}

	/** Runs a command on the current selection, as the workbench runs it from a menu. */
	static void execute(String commandId) throws Exception {
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(commandId, null);
	}

	/** Once a shell with one of the titles is open, runs the action on it in the UI event loop. */
	static void whenShellOpens(Consumer<Shell> action, String... titles) {
		Display display = Display.getCurrent();
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			for (Shell shell : display.getShells()) {
				if (shell.isVisible() && List.of(titles).contains(shell.getText())) {
					action.accept(shell);
					return;
				}
			}
			display.timerExec(100, poll[0]);
		};
		display.timerExec(100, poll[0]);
	}

	/** The first control of the given type under the composite whose text, if any is given, matches. */
	static <W extends Control> W find(Composite parent, java.lang.Class<W> type, String text) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && (text == null || (child instanceof Button && text.equals(((Button) child).getText())))) {
				return type.cast(child);
			}
			if (child instanceof Composite) {
				W found = find((Composite) child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Presses a button or tool item as a click does. */
	static void press(Widget widget) {
		if (widget instanceof Button && (((Button) widget).getStyle() & SWT.CHECK) != 0) {
			((Button) widget).setSelection(!((Button) widget).getSelection());
		}
		widget.notifyListeners(SWT.Selection, new Event());
	}

	/** The texts of the labels of a dialog, its message among them. */
	static List<String> labels(Composite parent) {
		List<String> texts = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			if (child instanceof Label) {
				texts.add(((Label) child).getText());
			} else if (child instanceof Composite) {
				texts.addAll(labels((Composite) child));
			}
		}
		return texts;
	}

	/** Loads a saved model file for editing, in its own resource set. */
	static Model load(IFile file) {
		return (Model) new ResourceSetImpl().getResource(URI.createPlatformResourceURI(file.getFullPath().toString(), true), true).getContents().get(0);
	}
}
