package org.sytenia.model.breakdown.papyrus.ui.label;

import org.eclipse.emf.edit.provider.IDisposable;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryLabelProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.papyrus.sysml.edit.umllayer.SysLMOverUMLItemProviderAdapterFactory;
import org.eclipse.swt.graphics.Image;
import org.eclipse.uml2.uml.Element;
import org.sytenia.model.breakdown.papyrus.model.BuildingBlock;
import org.sytenia.model.breakdown.papyrus.model.UmlModel;
import org.sytenia.model.breakdown.papyrus.ui.Activator;
import org.sytenia.model.breakdown.papyrus.ui.dialog.tree.SubsetElement;

/**
 * The label provider used in the model breakdown tree viewer.
 *
 */
public class ModelBreakdownLabelProvider extends ColumnLabelProvider {
	/**
	 * Label provider over the item providers of UML/SysML elements.
	 */
	private final AdapterFactoryLabelProvider labelProvider = new AdapterFactoryLabelProvider(
			new SysLMOverUMLItemProviderAdapterFactory());

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getText(final Object element) {
		String result = null;

		// SubsetElement is checked first and uses its own name, without going through UML lookup.
		if (element instanceof SubsetElement) {
			result = ((SubsetElement) element).getName();
		} else {
			// This is null for types other than UmlModel or BuildingBlock, and when they carry no
			// UML element.
			Element elt = getUmlElement(element);
			if (elt != null) {
				result = labelProvider.getText(elt);
			} else {
				// The fallback uses the element's toString(), or an empty string when the element
				// is null.
				result = super.getText(element);
			}
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Image getImage(final Object element) {
		Image result = null;

		if (element instanceof SubsetElement) {
			result = Activator.getImage("icons/obj/subset.png");
		} else {
			// The same resolution as getText() applies, so each node's icon and text come from the
			// same source.
			Element elt = getUmlElement(element);
			if (elt != null) {
				result = labelProvider.getImage(elt);
			} else {
				result = super.getImage(element);
			}
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void dispose() {
		((IDisposable) labelProvider.getAdapterFactory()).dispose();
		super.dispose();
	}

	/**
	 * Returns the UML element associated to a generic model element.
	 *
	 * @param element
	 *            A GalaXY model element.
	 *
	 * @return Returns the UML element associated to this element. If no element is defined, the
	 *         method returns {@code null}.
	 */
	private Element getUmlElement(final Object element) {
		Element elt = null;

		// UmlModel is tested before BuildingBlock, so an object that is both resolves as a
		// UmlModel.
		if (element != null && element instanceof UmlModel) {
			UmlModel model = (UmlModel) element;
			elt = model.getUmlElement();
		} else if (element != null && element instanceof BuildingBlock) {
			BuildingBlock block = (BuildingBlock) element;
			elt = block.getUmlElement();
		}
		return elt;
	}

}
