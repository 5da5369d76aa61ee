package org.sytenia.model.breakdown.listener;

import org.sytenia.model.breakdown.job.AbstractModelBreakdownJob;
import org.sytenia.model.breakdown.job.LogEntry;

/** Listener of model break down. */
public interface IModelBreakdownListener {

  /** Notify that a new log is posted. */
  void newLogEntry(AbstractModelBreakdownJob job, LogEntry entry);

  /** Notify that the breakdown process is done */
  void done(AbstractModelBreakdownJob job);
}
