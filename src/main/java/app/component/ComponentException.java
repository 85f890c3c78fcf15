/*
 * Checked exception carrying a reason message and, optionally, the exception that caused it.
 */
package app.component;

public class ComponentException extends Exception {

  public ComponentException(String reason) {
    super(reason);
  }

  public ComponentException(String reason, Exception ex) {
    super(reason, ex);
  }

}
