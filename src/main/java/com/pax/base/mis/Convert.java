/*
 * Converts between byte arrays and uppercase hex text, and packs or unpacks big-endian 4-byte ints
 * and 2-byte shorts at a caller-given offset. The array must hold offset plus 4 or 2 bytes, or
 * indexing throws.
 */
package com.pax.base.mis;

/**
 * 字节、整数与十六进制文本之间的转换，整数按大端序（高字节在前）存放
 */
public class Convert {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * 字节数组转为十六进制文本，如 {0x12,0xAB} 转为 "12AB"
	 */
	public static String bcd2Str(byte[] data) {
		if (data == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// The mask after the shift drops sign-extended bits, so a negative byte such as 0xAB
			// still gives A then B.
			sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
		}
		return sb.toString();
	}

	/**
	 * 十六进制文本转为字节数组，奇数长度时左补0
	 */
	public static byte[] str2Bcd(String str) {
		if (str == null) {
			return new byte[0];
		}
		if (str.length() % 2 != 0) {
			str = "0" + str;
		}
		byte[] ret = new byte[str.length() / 2];
		for (int i = 0; i < ret.length; i++) {
			// Integer.parseInt throws NumberFormatException on any pair that isn't hex.
			ret[i] = (byte) Integer.parseInt(str.substring(2 * i, 2 * i + 2), 16);
		}
		return ret;
	}

	public static void int2ByteArray(int value, byte[] dest, int offset) {
		dest[offset] = (byte) (value >>> 24);
		dest[offset + 1] = (byte) (value >>> 16);
		dest[offset + 2] = (byte) (value >>> 8);
		dest[offset + 3] = (byte) value;
	}

	public static void short2ByteArray(short value, byte[] dest, int offset) {
		dest[offset] = (byte) (value >>> 8);
		dest[offset + 1] = (byte) value;
	}

	public static int byteArray2Int(byte[] data, int offset) {
		// Each byte is masked with 0xff before shifting, so a negative byte can't fill the high
		// bits with ones.
		return ((data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16)
				| ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
	}

	public static short byteArray2Short(byte[] data, int offset) {
		return (short) (((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff));
	}
}
