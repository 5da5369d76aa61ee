/*
 * Unwraps a UmlModel wrapper to the UML element it holds, mapping a null input to null.
 */
package org.sytenia.model.breakdown.papyrus.internal.func;

import com.google.common.base.Function;

import org.eclipse.uml2.uml.Element;
import org.sytenia.model.breakdown.papyrus.model.UmlModel;

public class UmlModelToElement<S extends UmlModel<D>, D extends Element> implements Function<S, D> {

	@Override
	public D apply(S input) {

		return ((input != null) ? input.getUmlElement() : null);
	}
}
