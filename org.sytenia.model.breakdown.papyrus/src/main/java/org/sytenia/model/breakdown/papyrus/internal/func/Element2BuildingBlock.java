/*
 * Wraps a UML element as an IBuildingBlock for Guava transforms. UML classes become BuildingBlock,
 * and every other element becomes ElementBlock. A null input fails the instanceof test, so it also
 * reaches the ElementBlock branch.
 */
package org.sytenia.model.breakdown.papyrus.internal.func;

import com.google.common.base.Function;

import org.eclipse.uml2.uml.Element;
import org.sytenia.model.breakdown.model.IBuildingBlock;
import org.sytenia.model.breakdown.papyrus.model.BuildingBlock;
import org.sytenia.model.breakdown.papyrus.model.ElementBlock;

public class Element2BuildingBlock<E extends Element> implements Function<E, IBuildingBlock> {

	@Override
	public IBuildingBlock apply(E input) {

		IBuildingBlock block = null;
		if (input instanceof org.eclipse.uml2.uml.Class) {
			block = new BuildingBlock((org.eclipse.uml2.uml.Class) input);
		}
		else {
			block = new ElementBlock(input);
		}

		return block;
	}

}
