package com.ilongyuan.encryption;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the vendor's encryption library, which can't be had: AES/CBC/PKCS5Padding, Base64
 * out. KEY and IV are this stand-in's own, not the vendor's.
 */
public class EncryptionTool {
	public static final String KEY = "weltazoStubKey16";
	public static final String IV = "weltazoStubIv-16";

	public static String aesEncryptStringWithBase64(String text, String key, String iv) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
				new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}
}
