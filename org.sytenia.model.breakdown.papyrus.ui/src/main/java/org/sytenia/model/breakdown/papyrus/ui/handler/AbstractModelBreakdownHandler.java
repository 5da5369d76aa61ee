/*
 * Turns the current workbench selection into a model of the handler's adapter type plus a list of
 * building blocks, then hands both to a subclass through executeOnProduct. Each selected element
 * is adapted through the platform adapter manager toward the model type, until one is found, and
 * toward IBuildingBlock. Selections that are not structured trigger nothing.
 */
package org.sytenia.model.breakdown.papyrus.ui.handler;

import com.google.common.collect.Lists;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;
import org.sytenia.model.breakdown.model.IBuildingBlock;
import org.sytenia.model.breakdown.model.IModel;

/**
 * Abstract handler
 *
 */
public abstract class AbstractModelBreakdownHandler<M extends IModel> extends
		AbstractHandler {

	/**
	 * The class used to retrieve the model to breakdown
	 */
	private final Class<M> clazz;

	/**
	 * Constructor
	 * 
	 * @param clazz
	 *            the adapter class
	 */
	public AbstractModelBreakdownHandler(Class<M> clazz) {
		this.clazz = clazz;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ISelection iSelection = HandlerUtil.getCurrentSelection(event);
		IAdapterManager adapterManager = Platform.getAdapterManager();

		if (iSelection instanceof IStructuredSelection) {
			IStructuredSelection sel = (IStructuredSelection) iSelection;

			M model = null;
			List<IBuildingBlock> blocks = Lists.newArrayList();

			for (Object obj : sel.toArray()) {
				// Only the first element that adapts to the model type is kept; later elements are
				// still scanned for blocks.
				if (model == null) {
					model = adapterManager.getAdapter(obj, clazz);
				}

				IBuildingBlock block = adapterManager
						.getAdapter(obj, IBuildingBlock.class);
				if (block != null) {
					blocks.add(block);
				}
			}

			// Fallback when only blocks were selected: the first collected block's parent is used
			// as the model.
			if (model == null && !blocks.isEmpty()) {
				model = (M) blocks.iterator().next().getParent();
			}

			// The model is still null here when nothing adapted to the model type and no block was
			// found, so subclasses must handle a null model.
			executeOnProduct(model, blocks, event);
		}

		return null;
	}

	protected abstract void executeOnProduct(M model,
			List<IBuildingBlock> blocks, ExecutionEvent event)
			throws ExecutionException;
}
