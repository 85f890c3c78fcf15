/*
 * A contract for supplying an array of words and a space character, with a shared length limit of
 * 2048.
 */
package app.config;

public interface WordSource {
  int MAX_LENGTH = 2048;

  char getSpace();

  String[] getWords();
}
