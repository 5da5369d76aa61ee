/*
 * Lets the user group a product's physical building blocks into named subsets in a JFace
 * title-area dialog. The constructor gets the physical blocks from the OSGi model service and
 * starts with one subset per block, named after it. The right-hand table holds blocks that belong
 * to no subset. Tool items, arrow buttons, double-click, open, the Delete key and drag-and-drop
 * move blocks between the subset tree and the table, changing the backing collections and the
 * viewers together, and refreshButtons re-derives which controls are enabled from both selections.
 * After the dialog closes, callers read the result through getSubsets and
 * isCheckLogicalCompleteness.
 */
package org.sytenia.model.breakdown.papyrus.ui.dialog;

import com.google.common.base.Strings;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.sytenia.model.breakdown.model.IBuildingBlock;
import org.sytenia.model.breakdown.model.IModel;
import org.sytenia.model.breakdown.papyrus.ui.Activator;
import org.sytenia.model.breakdown.papyrus.ui.content.SubsetElementContentProvider;
import org.sytenia.model.breakdown.papyrus.ui.dialog.tree.SubsetElement;
import org.sytenia.model.breakdown.papyrus.ui.label.ModelBreakdownLabelProvider;
import org.sytenia.model.breakdown.service.IModelService;

/**
 * The dialog is its own listener for viewer selection, button and tool item selection, open,
 * double-click and key events, and each handler dispatches on the event source.
 */
