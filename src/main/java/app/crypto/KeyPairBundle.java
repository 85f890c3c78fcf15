/*
 * Pairs a byte array with a libsignal EC key pair, both fixed at construction. getPrivateKey and
 * getPublicKey serialize the pair's keys on each call, while getBytes returns the stored array
 * itself rather than a copy.
 */
package app.crypto;

import androidx.annotation.NonNull;

import org.whispersystems.libsignal.ecc.ECKeyPair;

/**
 * KeyPairBundle holds a byte array together with an ECKeyPair object.
 */
public class KeyPairBundle {
  private final byte[] bytes;
  private final ECKeyPair ecKeyPair;

  public KeyPairBundle(
          @NonNull byte[] bytes,
          @NonNull ECKeyPair ecKeyPair) {
    this.bytes = bytes;
    this.ecKeyPair = ecKeyPair;
  }

  public final byte[] getPrivateKey() {
    return ecKeyPair.getPrivateKey().serialize();
  }

  public final byte[] getPublicKey() {
    return ecKeyPair.getPublicKey().serialize();
  }

  public final byte[] getBytes() {
    return bytes;
  }

  public final ECKeyPair getEcKeyPair() {
    return ecKeyPair;
  }
}
