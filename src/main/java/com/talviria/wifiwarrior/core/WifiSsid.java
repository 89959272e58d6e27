/*
 * Turns the escaped text form of an SSID back into raw bytes and renders those bytes as UTF-8.
 * createFromAsciiEncoded walks the text once and writes each escape into a buffer as a single
 * byte; toString decodes the stored bytes.
 */
package com.talviria.wifiwarrior.core;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * An SSID as the bytes that the supplicant's escaped P"..." form stands for.
 */
public class WifiSsid {
	private final byte[] _octets;

	private WifiSsid(byte[] octets) {
		_octets = octets;
	}

	/**
	 * Takes the text between P" and ": backslash escapes (\\, \", \n, \r, \t, \e, \xHH and up to
	 * three octal digits) stand for one byte each, any other character for its UTF-8 bytes.
	 */
	public static WifiSsid createFromAsciiEncoded(String asciiEncoded) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int i = 0;
		while (i < asciiEncoded.length()) {
			char c = asciiEncoded.charAt(i++);
			// A backslash that ends the text has nothing to escape and is kept as itself.
			if (c != '\\' || i == asciiEncoded.length()) {
				byte[] bytes = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				out.write(bytes, 0, bytes.length);
				continue;
			}
			c = asciiEncoded.charAt(i++);
			switch (c) {
				case 'n': out.write('\n'); break;
				case 'r': out.write('\r'); break;
				case 't': out.write('\t'); break;
				case 'e': out.write(27); break;
				case 'x': {
					int end = i;
					// At most two hex digits follow \x. For example, "\x41" gives byte 65 and
					// "\x4g" gives byte 4; with no hex digit, a plain x is written.
					while (end < asciiEncoded.length() && end < i + 2 && Character.digit(asciiEncoded.charAt(end), 16) >= 0) {
						end++;
					}
					if (end == i) {
						out.write('x');
					} else {
						out.write(Integer.parseInt(asciiEncoded.substring(i, end), 16));
						i = end;
					}
					break;
				}
				default: {
					// Starts on the character after the backslash, so up to three octal digits
					// count. For example, "\101" gives byte 65; a non-digit such as a quote or
					// backslash is written as itself.
					int end = i - 1;
					while (end < asciiEncoded.length() && end < i + 2 && Character.digit(asciiEncoded.charAt(end), 8) >= 0) {
						end++;
					}
					if (end == i - 1) {
						out.write(c);
					} else {
						out.write(Integer.parseInt(asciiEncoded.substring(i - 1, end), 8));
						i = end;
					}
					break;
				}
			}
		}
		return new WifiSsid(out.toByteArray());
	}

	@Override
	public String toString() {
		return new String(_octets, StandardCharsets.UTF_8);
	}
}
