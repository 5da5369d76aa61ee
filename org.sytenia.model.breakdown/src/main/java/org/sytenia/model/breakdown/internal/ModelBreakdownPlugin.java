/*
 * Bundle plugin that publishes itself through a static field while started and writes messages to
 * the platform log as Status objects tagged with the bundle's symbolic name. The level-specific
 * methods all funnel into one private log method, and the LogEntry overload maps a job log's
 * status onto those levels. Callers reach it through the static field, which holds null before
 * start and after stop.
 */
package org.sytenia.model.breakdown.internal;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.sytenia.model.breakdown.job.LogEntry;
import org.osgi.framework.BundleContext;

/** Plugin. */
public class ModelBreakdownPlugin extends Plugin {

  public static ModelBreakdownPlugin instance;

  @Override
  public void start(BundleContext context) throws Exception {
    super.start(context);
    instance = this;
  }

  @Override
  public void stop(BundleContext context) throws Exception {
    super.stop(context);
    instance = null;
  }

  public boolean isDebugEnabled() {
    return Platform.inDebugMode();
  }

  /**
   * Debug messages are dropped unless the platform runs in debug mode; when kept, they go out at
   * INFO level with a [DEBUG] prefix.
   */
  public void logDebug(String message) {
    if (isDebugEnabled()) {
      log("[DEBUG] " + message, Status.INFO, null);
    }
  }

  public void logInfo(String message) {
    log(message, Status.INFO, null);
  }

  public void logWarn(String message) {
    log(message, Status.WARNING, null);
  }

  public void logWarn(String message, Throwable cause) {
    log(message, Status.WARNING, cause);
  }

  public void logError(String message) {
    log(message, Status.ERROR, null);
  }

  public void logError(String message, Throwable cause) {
    log(message, Status.ERROR, cause);
  }

  private void log(String message, int level, Throwable cause) {
    IStatus status;
    if (cause != null) {
      status = new Status(level, getBundle().getSymbolicName(), message, cause);
    } else {
      status = new Status(level, getBundle().getSymbolicName(), message);
    }
    getLog().log(status);
  }

  public void log(LogEntry entry) {
    String msg = entry.getMessage();
    Throwable cause = entry.getCause();
    // OK and CANCEL entries reach the default branch and write nothing here; DEBUG and INFO ignore
    // the cause.
    switch (entry.getStatus()) {
      case DEBUG:
        logDebug(msg);
        break;
      case INFO:
        logInfo(msg);
        break;
      case WARN:
        logWarn(msg, cause);
        break;
      case ERROR:
        logError(msg, cause);
        break;
      default:
        break;
    }
  }

}
