package org.sytenia.model.breakdown.papyrus.ui.dialog.tree;

import com.google.common.collect.Lists;

import java.util.List;

import org.sytenia.model.breakdown.model.IBuildingBlock;

/**
 * A subset being edited in the breakdown dialog: its name and the building blocks put in it.
 */
public class SubsetElement {

	private String name;

	private final List<IBuildingBlock> blocks = Lists.newArrayList();

	public SubsetElement(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The live list, so callers add and remove blocks through it.
	 */
	public List<IBuildingBlock> getBlocks() {
		return blocks;
	}
}
