/*
 * Decrypts AES counter-mode ciphertext, either from raw bytes or from a hex string whose plaintext
 * is read as UTF-8. decryptHex turns the hex into bytes with hexToBytes and hands them to decrypt,
 * which builds the key with buildKey and starts the counter from the fixed iv field. Errors are
 * printed and turn into a null result instead of an exception.
 */
package com.mirotec.client.ui.util;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 由 AES/CTR/NoPadding 加密得到的密文，进行解密。
 */
public class AesCrypto {
	/* aes 偏移量 */
	private static String iv = "0123456789876543";
	
	/**
	 * Forces the key string to exactly 32 characters: "abc" becomes "abc" plus 29 '0' characters,
	 * and a 40-character key keeps its first 32. A null key is handled as "", so it becomes all
	 * padding. The AES key length is the UTF-8 byte count of those 32 characters, which is 32
	 * bytes (AES-256) when every character is ASCII.
	 */
	private static SecretKeySpec buildKey(String key) {
		if (key == null) {
			key = "";
		}
		
		/*
		 * 对于key如果不足32字节，用"0"补缺，如果超过则截取。
		 */
		StringBuffer sb = new StringBuffer(32);
		sb.append(key);
		while (sb.length() < 32) {
			sb.append("0");
		}
		if (sb.length() > 32) {
			sb.setLength(32);
		}

		byte[] rawKey = null;
		
		try {
			rawKey = sb.toString().getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return new SecretKeySpec(rawKey, "AES");
	}

	/**
	 * CTR with NoPadding gives output as long as the input. Any exception from cipher setup or
	 * doFinal is caught, including the IllegalArgumentException that Cipher.doFinal throws for a
	 * null array, and null is returned.
	 */
	public static byte[] decrypt(byte[] srcBytes, String key) {
		byte[] retBytes = null;

		try
		{
			SecretKeySpec key_spec = buildKey(key);
			Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
			
			// CTR mode needs a 16-byte IV, one AES block. The same IV is used on every call.
			cipher.init(Cipher.DECRYPT_MODE, key_spec, new IvParameterSpec(iv.getBytes()));
			retBytes = cipher.doFinal(srcBytes);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retBytes;
	}

	public static String decryptHex(String srcHexString, String key) {
		String retString = null;
		byte[] buf = null;
		
		try {
			buf = hexToBytes(srcHexString);
		} catch (Exception e) {
			e.printStackTrace();
		}
				
		// When hex parsing failed, buf is still null here, so decrypt returns null and so does
		// this method.
		byte[] bout = decrypt(buf, key);
		
		if (bout != null) {
			// 如果是字符串，直接转字符串，返回
			try {
				retString = new String(bout, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return retString;
	}

	/**
	 * Null input or input shorter than 2 characters gives an empty array. With an odd length the
	 * last character is dropped, so "abc" gives one byte, 0xab. A non-hex pair makes parseInt
	 * throw NumberFormatException, which decryptHex catches.
	 */
	private static byte[] hexToBytes(String str) {
		byte[] buffer = null;
		int i;
		int j;
		
		if (null == str || 2 > str.length()) {
			buffer = new byte[0];
		} else {
			String strte = str.toLowerCase();
			int l = strte.length() / 2;
			buffer = new byte[l];
			for (i = 0; i < l; i++) {
				String strm = strte.substring(i * 2, i * 2 + 2);
				j = Integer.parseInt(strm, 16);
				j &= 0xff;
				// The cast keeps the low 8 bits, so "ff" (255) is stored as the signed byte -1.
				buffer[i] = (byte) j;
			}
		}
		
		return buffer;
	}
}
