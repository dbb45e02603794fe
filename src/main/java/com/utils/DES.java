/*
 * Decrypts Base64 text with DES in CBC mode and PKCS5 padding, using a fixed eight-byte vector.
 * The key string is turned into the cipher key through its UTF-8 bytes, and the UTF-8 plaintext is
 * returned.
 */
package com.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DES {
	// CBC模式的向量
	private static byte[] iv = { 1, 2, 3, 4, 5, 6, 7, 8 };

	/**
	 * DES解密（DES/CBC/PKCS5Padding）
	 * 
	 * @param decryptString
	 *            Base64编码的密文
	 * @param decryptKey
	 *            密钥，取UTF-8字节的前8位
	 * @return UTF-8明文
	 */
	public static String decryptDES(String decryptString, String decryptKey)
			throws Exception {
		byte[] byteMi = Base64.decode(decryptString, Base64.DEFAULT);
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		// DESKeySpec uses only the first 8 key bytes, so longer keys that share those bytes act as
		// the same key. A key under 8 bytes throws InvalidKeyException.
		DESKeySpec dks = new DESKeySpec(decryptKey.getBytes("UTF-8"));
		SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(dks);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
		// doFinal removes the PKCS5 padding. A wrong key or altered ciphertext usually fails here
		// with a BadPaddingException, which the method passes on to its caller.
		byte[] decryptedData = cipher.doFinal(byteMi);
		return new String(decryptedData, "UTF-8");
	}
}
