/*
 * Log record that stamps its creation time and formats its message lazily. The factories choose
 * the status: debug, info and warn take a MessageFormat pattern with arguments, while error,
 * cancel and ok take a literal message and no arguments.
 */
package org.sytenia.model.breakdown.job;

import java.text.MessageFormat;
import java.util.Date;

/** Log. */
public class LogEntry {

  public enum Status {
    OK, CANCEL, DEBUG, INFO, WARN, ERROR
  }

  private final Status status;

  private final Date date;

  private final String pattern;

  private final Object[] arguments;

  private final Throwable cause;

  private String message;

  public static LogEntry debug(String pattern, Object... args) {
    return new LogEntry(Status.DEBUG, pattern, args, null);
  }

  public static LogEntry info(String pattern, Object... args) {
    return new LogEntry(Status.INFO, pattern, args, null);
  }

  public static LogEntry warn(String pattern, Object... args) {
    return new LogEntry(Status.WARN, pattern, args, null);
  }

  public static LogEntry error(String message, Throwable cause) {
    return new LogEntry(Status.ERROR, message, null, cause);
  }

  public static LogEntry cancel(String message) {
    return new LogEntry(Status.CANCEL, message, null, null);
  }

  public static LogEntry ok(String message) {
    return new LogEntry(Status.OK, message, null, null);
  }

  private LogEntry(Status status, String pattern, Object[] arguments, Throwable cause) {
    super();
    this.date = new Date();
    this.status = status;
    this.pattern = pattern;
    this.arguments = arguments;
    this.cause = cause;
  }

  /**
   * Formats once and caches the result; synchronized so concurrent readers do not format twice.
   * With no arguments the pattern is returned untouched, so braces and quotes in error, cancel and
   * ok messages stay literal; info("{0} blocks", 3) yields "3 blocks".
   */
  public synchronized String getMessage() {
    if (message == null) {
      if (arguments == null || arguments.length == 0) {
        message = pattern;
      } else {
        message = MessageFormat.format(pattern, arguments);
      }
    }
    return message;
  }

  public Status getStatus() {
    return status;
  }

  public Date getDate() {
    return date;
  }

  public Throwable getCause() {
    return cause;
  }

}
