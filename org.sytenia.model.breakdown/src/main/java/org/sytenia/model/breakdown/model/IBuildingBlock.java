package org.sytenia.model.breakdown.model;

/** Building block being allocated. */
public interface IBuildingBlock extends Comparable<IBuildingBlock> {

  /**
   * Comparable, so sorted sets and maps order blocks by compareTo.
   */
  String getId();

  IModel getParent();

  String getName();

}
