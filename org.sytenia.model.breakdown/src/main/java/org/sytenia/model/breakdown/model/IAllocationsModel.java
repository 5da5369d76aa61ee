/*
 * Collection of allocations between building blocks that also exposes a subset model and a product
 * model; it can be iterated directly.
 */
package org.sytenia.model.breakdown.model;

import java.util.Set;

/** Allocation model. */
public interface IAllocationsModel extends Iterable<IAllocation> {

  /** subset. */
  ISubset getSubsetModel();

  /** product. */
  IModel getProductModel();

  Set<? extends IAllocation> getAllAllocation();

  void addAllocation(IAllocation allocation);

  void addAllocation(String method, IBuildingBlock from, IBuildingBlock to);

}
