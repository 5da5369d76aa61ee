/*
 * Groups a breakdown's origin model, subset model and allocation model.
 */
package org.sytenia.model.breakdown.model;

/** Result. */
public interface IBreakdownResult {

  IModel getOriginModel();

  ISubset getSubsetModel();

  IAllocationsModel getAllocationModel();

}
