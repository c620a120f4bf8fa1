/*
 * Encrypts and decrypts strings with AES-128 in CBC mode under a key derived from a password, and
 * converts between bytes and uppercase hex text. encrypt derives the key with generateKey, runs
 * aesEncrypt and hex-encodes the output. decrypt reverses each step with hexToBytes and
 * aesDecrypt. Both must derive the same key from the same password and build the IV the same way,
 * or decryption fails.
 */
package unnamed;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Aes算法加密类
 */
public class AesUtils {

  public static final String TAG = "AESUtils";

  /**
   * AES加密，结果转为十六进制字符串
   */
  public static String encrypt(String password, String clearTextStr) {
    // Stays null if any step throws, so after the stack trace is printed the method returns null
    // rather than an empty string.
    byte[] result = null;// 加密后的数据
    try {
      // Both getBytes calls use the platform default charset, so the same password under a
      // different default charset yields a different key.
      byte[] rawKey = generateKey(password.getBytes());
      // With PKCS5 padding the ciphertext is rounded up to the next multiple of 16 bytes: a 5-byte
      // input gives 16 bytes (32 hex chars), while a 16-byte input gives 32 bytes, because a full
      // padding block is added.
      result = aesEncrypt(rawKey, clearTextStr.getBytes());
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (result != null) {
      return bytesToHex(result);
    }
    return null;
  }

  public static String decrypt(String password, String encryptText) {
    String result = null;// 解密后的数据
    // Any failure is swallowed and null is returned, including a wrong password (bad padding) or
    // non-hex input. The bytes are turned into text with the default charset.
    try {
      byte[] rawKey = generateKey(password.getBytes());
      byte[] enc = hexToBytes(encryptText);
      byte[] clear = aesDecrypt(rawKey, enc);
      result = new String(clear);
    } catch (Exception e) {
    }
    return result;
  }

  @SuppressWarnings("deprecation")
  private static byte[] generateKey(byte[] seed) throws Exception {
    KeyGenerator kgen = KeyGenerator.getInstance("AES");
    // 以种子初始化 SHA1PRNG，由同一种子得到同一个 128 位密钥
    SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
    sr.setSeed(seed);
    kgen.init(128, sr);
    SecretKey skey = kgen.generateKey();
    return skey.getEncoded();
  }

  private static byte[] aesEncrypt(byte[] raw, byte[] clearText) throws Exception {
    SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");// 创建密码器

    // The IV is one cipher block, 16 bytes for AES. aesDecrypt builds it the same way, which is
    // what lets a ciphertext round-trip, so change both together.
    IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[cipher.getBlockSize()]);

    cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);
    return cipher.doFinal(clearText);
  }

  private static byte[] aesDecrypt(byte[] raw, byte[] encrypted) throws Exception {
    SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");// 创建密码器
    IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[cipher.getBlockSize()]);
    cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);
    return cipher.doFinal(encrypted);
  }

  /**
   * 字符串转hex
   */
  public static String encryptToHex(String encryptString) {
    return bytesToHex(encryptString.getBytes());
  }

  /**
   * hex转字符串
   */
  public static String hexToString(String encryptString) {
    return new String(hexToBytes(encryptString));
  }

  /**
   * hex转byte数组
   */
  public static byte[] hexToBytes(String encryptString) {
    // Odd-length input silently drops its last char, and a pair that is not hex throws
    // NumberFormatException from Integer.valueOf. Example: "0AFF" gives 10 and 255, and the cast
    // stores 255 as byte -1.
    int len = encryptString.length() / 2;
    byte[] ary = new byte[len];
    String item = "";
    int value = 0;
    for (int i = 0; i < len; i++) {
      item = encryptString.substring(i * 2, i * 2 + 2);
      value = Integer.valueOf(item, 16);
      ary[i] = (byte) value;
    }
    return ary;
  }

  /**
   * byte数组转hex
   */
  public static String bytesToHex(byte[] data) {
    // A null array gives an empty string, not null.
    if (data == null) {
      return "";
    }
    StringBuffer out = new StringBuffer(data.length * 2);
    for (int i = 0; i < data.length; i++) {
      appendHexByte(out, data[i]);
    }
    return out.toString();
  }

  private static void appendHexByte(StringBuffer out, byte b) {
    // >> binds tighter than &, and the mask clears sign extension. For (byte)0xAB, which is -85:
    // -85>>4 is -6, &0xf gives 10 ('A'); -85&0xf gives 11 ('B').
    out.append("0123456789ABCDEF".charAt(b >> 4 & 0xf));
    out.append("0123456789ABCDEF".charAt(b & 0xf));
  }

}
