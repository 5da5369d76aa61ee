/*
 * Breakdown failure for an invalid model; a handler catching BreakdownException also catches it,
 * since it extends that type.
 */
package org.sytenia.model.breakdown;

/** Invalid model exception. */
public class InvalidModelException extends BreakdownException {

  private static final long serialVersionUID = -6314657639009086771L;

  public InvalidModelException(String msg) {
    super(msg);
  }

  public InvalidModelException(String msg, Exception cause) {
    super(msg, cause);
  }

}
