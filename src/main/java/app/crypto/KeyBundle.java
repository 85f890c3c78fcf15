/*
 * Holds a libsignal identity key pair, a separate EC key pair and an extra byte array, all fixed
 * at construction. The byte getters call serialize on the chosen public or private key each time
 * they run. The pair getters and getExtraBytes return the stored objects themselves, so writes to
 * the returned array show up in the bundle.
 */
package app.crypto;

import androidx.annotation.NonNull;

import org.whispersystems.libsignal.IdentityKeyPair;
import org.whispersystems.libsignal.ecc.ECKeyPair;

public class KeyBundle {
  private final IdentityKeyPair identityKeyPair;
  private final ECKeyPair ecKeyPair;
  private final byte[] extraBytes;


  public KeyBundle(
          @NonNull IdentityKeyPair identityKeyPair,
          @NonNull ECKeyPair ecKeyPair,
          @NonNull byte[] extraBytes) {
    this.identityKeyPair = identityKeyPair;
    this.ecKeyPair = ecKeyPair;
    this.extraBytes = extraBytes;
  }

  public final IdentityKeyPair getIdentityKeyPair() {
    return identityKeyPair;
  }

  public final byte[] getIdentityPrivateKey() {
    return identityKeyPair.getPrivateKey().serialize();
  }

  public final byte[] getIdentityPublicKey() {
    return identityKeyPair.getPublicKey().serialize();
  }

  public final byte[] getExtraBytes() {
    return extraBytes;
  }

  public final ECKeyPair getEcKeyPair() {
    return ecKeyPair;
  }

  public final byte[] getEcPrivateKey() {
    return ecKeyPair.getPrivateKey().serialize();
  }

  public final byte[] getEcPublicKey() {
    return ecKeyPair.getPublicKey().serialize();
  }
}
