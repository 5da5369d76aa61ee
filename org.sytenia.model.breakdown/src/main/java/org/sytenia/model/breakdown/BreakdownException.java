/*
 * Checked exception for breakdown failures, carrying a message and optionally the exception that
 * caused it.
 */
package org.sytenia.model.breakdown;

/** Breakdown exception. */
public class BreakdownException extends Exception {

  private static final long serialVersionUID = -5910735853913948260L;

  public BreakdownException(String msg) {
    super(msg);
  }

  public BreakdownException(String msg, Exception cause) {
    super(msg, cause);
  }

}
