/*
 * Encrypts and decrypts strings with a password. A key is derived from the password and a random
 * salt by PKCS#5 v2 (PBKDF2) with 1000 iterations, and the text is ciphered with AES in CBC mode
 * under a random IV. encrypt packs salt, IV and ciphertext as Base64 fields joined by semicolons;
 * decrypt splits that string, derives the same key from the stored salt and reverses the cipher.
 * Any failure reaches callers wrapped in EncryptionException.
 */
package com.zenmebex.android.data;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.crypto.PBEParametersGenerator;
import org.spongycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.jce.provider.BouncyCastleProvider;

public class Encryptor {

  /**
   * Extends Throwable rather than Exception, so callers must catch it by this type or as
   * Throwable; the real error is its cause.
   */
  public static final class EncryptionException extends Throwable {
    EncryptionException(Throwable inner) {
      super(inner);
    }
  }

  static final String DELIMITER = ";";
  static SecureRandom random = new SecureRandom();

  static {
    // Registers the Bouncy Castle provider once, when the class loads, before any Cipher is
    // requested.
    Security.addProvider(new BouncyCastleProvider());
  }

  static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
  static final int ITERATION_COUNT = 1000;
  static final int KEY_LENGTH = 256;
  static int SALT_LENGTH = 8;

  public static String encrypt(String plainText, String password) throws EncryptionException {
    try {
      byte[] salt = getRandomBytes(SALT_LENGTH);
      SecretKey key = deriveKey(password, salt);

      Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
      // The IV is one cipher block long, 16 bytes for AES, and fresh on each call, so the same
      // text and password give different output every time.
      byte[] iv = getRandomBytes(cipher.getBlockSize());
      cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
      byte[] encryptedBytes = cipher.doFinal(plainText.getBytes("UTF-8"));
      if(salt != null) {
        // Example: an 8-byte salt encodes to 12 Base64 characters and a 16-byte IV to 24. A 5-byte
        // text, padded to one 16-byte block, also encodes to 24. Base64 never produces a
        // semicolon, so the delimiter stays unambiguous.
        return String.format("%s%s%s%s%s", toBase64(salt), DELIMITER, toBase64(iv), DELIMITER, toBase64(encryptedBytes));
      }
      return String.format("%s%s%s", toBase64(iv), DELIMITER, toBase64(encryptedBytes));
    } catch(Throwable inner) {
      throw new EncryptionException(inner);
    }
  }

  public static String toBase64(byte[] bytes) {
    return Base64.encodeToString(bytes, Base64.NO_WRAP);
  }

  public static byte[] fromBase64(String base64) {
    return Base64.decode(base64, Base64.NO_WRAP);
  }

  public static String decrypt(String passwordEncrypted, String password) throws EncryptionException {
    try {
      String[] fields = passwordEncrypted.split(DELIMITER);
      // Only the three-field form salt;iv;ciphertext is accepted.
      if(fields.length != 3) {
        throw new IllegalArgumentException("Invalid encypted text format");
      }
      byte[] salt = fromBase64(fields[0]);
      byte[] iv = fromBase64(fields[1]);
      byte[] cipherBytes = fromBase64(fields[2]);
      SecretKey key = deriveKey(password, salt);
      return decrypt(cipherBytes, key, iv);
    } catch(Throwable inner) {
      throw new EncryptionException(inner);
    }
  }

  static String decrypt(byte[] cipherBytes, SecretKey key, byte[] iv) throws EncryptionException, UnsupportedEncodingException, BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException {
    Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
    cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
    byte[] plainText = cipher.doFinal(cipherBytes);
    return new String(plainText, "UTF-8");
  }

  static SecretKey deriveKey(String password, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
    long start = System.currentTimeMillis();
    PBEParametersGenerator generator = new PKCS5S2ParametersGenerator();
    generator.init(PBEParametersGenerator.PKCS5PasswordToUTF8Bytes(password.toCharArray()), salt, ITERATION_COUNT);
    // KEY_LENGTH is in bits, so the generator yields 32 bytes, an AES-256 key; the same password
    // and salt always give the same key.
    byte[] key = ((KeyParameter) generator.generateDerivedParameters(KEY_LENGTH)).getKey();
    SecretKey theKey = new SecretKeySpec(key, "AES");
    long end = System.currentTimeMillis();
    return theKey;
  }

  static byte[] getRandomBytes(int len) {
    byte[] b = new byte[len];
    random.nextBytes(b);
    return b;
  }

  /**
   * Each byte becomes two uppercase hex digits, and a negative byte prints unsigned, so -1 gives
   * FF.
   */
  static String toHex(byte[] bytes){
    StringBuilder sb = new StringBuilder();
    for(byte b: bytes){
      sb.append(String.format("%02X", b));
    }
    return sb.toString();
  }
}
