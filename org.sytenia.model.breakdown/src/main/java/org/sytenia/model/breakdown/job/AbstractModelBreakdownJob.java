/*
 * Base for breakdown runs executed as progress runnables: run delegates to the subclass's doRun
 * and then, even if doRun throws, tells every registered listener the job is done. During the run,
 * subclasses record LogEntry objects through the log helpers; each entry is written to the plugin
 * log, kept in an in-memory list and pushed to listeners. Listener callbacks go through
 * SafeRunner, so a failing listener is logged and the rest are still called. The plugin's static
 * instance must be set, since logging and listener failures go through it.
 */
package org.sytenia.model.breakdown.job;

import com.google.common.collect.Lists;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.sytenia.model.breakdown.internal.ModelBreakdownPlugin;
import org.sytenia.model.breakdown.listener.IModelBreakdownListener;
import org.sytenia.model.breakdown.model.IBreakdownResult;

/** Abstract model breakdown job. */
public abstract class AbstractModelBreakdownJob implements IRunnableWithProgress {

  /**
   * Copy-on-write, so listeners may be added or removed while a notification loop iterates over
   * its snapshot.
   */
  private final CopyOnWriteArrayList<IModelBreakdownListener> listeners = new CopyOnWriteArrayList<>();

  /**
   * getLogs hands out a read-only view of this list, so entries added later are visible through
   * it.
   */
  private final List<LogEntry> entries = Lists.newArrayList();

  private IStatus result;

  public AbstractModelBreakdownJob(String name) {}

  @Override
  public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
    try {
      doRun(monitor);
    } finally {
      fireDone();
    }
  }

  public abstract void doRun(IProgressMonitor monitor);

  public abstract List<IBreakdownResult> getResults();

  public IStatus getResult() {
    return result;
  }

  public void setResult(IStatus result) {
    this.result = result;
  }

  public void addListener(IModelBreakdownListener listener) {
    listeners.add(listener);
  }

  public void removeListener(IModelBreakdownListener listener) {
    listeners.remove(listener);
  }

  public List<LogEntry> getLogs() {
    return Collections.unmodifiableList(entries);
  }

  protected void addLog(LogEntry entry) {
    // OK and CANCEL entries go to the plugin log as fixed warning texts instead of their own
    // message; other statuses use the plugin's level mapping.
    switch (entry.getStatus()) {
      case OK:
        ModelBreakdownPlugin.instance.logWarn("Breakdown done");
        break;
      case CANCEL:
        ModelBreakdownPlugin.instance.logWarn("Cancel breakdown");
        break;
      default:
        ModelBreakdownPlugin.instance.log(entry);
        break;
    }
    // The entry is stored before listeners are told, so a listener calling getLogs already sees
    // it.
    entries.add(entry);
    fireNewlog(entry);
  }


  protected void fireNewlog(final LogEntry entry) {
    for (final IModelBreakdownListener listener : listeners) {
      SafeRunner.run(new ISafeRunnable() {
        @Override
        public void run() throws Exception {
          listener.newLogEntry(AbstractModelBreakdownJob.this, entry);
        }

        @Override
        public void handleException(Throwable exception) {
          ModelBreakdownPlugin.instance.logError("Unexpected exception", exception);
        }

      });
    }
  }

  protected void fireDone() {
    for (final IModelBreakdownListener listener : listeners) {
      SafeRunner.run(new ISafeRunnable() {
        @Override
        public void run() throws Exception {
          listener.done(AbstractModelBreakdownJob.this);
        }

        @Override
        public void handleException(Throwable exception) {
          ModelBreakdownPlugin.instance.logError("Unexpected exception", exception);
        }

      });
    }
  }

  public void logInfo(String pattern, Object... args) {
    addLog(LogEntry.info(pattern, args));
  }

  public void logDebug(String pattern, Object... args) {
    addLog(LogEntry.debug(pattern, args));
  }

  public void logWarn(String pattern, Object... args) {
    addLog(LogEntry.warn(pattern, args));
  }

  public void logError(String msg, Throwable cause) {
    addLog(LogEntry.error(msg, cause));
  }

  public void logOK(String msg) {
    addLog(LogEntry.ok(msg));
  }

  public void logCancel(String msg) {
    addLog(LogEntry.cancel(msg));
  }

}
