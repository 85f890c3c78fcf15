/*
 * Checked exception that adds no fields or messages of its own.
 */
package app.error;

public class LoadException extends Exception {
}
