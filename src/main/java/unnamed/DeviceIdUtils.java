/*
 * Supplies identifiers for the device and the SIM from the telephony service. When the lookup
 * fails or yields nothing, it falls back to a random 16-byte value encoded as Base64, built with
 * IntByteUtils.intToBytes.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import java.util.Random;

/**
 * 获取设备ID的工具类
 */
public class DeviceIdUtils {
  /**
   * 由当前时间、纳秒计时和两个随机数拼成16字节后编码，得到随机ID
   */
  public static final String generateRandomId() {
    // Seconds since the epoch, truncated to int, fill bytes 0-3; the low 32 bits of nanoTime fill
    // 4-7; two random ints fill 8-15. Each is big-endian.
    int now = (int) (System.currentTimeMillis() / 1000);
    int nanoSec = (int) System.nanoTime();
    int r = new Random().nextInt();
    int r2 = new Random().nextInt();
    byte[] nowInBytes = IntByteUtils.intToBytes(now);
    byte[] nanoInBytes = IntByteUtils.intToBytes(nanoSec);
    byte[] rand = IntByteUtils.intToBytes(r);
    byte[] rand2 = IntByteUtils.intToBytes(r2);
    byte[] id = new byte[16];
    System.arraycopy(nowInBytes, 0, id, 0, 4);
    System.arraycopy(nanoInBytes, 0, id, 4, 4);
    System.arraycopy(rand, 0, id, 8, 4);
    System.arraycopy(rand2, 0, id, 12, 4);
    // 16 bytes encode to 24 Base64 chars ending in "==", on a single line because of NO_WRAP.
    return Base64.encodeToString(id, Base64.NO_WRAP);
  }

  /**
   * 获取设备ID，取不到时返回随机生成的ID
   */
  public static String getDeviceId(Context context) {
    String deviceId = null;
    // Any exception, such as a SecurityException when the phone-state permission is missing, is
    // swallowed and treated as no ID.
    try {
      if (context != null) {
        TelephonyManager telephonyManager =
            (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
          deviceId = telephonyManager.getDeviceId();
        }
      }
    } catch (Exception e) {
    }
    // The result is never null or empty, but a fallback value is new on every call, so callers
    // that need a stable ID must store it.
    if (TextUtils.isEmpty(deviceId)) {
      deviceId = DeviceIdUtils.generateRandomId();
    }
    return deviceId;
  }

  /**
   * 获取SIM卡的用户ID，取不到时返回随机生成的ID
   */
  public static String getSubscriberId(Context context) {
    String subscriberId = null;
    try {
      if (context != null) {
        TelephonyManager telephonyManager =
            (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
          subscriberId = telephonyManager.getSubscriberId();
        }
      }
    } catch (Exception e) {
    }
    if (TextUtils.isEmpty(subscriberId)) {
      subscriberId = DeviceIdUtils.generateRandomId();
    }
    return subscriberId;
  }
}
