package org.sytenia.model.breakdown.model;

/** Basic allocation model. */
public interface IAllocation {

  /**
   * Source block of the allocation; getTo returns its target block.
   */
  IBuildingBlock getFrom();

  IBuildingBlock getTo();

}
