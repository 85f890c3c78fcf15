/*
 * Couples a libsignal identity key pair with an int registration id in public final fields. One
 * constructor parses the pair from serialized bytes and throws InvalidKeyException if they do not
 * decode; the other takes an existing pair.
 */
package app.crypto;

import org.whispersystems.libsignal.IdentityKeyPair;
import org.whispersystems.libsignal.InvalidKeyException;

public class RegisteredIdentity {
  public final IdentityKeyPair identityKeyPair;
  public final int registrationId;

  public RegisteredIdentity(byte[] identity, int registrationId) throws InvalidKeyException {
    identityKeyPair = new IdentityKeyPair(identity);
    this.registrationId = registrationId;
  }

  public RegisteredIdentity(IdentityKeyPair identityKeyPair, int registrationId) {
    this.identityKeyPair = identityKeyPair;
    this.registrationId = registrationId;
  }
}
