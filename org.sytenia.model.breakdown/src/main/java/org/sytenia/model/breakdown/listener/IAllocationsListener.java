package org.sytenia.model.breakdown.listener;

import org.sytenia.model.breakdown.model.IAllocationsModel;

/** Listener on the break down. */
public interface IAllocationsListener {

  /** Notify that a breakdown is created. */
  void allocationsCreated(IAllocationsModel model);

  /** Notify that a breakdown is updated. */
  void allocationsUpdated(IAllocationsModel model);

  /** Notify that a breakdown is deleted. */
  void allocationsDeleted(IAllocationsModel model);

}
