/*
 * Converts IPv4 addresses between dotted strings, four-byte arrays and ints. The string and int
 * forms are always linked through the byte array, whose byte 0 is both the first dotted part and
 * the lowest byte of the int.
 */
package com.talviria.util;

public class IPv4Util {

	public static byte[] ipToByteArray(final String strIP) {
		try {
			byte[] addr = new byte[4];
			String[] addrArray = strIP.split("\\.");

			// Each part keeps only its low 8 bits, so "256" becomes 0. Fewer than four parts, or a
			// part that is not a number, throws inside the try and comes out as
			// IllegalArgumentException. Parts after the fourth are ignored.
			addr[0] = (byte) (Integer.parseInt(addrArray[0]) & 0xff);
			addr[1] = (byte) (Integer.parseInt(addrArray[1]) & 0xff);
			addr[2] = (byte) (Integer.parseInt(addrArray[2]) & 0xff);
			addr[3] = (byte) (Integer.parseInt(addrArray[3]) & 0xff);
			return addr;
		} catch (Exception e) {
			throw new IllegalArgumentException("Invalid address:" + strIP);
		}
	}

	public static String byteArrayToIP(byte[] ip) {
		StringBuffer strIP = new StringBuffer();
		strIP.append(ip[0] & 0xff).append('.').append(ip[1] & 0xff).append('.').append(ip[2] & 0xff).append('.')
				.append(ip[3] & 0xff);
		return strIP.toString();
	}

	public static int byteArrayToInt(byte[] ip) {
		int iAddr = ip[0] & 0xff;
		iAddr |= ((ip[1] << 8) & 0xff00);
		iAddr |= ((ip[2] << 16) & 0xff0000);
		iAddr |= ((ip[3] << 24) & 0xff000000);
		return iAddr;
	}

	public static byte[] intToByteArray(int ipInt) {
		byte[] ipAddr = new byte[4];
		ipAddr[0] = (byte) (ipInt & 0xff);
		// The unsigned shift keeps the top byte's sign bit from spreading into the extracted
		// value.
		ipAddr[1] = (byte) ((ipInt >>> 8) & 0xff);
		ipAddr[2] = (byte) ((ipInt >>> 16) & 0xff);
		ipAddr[3] = (byte) ((ipInt >>> 24) & 0xff);
		return ipAddr;
	}

	public static String intToIP(int ipInt) {
		byte[] bytes = intToByteArray(ipInt);
		return byteArrayToIP(bytes);
	}

	public static int ipToInt(String ip) {
		byte[] bytes = ipToByteArray(ip);
		return byteArrayToInt(bytes);
	}
}
