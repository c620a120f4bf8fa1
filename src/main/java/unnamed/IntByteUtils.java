/*
 * Writes an int as four big-endian bytes, either into a new array or into one the caller supplies.
 */
package unnamed;

public class IntByteUtils {

	/**
	 * 把int转换为4位byte[]
	 */
	public static byte[] intToBytes(int source) {
		byte[] result = new byte[4];
		// Java % keeps the sign, but the byte cast keeps only the low 8 bits, so negatives still
		// come out right. For -256: -256 % 256 is 0, then >>= 8 gives -1, and the other three
		// bytes become 0xFF, matching 0xFFFFFF00.
		result[3] = (byte) ((source) % 256);
		source >>= 8;
		result[2] = (byte) ((source) % 256);
		source >>= 8;
		result[1] = (byte) ((source) % 256);
		source >>= 8;
		result[0] = (byte) ((source) % 256);
		return result;
	}
	/**
	 * 填充int到长度为4的byte数组，长度不为4时返回null
	 */
	public static byte[] fillIntBytes(byte[] result,int source) {
		// The caller's array is filled in place and returned. A null array throws
		// NullPointerException here.
		if(result.length==4){
			result[3] = (byte) ((source) % 256);
			source >>= 8;
			result[2] = (byte) ((source) % 256);
			source >>= 8;
			result[1] = (byte) ((source) % 256);
			source >>= 8;
			result[0] = (byte) ((source) % 256);	
		}else{
			return null;
		}
		return result;
	}

}
