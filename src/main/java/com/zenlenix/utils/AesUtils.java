/*
 * Builds and runs AES ciphers from raw key bytes. The six get*Cipher factories all lead to
 * createCipher, which always uses the shared DEFAULT_IV. The encryptCbc, decryptCbc,
 * decryptCbcOrThrow and decryptCtr helpers instead take the IV from the caller. The string-key
 * variants turn the key into bytes and defer to the byte-array versions. encryptToBase64 takes its
 * own path: deriveKey brings an arbitrary key to an AES key length, encryptEcb encrypts with the
 * provider's default AES settings, and the result goes to StringUtils2.bytesToHex. generateIv and
 * the Base64 pair supply the IVs and text encodings the other methods work with.
 */
package com.zenlenix.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {
  // AES 加密，不填充模式
  public static final String AES_CTR_TRANSFORMATION = "AES/CTR/NoPadding";
  // AES 加密，PKCS5 填充模式
  public static final String AES_CBC_TRANSFORMATION = "AES/CBC/PKCS5Padding";

  /**
   * createCipher reads this array on each call, so a cipher from getEncryptCipher can only be
   * decrypted with the same array contents. Writes to this public array change the IV of every
   * cipher built afterwards.
   */
  public static byte[] DEFAULT_IV =
      new byte[] {
        -111, 94, 109, -76, 9, -90, 104, -66, -27, -79, 27, -41, 41, -27, 4, -52
      };
  /**
   * Charset that encryptToBase64 uses for the plaintext. Keys there and in the string-key methods
   * are encoded with the platform default charset instead.
   */
  static String charsetName = "gbk";

  /**
   * 用AES/CBC/PKCS5Padding模式初始化解密类
   */
  public static Cipher getCbcDecryptCipher(byte[] keySpec)
      throws NoSuchPaddingException, NoSuchAlgorithmException,
          InvalidAlgorithmParameterException, InvalidKeyException {
    return getDecryptCipher(AES_CBC_TRANSFORMATION, keySpec);
  }

  /**
   * 用AES/CBC/PKCS5Padding模式初始化加密类
   */
  public static Cipher getCbcEncryptCipher(byte[] keySpec)
      throws NoSuchPaddingException, NoSuchAlgorithmException,
          InvalidAlgorithmParameterException, InvalidKeyException {
    return getEncryptCipher(AES_CBC_TRANSFORMATION, keySpec);
  }

  /**
   * Shared by all four get*Cipher methods. The returned cipher is already initialised, so callers
   * go straight to update or doFinal. A key that is not 16, 24 or 32 bytes makes init throw
   * InvalidKeyException, and an empty array makes SecretKeySpec throw IllegalArgumentException.
   */
  private static Cipher createCipher(int opMode, String transformation, byte[] keySpec)
      throws NoSuchPaddingException, NoSuchAlgorithmException,
          InvalidAlgorithmParameterException, InvalidKeyException {
    SecretKey key = new SecretKeySpec(keySpec, "AES");
    AlgorithmParameterSpec paramSpec = new IvParameterSpec(DEFAULT_IV);
    Cipher cipher = Cipher.getInstance(transformation);
    cipher.init(opMode, key, paramSpec);
    return cipher;
  }

  /**
   * 用AES模式初始化解密类
   */
  public static Cipher getDecryptCipher(String transformation, byte[] keySpec)
      throws NoSuchPaddingException, NoSuchAlgorithmException,
          InvalidAlgorithmParameterException, InvalidKeyException {
    return createCipher(Cipher.DECRYPT_MODE, transformation, keySpec);
  }

  /**
   * 用AES模式初始化加密类
   */
  public static Cipher getEncryptCipher(String transformation, byte[] keySpec)
      throws NoSuchPaddingException, NoSuchAlgorithmException,
          InvalidAlgorithmParameterException, InvalidKeyException {
    return createCipher(Cipher.ENCRYPT_MODE, transformation, keySpec);
  }

  /**
   * 用AES/CTR/NoPadding模式初始化解密类
   */
  public static Cipher getCtrDecryptCipher(byte[] keySpec)
      throws NoSuchPaddingException, NoSuchAlgorithmException,
          InvalidAlgorithmParameterException, InvalidKeyException {
    return getDecryptCipher(AES_CTR_TRANSFORMATION, keySpec);
  }

  /**
   * 用AES/CTR/NoPadding模式初始化加密类
   */
  public static Cipher getCtrEncryptCipher(byte[] keySpec)
      throws NoSuchPaddingException, NoSuchAlgorithmException,
          InvalidAlgorithmParameterException, InvalidKeyException {
    return getEncryptCipher(AES_CTR_TRANSFORMATION, keySpec);
  }

  /**
   * 用AES/CTR/NoPadding模式解密
   */
  public static byte[] decryptCtr(byte[] encrypted, byte[] keySpec, byte[] iv) throws Exception {
    // Unlike the CBC helpers, this method has no null checks and lets every exception reach the
    // caller. The iv must be 16 bytes for AES.
    SecretKey key = new SecretKeySpec(keySpec, "AES");

    Cipher cipher = Cipher.getInstance(AES_CTR_TRANSFORMATION);
    cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
    return cipher.doFinal(encrypted);
  }

  /**
   * 用AES/CBC/PKCS5Padding算法模式解密
   */
  public static byte[] decryptCbcWithStringKey(byte[] encrypted, String keySpec, byte[] iv) {
    // Rejects an empty key here because SecretKeySpec would throw on an empty array. A null iv is
    // still passed through and ends in decryptCbc's catch.
    if (encrypted == null || TextUtils.isEmpty(keySpec)) {
      return null;
    }
    // getBytes uses the platform default charset, so the key string must encode to 16, 24 or 32
    // bytes, for example 16 ASCII characters.
    byte[] secKey = keySpec.getBytes();
    return decryptCbc(encrypted, secKey, iv);
  }

  /**
   * 用AES/CBC/PKCS5Padding算法模式解密
   */
  public static byte[] decryptCbc(byte[] encrypted, byte[] keySpec, byte[] iv) {
    if (encrypted == null || keySpec == null) {
      return null;
    }
    // Any failure, such as a wrong key giving a padding error at doFinal or a null iv, is logged
    // and turned into null. Callers therefore can't tell a failure apart from a null input.
    try {
      Cipher cipher = Cipher.getInstance(AES_CBC_TRANSFORMATION);
      cipher.init(
          Cipher.DECRYPT_MODE, new SecretKeySpec(keySpec, "AES"), new IvParameterSpec(iv));
      return cipher.doFinal(encrypted);
    } catch (Exception e) {
      LogUtils.logException(e);
    }
    return null;
  }

  /**
   * Same steps as decryptCbc, but exceptions propagate, so callers can tell a bad key or corrupt
   * data from a null input, which still returns null.
   */
  public static byte[] decryptCbcOrThrow(byte[] encrypted, byte[] keySpec, byte[] iv)
      throws Exception {
    if (encrypted == null || keySpec == null) {
      return null;
    }
    Cipher cipher = Cipher.getInstance(AES_CBC_TRANSFORMATION);
    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keySpec, "AES"), new IvParameterSpec(iv));
    return cipher.doFinal(encrypted);
  }

  /**
   * A null key or text throws NullPointerException inside the try. That case, like any cipher
   * error, is logged and leaves result null, and the null is what gets handed to bytesToHex.
   */
  public static String encryptToBase64(String key, String text) {
    byte[] result = null;
    try {
      byte[] secKey = deriveKey(key.getBytes());
      result = encryptEcb(secKey, text.getBytes(charsetName));
    } catch (Exception e) {
      LogUtils.logException(e);
    }
    return StringUtils2.bytesToHex(result);
  }

  private static byte[] encryptEcb(byte[] secKey, byte[] text) throws Exception {
    SecretKey key = new SecretKeySpec(secKey, "AES");
    // The bare "AES" transformation leaves mode and padding to the provider's defaults, and init
    // is called without an IV parameter.
    Cipher cipher = Cipher.getInstance("AES");
    cipher.init(Cipher.ENCRYPT_MODE, key);

    return cipher.doFinal(text);
  }

  public static final int BLOCK_SIZE = 16;

  /**
   * 用AES/CBC/PKCS5Padding算法模式进行加密
   */
  public static byte[] encryptCbcWithStringKey(byte[] plainText, String keySpec, byte[] iv) {

    if (plainText == null || TextUtils.isEmpty(keySpec)) {
      return null;
    }
    byte[] secKey = keySpec.getBytes();
    return encryptCbc(plainText, secKey, iv);
  }

  /**
   * 用AES/CBC/PKCS5Padding算法模式进行加密
   */
  public static byte[] encryptCbc(byte[] plainText, byte[] keySpec, byte[] iv) {

    if (plainText == null || keySpec == null) {
      return null;
    }
    byte[] crypted = null;

    try {
      Cipher cipher = Cipher.getInstance(AES_CBC_TRANSFORMATION);
      cipher.init(
          Cipher.ENCRYPT_MODE, new SecretKeySpec(keySpec, "AES"), new IvParameterSpec(iv));
      crypted = cipher.doFinal(plainText);
    } catch (Exception e) {
      LogUtils.logException(e);
    }
    return crypted;
  }

  public static byte[] generateIv() {
    // BLOCK_SIZE of 16 matches the AES block, which is the IV length the CBC and CTR helpers
    // require. Decryption needs the same bytes, so the IV must travel with the ciphertext.
    byte[] iv = new byte[BLOCK_SIZE];
    SecureRandom randm = new SecureRandom();
    randm.nextBytes(iv);
    return iv;
  }

  /**
   * 用android 自带的 Base64 (NO_WRAP) 编码
   */
  public static String base64Encode(byte[] data) {

    // Returns "" rather than null for null input or an encoding failure. NO_WRAP keeps the output
    // on one line with no trailing newline.
    String msg = "";
    if (data != null) {
      try {
        msg = new String(Base64.encode(data, Base64.NO_WRAP));
      } catch (Exception e) {
        LogUtils.logException(e);
      }
    }
    return msg;
  }

  /**
   * 用android 自带的 Base64 (NO_WRAP) 解码
   */
  public static byte[] base64Decode(String text) {

    // Returns null for null input, and also, after logging, for text that Base64.decode rejects.
    if (text != null) {
      try {
        byte[] btext = text.getBytes();
        byte[] bytes = Base64.decode(btext, Base64.NO_WRAP);
        return bytes;
      } catch (Exception e) {
        LogUtils.logException(e);
      }
    }
    return null;
  }

  // Seeds that are not a valid AES key length are expanded to a 128-bit key via SHA1PRNG.
  private static byte[] deriveKey(byte[] seedBytes) throws Exception {
    if (seedBytes.length == 16 || seedBytes.length == 24 || seedBytes.length == 32) {
      return seedBytes;
    }
    // A NoSuchAlgorithmException from either getInstance call propagates to encryptToBase64, which
    // logs it and passes on a null result.
    KeyGenerator keyGen = KeyGenerator.getInstance("AES");
    SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
    random.setSeed(seedBytes);

    // The 128-bit size fixes the output at 16 bytes whatever the seed length; for example, a
    // 5-byte seed gives a 16-byte key.
    keyGen.init(128, random);
    SecretKey secKey = keyGen.generateKey();
    return secKey.getEncoded();
  }
}
