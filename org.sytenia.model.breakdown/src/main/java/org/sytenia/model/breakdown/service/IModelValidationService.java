/*
 * Declares validation of every model, of one model, or of an allocations model, each reporting
 * failure by throwing InvalidModelException.
 */
package org.sytenia.model.breakdown.service;

import org.sytenia.model.breakdown.InvalidModelException;
import org.sytenia.model.breakdown.model.IAllocationsModel;
import org.sytenia.model.breakdown.model.IModel;

public interface IModelValidationService {
	
	public void checkAll(boolean skipModelTemplateValidation) throws InvalidModelException;
	
	public void check(IModel model) throws InvalidModelException;
	
	public void check(IAllocationsModel allocations) throws InvalidModelException;
	
}
