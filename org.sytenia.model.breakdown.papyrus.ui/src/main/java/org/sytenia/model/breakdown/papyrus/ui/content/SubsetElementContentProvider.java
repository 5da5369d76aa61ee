package org.sytenia.model.breakdown.papyrus.ui.content;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.sytenia.model.breakdown.papyrus.ui.dialog.tree.SubsetElement;

/**
 * The content provider for the subsets tree: the input is the list of subsets, and the children of
 * a subset are its building blocks.
 */
public class SubsetElementContentProvider implements ITreeContentProvider
{
	/** The subsets shown. */
	private List<?> subsets;


	@Override
	public void dispose() {
	}


	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		subsets = (List<?>)newInput;
	}


	@Override
	public Object[] getElements(Object inputElement) {
		return ((List<?>)inputElement).toArray();
	}


	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof SubsetElement) {
			return ((SubsetElement)parentElement).getBlocks().toArray();
		}
		return new Object[0];
	}


	@Override
	public Object getParent(Object element) {
		if (subsets != null) {
			for (Object subset : subsets) {
				if (((SubsetElement)subset).getBlocks().contains(element)) {
					return subset;
				}
			}
		}
		return null;
	}


	@Override
	public boolean hasChildren(Object element) {
		return element instanceof SubsetElement && !((SubsetElement)element).getBlocks().isEmpty();
	}

}
