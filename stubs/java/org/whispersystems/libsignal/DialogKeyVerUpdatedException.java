// Stand-in for the modified libsignal the app was written against: the fork's exception for a
// dialog key whose version changed while a message was being encrypted.
package org.whispersystems.libsignal;

public class DialogKeyVerUpdatedException extends Exception {
}
