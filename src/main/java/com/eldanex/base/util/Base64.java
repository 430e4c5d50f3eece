/*
 * Encodes bytes as standard Base64 text; decoding uses the MIME decoder, which skips line breaks.
 */
package com.eldanex.base.util;

public class Base64 {
	public String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public byte[] decode(String data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
