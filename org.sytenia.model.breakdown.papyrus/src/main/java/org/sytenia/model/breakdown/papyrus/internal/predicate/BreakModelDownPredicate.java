package org.sytenia.model.breakdown.papyrus.internal.predicate;

import com.google.common.base.Predicate;

import org.eclipse.uml2.uml.Model;
import org.sytenia.model.breakdown.model.IBuildingBlock;
import org.sytenia.model.breakdown.papyrus.model.UmlModel;

/**
 * Predicate on building blocks bound to a {@link UmlModel}; it currently
 * matches no element.
 */
public class BreakModelDownPredicate implements Predicate<IBuildingBlock> {

	private final UmlModel<Model> model;

	public BreakModelDownPredicate(final UmlModel<Model> model) {
		this.model = model;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.google.common.base.Predicate#apply(java.lang.Object)
	 */
	@Override
	public boolean apply(final IBuildingBlock input) {
		// Nothing assigns result afterwards, so every input, null included, yields false.
		boolean result = false;

		// Dereferences the model, so a predicate built with a null model throws on every call.
		model.toString();

		return result;
	}

}
