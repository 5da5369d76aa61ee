/*
 * Declares operations on a model: creating an empty model for a file, filling it, testing whether
 * it holds a given building block, listing its physical or logical building blocks, and giving a
 * predicate that tests building blocks against it.
 */
package org.sytenia.model.breakdown.service;

import com.google.common.base.Predicate;

import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.sytenia.model.breakdown.model.IBuildingBlock;
import org.sytenia.model.breakdown.model.IModel;

public interface IModelService  {

	public IModel createEmtpyModel(IFile file);
	public void fillModel(IModel model, boolean createClasses);

	/**
	 * The predicate is built for one given model and tests building blocks against it.
	 */
	public Predicate<IBuildingBlock> canBreakModelDownPredicate(IModel model);
	
	public boolean isContaining(IModel model, IBuildingBlock buildingBlock);
	
	public Set<IBuildingBlock> getPhysicalBuildingBlocks(IModel model);

	public Set<IBuildingBlock> getLogicalBuildingBlocks(IModel model);
}
