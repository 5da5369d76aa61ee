/*
 * Supplies a JFace tree of models linked by allocations. The input is a Set whose members become
 * the roots, a model's children are the subset models of its specification allocations, and its
 * parent is the product model of its integration allocation. Every query goes to the
 * IAllocationService given at construction and nothing is cached, so each refresh of the viewer
 * reads the service's current state.
 */
package org.sytenia.model.breakdown.papyrus.ui.content;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.sytenia.model.breakdown.model.IAllocationsModel;
import org.sytenia.model.breakdown.model.IModel;
import org.sytenia.model.breakdown.service.IAllocationService;

/**
 * The content provider for the tree which contains allocations.
 *
 */
public class AllocationsContentProvider implements ITreeContentProvider
{
	/** The service. */
	private final IAllocationService service;


	/**
	 * Instantiates a new allocations content provider.
	 *
	 * @param service the service
	 */
	public AllocationsContentProvider(IAllocationService service) {
		this.service = service;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void dispose() {
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object[] getElements(Object inputElement) {
		// The viewer input must be a Set; an empty set gives an empty tree.
		return ((Set<?>)inputElement).toArray();
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object[] getChildren(Object parentElement) {

		IModel model = (IModel)parentElement;
		List<IModel> models = Lists.newArrayList();

		// Each specification allocation contributes one child, its subset model, in the set's
		// iteration order.
		Set<IAllocationsModel> allocations = service.getSpecificationAllocations(model);
		for (IAllocationsModel alloc : allocations) {
			models.add(alloc.getSubsetModel());
		}

		return models.toArray();
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getParent(Object element) {

		IModel model = (IModel)element;
		// A model with no integration allocation has no parent, so null is returned and the viewer
		// treats it as a root.
		IAllocationsModel alloc = service.getIntegrationAllocation(model);

		IModel parent = null;
		if (alloc != null) {
			parent = alloc.getProductModel();
		}

		return parent;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean hasChildren(Object element) {

		IModel model = (IModel)element;
		Set<IAllocationsModel> allocations = service.getSpecificationAllocations(model);

		// A null set and an empty set both make the model a leaf.
		if (allocations != null && ! allocations.isEmpty()) {
			return true;
		}

		return false;
	}

}
