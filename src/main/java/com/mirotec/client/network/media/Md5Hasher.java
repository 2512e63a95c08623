/*
 * Turns a string into a name made of base-36 digits by MD5-hashing its bytes and printing the
 * digest as a non-negative number.
 */
package com.mirotec.client.network.media;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Hasher {
	
	public String hashToString(String string) {
		byte[] hashed = md5(string.getBytes());
		// abs drops the sign that BigInteger takes from the first byte of the digest.
		return new BigInteger(hashed).abs().toString(36);
	}
	
	private byte[] md5(byte[] input) {
		byte [] 			hash = null;
		
		try {
		  	MessageDigest digest = MessageDigest.getInstance("MD5");
		  	digest.update(input);
		  	hash = digest.digest();
		}
		catch(NoSuchAlgorithmException nex) {
			// Do nothing
		}
		
		return hash;
	}
}
