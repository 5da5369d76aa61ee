package org.sytenia.model.breakdown.service;

import com.google.common.collect.Multimap;

import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.sytenia.model.breakdown.BreakdownException;
import org.sytenia.model.breakdown.job.AbstractModelBreakdownJob;
import org.sytenia.model.breakdown.model.IBuildingBlock;
import org.sytenia.model.breakdown.model.IProduct;

public interface IModelBreakdownService {

	/**
	 * Both operations return a job rather than a finished result. Waiting on them can be
	 * interrupted.
	 */
	public AbstractModelBreakdownJob extractSubset(IProduct product, String name, Iterable<IBuildingBlock> pickedBuildingBlocks) throws BreakdownException, InterruptedException;
	
	/**
	 * pickedLinks groups building blocks under string keys, and one key can hold several blocks.
	 */
	public AbstractModelBreakdownJob breakdown(IProduct product, Multimap<String, IBuildingBlock> pickedLinks,boolean checkLogicalCompleteness) throws BreakdownException, InterruptedException;
	
	/**
	 * 
	 * @param product primary product to breakdown
	 * @param pickedBuildingBlocksAnyView product picked links in any view
	 * @return impacted files of the breakdown
	 * @throws BreakdownException
	 */
	public Set<IFile> getImpactedFiles(IProduct product,Multimap<String, IBuildingBlock> pickedBuildingBlocksAnyView) throws BreakdownException;
}
