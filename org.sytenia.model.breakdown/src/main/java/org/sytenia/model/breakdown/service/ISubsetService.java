/*
 * Declares subset lookup, either of all subsets or of those owned by one model, and creation of an
 * empty subset from a model name and file.
 */
package org.sytenia.model.breakdown.service;

import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.sytenia.model.breakdown.model.IModel;
import org.sytenia.model.breakdown.model.ISubset;

public interface ISubsetService {

	public Set<ISubset> findAllSubsets();
	
	public Set<ISubset> findSubsetsByModel(IModel ownerModel);

	public ISubset createEmptySubset(String modelName, IFile file);
}
