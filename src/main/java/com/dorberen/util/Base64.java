package com.dorberen.util;

/**
 * Base64 (the RFC 2045 alphabet, with '=' padding) for binary data sent as text, such as the hunt
 * share block that Creator emails and Hunt.importhunt reads back.
 */
public class Base64 {
	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	/**
	 * Lines are broken at the MIME length so mail programs leave the block alone.
	 */
	private static final int MAX_LINE_LENGTH = 76;

	/**
	 * Encodes the bytes in lines of at most 76 characters separated by "\n", with no line break at
	 * the end.
	 */
	public static String encode(byte[] source) {
		StringBuilder out = new StringBuilder((source.length + 2) / 3 * 4 + source.length / 57 + 1);
		int lineLength = 0;
		for (int i = 0; i < source.length; i += 3) {
			if (lineLength == MAX_LINE_LENGTH) {
				out.append('\n');
				lineLength = 0;
			}
			int remaining = source.length - i;
			int bits = (source[i] & 0xff) << 16;
			if (remaining > 1) bits |= (source[i + 1] & 0xff) << 8;
			if (remaining > 2) bits |= (source[i + 2] & 0xff);
			out.append(ALPHABET.charAt((bits >> 18) & 0x3f));
			out.append(ALPHABET.charAt((bits >> 12) & 0x3f));
			out.append(remaining > 1 ? ALPHABET.charAt((bits >> 6) & 0x3f) : '=');
			out.append(remaining > 2 ? ALPHABET.charAt(bits & 0x3f) : '=');
			lineLength += 4;
		}
		return out.toString();
	}

	/**
	 * Decodes Base64 text. Whitespace, such as the line breaks of encode or of a mail program, is
	 * ignored, and the padding at the end may be left off.
	 * @throws Base64DecoderException if the text has a character outside the Base64 alphabet,
	 *         data after the padding, or a length that no encoding gives
	 */
	public static byte[] decode(String source) throws Base64DecoderException {
		byte[] out = new byte[source.length() * 3 / 4 + 3];
		int outLength = 0;
		int bits = 0;
		int count = 0;		// Base64 characters read, not counting padding
		int padding = 0;
		for (int i = 0; i < source.length(); i++) {
			char c = source.charAt(i);
			if (Character.isWhitespace(c)) {
				continue;
			}
			if (c == '=') {
				padding++;
				continue;
			}
			int value = ALPHABET.indexOf(c);
			if (value < 0) {
				throw new Base64DecoderException("Bad Base64 input character at " + i + ": '" + c + "' (decimal " + (int) c + ")");
			}
			if (padding > 0) {
				throw new Base64DecoderException("Base64 data after the padding at " + i);
			}
			bits = (bits << 6) | value;
			count++;
			if (count % 4 == 0) {
				out[outLength++] = (byte) (bits >> 16);
				out[outLength++] = (byte) (bits >> 8);
				out[outLength++] = (byte) bits;
				bits = 0;
			}
		}
		int tail = count % 4;
		if (tail == 1) {
			throw new Base64DecoderException("Base64 input ends with a single character of a group of four");
		}
		if (padding > 0 && (tail == 0 || tail + padding != 4)) {
			throw new Base64DecoderException("Bad Base64 padding: " + padding + " '=' after " + count + " characters");
		}
		if (tail == 2) {
			out[outLength++] = (byte) (bits >> 4);
		} else if (tail == 3) {
			out[outLength++] = (byte) (bits >> 10);
			out[outLength++] = (byte) (bits >> 2);
		}
		byte[] result = new byte[outLength];
		System.arraycopy(out, 0, result, 0, outLength);
		return result;
	}
}