public class ModelBreakdownDialog extends TitleAreaDialog implements
		ISelectionChangedListener, SelectionListener, IOpenListener,
		IDoubleClickListener, KeyListener {

	/**
	 * Product whose physical building blocks are read once, in the constructor.
	 */
	private final IModel product;
	/**
	 * Input of the subset tree: each SubsetElement is added under this list as a root, and its
	 * blocks are added under the subset as children.
	 */
	private final List<SubsetElement> subsets;
	/**
	 * Blocks not assigned to any subset, shown in the table; the TreeSet keeps them in natural
	 * order, so the table lists them sorted.
	 */
	private final Set<IBuildingBlock> blocks;
	/**
	 * Mirrors the check box and is written only in widgetSelected.
	 */
	private boolean isCheckLogicalCompleteness;

	private TreeViewer subsetsViewer;
	private TableViewer blocksViewer;
	private final IModelService modelService;

	private ToolItem btnAddSubset;
	private ToolItem btnRenameSubset;
	private ToolItem btnRemoveSubset;

	private Button btnAddBlocks;
	private Button btnRemoveBlocks;

	private Button btnCheckCompletness;

	/**
	 * Every physical block starts in its own subset, so the unassigned set starts empty and Add
	 * Subset stays disabled until some block is freed.
	 */
	public ModelBreakdownDialog(Shell shell, IModel product) {
		super(shell);
		this.product = product;
		this.modelService = Activator.getDefault().getOsgiService(
				IModelService.class);
		this.subsets = Lists.newArrayList();
		this.blocks = Sets.newTreeSet();
		Set<IBuildingBlock> phyBBs = modelService
				.getPhysicalBuildingBlocks(this.product);
		for (IBuildingBlock block : phyBBs) {
			SubsetElement subset = new SubsetElement(block.getName());
			subset.getBlocks().add(block);
			subsets.add(subset);
		}
	}

	/**
	 * Builds a new multimap on each call from subset name to blocks; subsets sharing a name merge
	 * under one key, and a subset with no blocks adds no entry, so empty subsets vanish from the
	 * result.
	 */
	public Multimap<String, IBuildingBlock> getSubsets() {
		Multimap<String, IBuildingBlock> multimap = HashMultimap.create();
		for (SubsetElement elt : subsets)
			multimap.putAll(elt.getName(), elt.getBlocks());
		return multimap;
	}

	public boolean isCheckLogicalCompleteness() {
		return this.isCheckLogicalCompleteness;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.TitleAreaDialog#createContents(org.eclipse.swt
	 * .widgets.Composite)
	 */
	protected Control createContents(Composite parent) {
		// The superclass builds the dialog area and the button bar first, so the viewers and
		// buttons exist before refreshButtons reads them.
		Control ctrl = super.createContents(parent);
		refreshButtons();
		return ctrl;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#create()
	 */
	public void create() {
		super.create();
		// The title area exists only after super.create(), so the title and message are set
		// afterwards.
		setTitle("Model Breakdown");
		setMessage("Create subsets to breakdown the model.",
				IMessageProvider.INFORMATION);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets
	 * .Shell)
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Breakdown");
		setHelpAvailable(false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.window.Window#isResizable()
	 */
	protected boolean isResizable() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets
	 * .Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		// Three columns: subset tree, arrow buttons, block table; the check box and separator
		// below span all three.
		Composite main = new Composite(parent, SWT.NULL);
		GridLayoutFactory.fillDefaults().margins(5, 5).numColumns(3)
				.applyTo(main);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(main);

		Control ctrl = createSubsetComposite(main);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(ctrl);

		Composite cmp = createActionButtons(main);
		GridDataFactory.fillDefaults().grab(false, false)
				.align(SWT.CENTER, SWT.CENTER).applyTo(cmp);

		ctrl = createBlocksComposite(main);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(ctrl);

		btnCheckCompletness = new Button(main, SWT.CHECK);
		GridDataFactory.fillDefaults().span(3, 0).applyTo(
				btnCheckCompletness);
		btnCheckCompletness.setText("check logical breakdown completeness");
		btnCheckCompletness.addSelectionListener(this);

		Label lbl = new Label(main, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridDataFactory.fillDefaults().span(3, 1).grab(true, false)
				.applyTo(lbl);

		return main;
	}

	private Control createSubsetComposite(Composite main) {
		Group group = new Group(main, SWT.SHADOW_OUT);
		GridLayoutFactory.fillDefaults().margins(2, 2).numColumns(4)
				.applyTo(group);
		group.setText("Subsets");

		ToolBar toolBar = new ToolBar(group, SWT.FLAT | SWT.RIGHT
				| SWT.HORIZONTAL);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(toolBar);

		// The fill separator pushes the following items to the right end of the toolbar.
		new ToolItem(toolBar, SWT.SEPARATOR_FILL);

		btnAddSubset = new ToolItem(toolBar, SWT.PUSH);
		btnAddSubset.addSelectionListener(this);
		btnAddSubset.setImage(Activator.getImage("icons/actions/add.gif"));

		btnRenameSubset = new ToolItem(toolBar, SWT.PUSH);
		btnRenameSubset.addSelectionListener(this);
		btnRenameSubset.setImage(Activator.getImage("icons/actions/edit.png"));

		btnRemoveSubset = new ToolItem(toolBar, SWT.PUSH);
		btnRemoveSubset.addSelectionListener(this);
		btnRemoveSubset
				.setImage(Activator.getImage("icons/actions/delete.gif"));

		subsetsViewer = new TreeViewer(group, SWT.BORDER | SWT.MULTI);
		GridDataFactory.fillDefaults().hint(240, 240).span(4, 1).grab(true,
				true).applyTo(subsetsViewer.getControl());
		// Hash lookup lets the many add and remove calls by element find tree items quickly.
		subsetsViewer.setUseHashlookup(true);
		subsetsViewer.setContentProvider(new SubsetElementContentProvider());
		subsetsViewer.setLabelProvider(new ModelBreakdownLabelProvider());
		subsetsViewer.setInput(subsets);
		// All initial subsets start expanded so their single block is visible.
		subsetsViewer.setExpandedElements(subsets.toArray());

		// Both viewers are drag sources and drop targets with move-only local selection transfer,
		// so blocks can be dragged either way; the drop listener receives this dialog.
		int operations = DND.DROP_MOVE;
		Transfer[] transferTypes = new Transfer[] { LocalSelectionTransfer
				.getTransfer() };
		subsetsViewer.addDragSupport(operations, transferTypes,
				new BreakdownDragListener(subsetsViewer));
		subsetsViewer.addDropSupport(operations, transferTypes,
				new BreakdownDropListener(this, subsetsViewer));

		subsetsViewer.addSelectionChangedListener(this);
		subsetsViewer.addDoubleClickListener(this);
		subsetsViewer.addOpenListener(this);
		// The key listener is on the tree only, so Delete acts on subsets and assigned blocks,
		// never on table rows.
		subsetsViewer.getControl().addKeyListener(this);
		return group;
	}

	private Composite createActionButtons(Composite parent) {
		Composite main = new Composite(parent, SWT.NULL);
		GridLayoutFactory.fillDefaults().applyTo(main);

		btnAddBlocks = new Button(main, SWT.PUSH);
		GridDataFactory.fillDefaults().applyTo(btnAddBlocks);
		btnAddBlocks.addSelectionListener(this);
		btnAddBlocks.setImage(Activator.getImage("icons/actions/left.gif"));

		btnRemoveBlocks = new Button(main, SWT.PUSH);
		GridDataFactory.fillDefaults().applyTo(btnRemoveBlocks);
		btnRemoveBlocks.addSelectionListener(this);
		btnRemoveBlocks.setImage(Activator.getImage("icons/actions/right.gif"));

		return main;
	}

	private Control createBlocksComposite(Composite main) {
		Group group = new Group(main, SWT.SHADOW_OUT);
		GridLayoutFactory.fillDefaults().margins(2, 2).applyTo(group);
		group.setText("Physical Components");

		ToolBar toolBar = new ToolBar(group, SWT.SHADOW_OUT | SWT.RIGHT
				| SWT.HORIZONTAL);

		GridDataFactory.fillDefaults().grab(true, false).applyTo(toolBar);
		new ToolItem(toolBar, SWT.SEPARATOR_FILL);

		blocksViewer = new TableViewer(group, SWT.BORDER | SWT.MULTI);
		GridDataFactory.fillDefaults().hint(240, 240).grab(true, true).applyTo(
				blocksViewer.getControl());
		blocksViewer.setUseHashlookup(true);
		blocksViewer.setContentProvider(new ArrayContentProvider());
		blocksViewer.setLabelProvider(new ModelBreakdownLabelProvider());
		// The table shows the live set; later changes are pushed to it with add and remove rather
		// than by resetting the input.
		blocksViewer.setInput(blocks);

		int operations = DND.DROP_MOVE;
		Transfer[] transferTypes = new Transfer[] { LocalSelectionTransfer
				.getTransfer() };
		blocksViewer.addDragSupport(operations, transferTypes,
				new BreakdownDragListener(blocksViewer));
		blocksViewer.addDropSupport(operations, transferTypes,
				new BreakdownDropListener(this, blocksViewer));

		blocksViewer.addSelectionChangedListener(this);
		blocksViewer.addDoubleClickListener(this);
		blocksViewer.addOpenListener(this);
		return group;
	}

	/**
	 * Recomputes enablement from the current state; it must run after every change to the
	 * collections or selections, since nothing else updates the buttons.
	 */
	private void refreshButtons() {
		boolean blocksEmpty = blocks.isEmpty();
		IStructuredSelection sel = (IStructuredSelection) subsetsViewer
				.getSelection();
		// Both flags start true and each tree element clears the other flag: a subset clears
		// isOnlyBuildingBlock, a block clears isOnlySubset. For a selection of subset A plus block
		// b both end false, so rename, remove and both arrows are disabled. Other element types
		// change nothing.
		boolean isOnlySubset = true;
		boolean isOnlyBuildingBlock = true;
		if (!sel.isEmpty()) {
			for (Object obj : sel.toArray()) {
				if (obj instanceof SubsetElement) {
					isOnlyBuildingBlock = false;
					// Once both flags are false the selection is mixed and further elements cannot
					// change the result.
					if (!isOnlySubset)
						break;
				} else if (obj instanceof IBuildingBlock) {
					isOnlySubset = false;
					if (!isOnlyBuildingBlock)
						break;
				}
			}
		} else
			isOnlySubset = isOnlyBuildingBlock = false;
		sel = (IStructuredSelection) blocksViewer.getSelection();
		boolean isBlockSelected = !sel.isEmpty();
		// Add Subset needs at least one unassigned block to put in the new subset.
		btnAddSubset.setEnabled(!blocksEmpty);
		btnRenameSubset.setEnabled(isOnlySubset);
		btnRemoveSubset.setEnabled(isOnlySubset);
		// The left arrow needs only subsets selected in the tree and exactly one table row; with
		// two rows it stays disabled, although addBlocks() would move every selected row.
		btnAddBlocks.setEnabled(isOnlySubset && sel.size() == 1
				&& isBlockSelected);
		btnRemoveBlocks.setEnabled(isOnlyBuildingBlock);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt
	 * .events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {
		// Rename and remove act on every selected subset, rename opening one input dialog per
		// subset in selection order.
		Object src = e.getSource();
		if (this.btnCheckCompletness.equals(src))
			this.isCheckLogicalCompleteness = this.btnCheckCompletness
					.getSelection();
		else if (btnAddSubset.equals(src))
			addSubset();
		else if (btnRenameSubset.equals(src)) {
			IStructuredSelection sel = (IStructuredSelection) subsetsViewer
					.getSelection();
			for (Object obj : sel.toArray())
				if (obj instanceof SubsetElement)
					renameSubset((SubsetElement) obj);
		} else if (btnRemoveSubset.equals(src)) {
			IStructuredSelection sel = (IStructuredSelection) subsetsViewer
					.getSelection();
			for (Object obj : sel.toArray())
				if (obj instanceof SubsetElement)
					removeSubset((SubsetElement) obj);
		} else if (btnAddBlocks.equals(src))
			addBlocks();
		else if (btnRemoveBlocks.equals(src))
			removeBlocks();

	}

	private void addSubset() {
		// The validator rejects only empty names; duplicates are accepted and later merge in
		// getSubsets.
		InputDialog dia = new InputDialog(getShell(), "New Subset",
				"Enter the subset name", "", new IInputValidator() {
					public String isValid(String newText) {
						return Strings.isNullOrEmpty(newText) ? "Name should not be empty"
								: null;
					}
				});
		if (dia.open() == Window.OK) {
			String name = dia.getValue();
			SubsetElement elt = new SubsetElement(name);
			this.subsets.add(elt);
			// The subset list is the tree input, so adding under it makes the new subset a root;
			// selecting it enables rename and remove.
			this.subsetsViewer.add(subsets, elt);
			this.subsetsViewer.setSelection(new StructuredSelection(elt));
			refreshButtons();
		}
	}

	protected void renameSubset(SubsetElement element) {
		InputDialog dia = new InputDialog(getShell(), "Rename Subset",
				"Enter the new name", element.getName(), new IInputValidator() {
					public String isValid(String newText) {
						return Strings.isNullOrEmpty(newText) ? "Name should not be empty"
								: null;
					}
				});
		if (dia.open() == Window.OK) {
			String name = dia.getValue();
			element.setName(name);
			// Refreshing the element updates its label to the new name.
			subsetsViewer.refresh(element);
			refreshButtons();
		}
	}

	protected void removeSubset(SubsetElement subset) {
		// This local list shadows the field, so the unassigned set is reached through this.blocks
		// below.
		List<IBuildingBlock> blocks = subset.getBlocks();
		// The selection is cleared before the subset and its children leave the tree.
		subsetsViewer.setSelection(StructuredSelection.EMPTY);
		subsetsViewer.remove(blocks.toArray());
		subsetsViewer.remove(subset);
		subsets.remove(subset);
		// The blocks go back to the table, but the removed subset keeps its own list.
		this.blocks.addAll(blocks);
		blocksViewer.add(blocks.toArray());
		refreshButtons();
	}

	private void addBlocks() {
		IStructuredSelection sel = (IStructuredSelection) subsetsViewer
				.getSelection();
		// Only the first selected tree element is used as the target; if it is a block, nothing
		// happens.
		if (!sel.isEmpty() && sel.getFirstElement() instanceof SubsetElement) {
			SubsetElement element = (SubsetElement) sel.getFirstElement();
			sel = (IStructuredSelection) blocksViewer.getSelection();
			List<IBuildingBlock> blocks = Lists.newArrayList();
			for (Object obj : sel.toArray()) {
				if (obj instanceof IBuildingBlock)
					blocks.add((IBuildingBlock) obj);
			}
			addBlocks(element, blocks);
		}
	}

	/**
	 * Also called from outside this class with a target subset and a block list; an empty list
	 * does nothing.
	 */
	protected void addBlocks(SubsetElement subset, List<IBuildingBlock> blocks) {
		if (!blocks.isEmpty()) {
			// Detaching the blocks first takes each one out of any subset that holds it, so a
			// block moved between subsets never sits in two; the next two lines then take it back
			// out of the table.
			removeBlocks(blocks);
			subset.getBlocks().addAll(blocks);
			this.blocks.removeAll(blocks);
			blocksViewer.remove(blocks.toArray());
			subsetsViewer.add(subset, blocks.toArray());
			// Expands the target one level so the added blocks are visible.
			subsetsViewer.expandToLevel(subset, 1);
			refreshButtons();
		}
	}

	private void removeBlocks() {
		IStructuredSelection sel = (IStructuredSelection) subsetsViewer
				.getSelection();
		// Acts only when the first selected tree element is a block; subsets mixed into the
		// selection are skipped.
		if (!sel.isEmpty() && sel.getFirstElement() instanceof IBuildingBlock) {
			List<IBuildingBlock> blocks = Lists.newArrayList();
			for (Object obj : sel.toArray()) {
				if (obj instanceof IBuildingBlock)
					blocks.add((IBuildingBlock) obj);
			}
			removeBlocks(blocks);
		}
	}

	/**
	 * For each block, finds the first subset containing it, moves it to the table and stops there;
	 * blocks in no subset are left unchanged, and refreshButtons runs once per moved block.
	 */
	protected void removeBlocks(List<IBuildingBlock> blocks) {
		for (IBuildingBlock block : blocks) {
			for (SubsetElement elt : subsets)
				if (elt.getBlocks().contains(block)) {
					elt.getBlocks().remove(block);
					this.blocks.add(block);
					subsetsViewer.remove(elt, new Object[] { block });
					blocksViewer.add(block);
					refreshButtons();
					break;
				}
		}
	}

	public void selectionChanged(SelectionChangedEvent event) {
		refreshButtons();
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	public void doubleClick(DoubleClickEvent event) {
		Object src = event.getSource();
		// A table double-click assigns the selected rows to the first selected subset.
		if (blocksViewer.equals(src)) {
			addBlocks();
		} else if (subsetsViewer.equals(src)) {
			IStructuredSelection sel = (IStructuredSelection) event
					.getSelection();
			if (!sel.isEmpty()) {
				// A double-click on a subset renames it; on a block it returns every selected
				// block to the table.
				if (sel.getFirstElement() instanceof SubsetElement)
					renameSubset((SubsetElement) sel.getFirstElement());
				else
					removeBlocks();
			}
		}
	}

	/**
	 * Uses the same handlers as double-click; removeBlocks() does nothing unless the first tree
	 * selection is a block, so opening a subset changes nothing here.
	 */
	public void open(OpenEvent event) {
		Object src = event.getSource();
		if (blocksViewer.equals(src)) {
			addBlocks();
		} else if (subsetsViewer.equals(src)) {
			removeBlocks();
		}
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
		if (e.keyCode != SWT.DEL)
			return;
		// The selection is gathered into lists before anything changes, because removeSubset
		// clears the tree selection.
		IStructuredSelection sel = (IStructuredSelection) subsetsViewer
				.getSelection();
		List<SubsetElement> subsets = Lists.newArrayList();
		List<IBuildingBlock> blocks = Lists.newArrayList();
		for (Object obj : sel.toArray()) {
			if (obj instanceof SubsetElement)
				subsets.add((SubsetElement) obj);
			else if (obj instanceof IBuildingBlock)
				blocks.add((IBuildingBlock) obj);
		}
		// Subsets go first; blocks that were under a removed subset are then in no subset, so
		// removeBlocks skips them.
		for (SubsetElement subset : subsets)
			removeSubset(subset);
		removeBlocks(blocks);
	}
}
