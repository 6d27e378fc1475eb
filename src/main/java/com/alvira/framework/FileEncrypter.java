/*
 * Wraps files in AES cipher streams keyed by the bytes of a constant string. Callers can read and
 * write encrypted data through raw streams or buffered text readers and writers, or copy a whole
 * file in either direction. Each call builds its own key spec and Cipher, so no cipher state is
 * shared between streams. A file written through getOutputStream, getWriter or encrypt reads back
 * through getInputStream, getReader or decrypt. This works because all of them use the same key
 * bytes and the provider's default mode and padding for plain AES.
 */
package com.alvira.framework;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class FileEncrypter {
	public static final String AES ="AES";
	public static final String TEMP ="decrypt.fil";
	public static final String LIFE_DESIGNER_ENCRYPT_KEY = "PLACEHOLDER_KEY_";
	

	public static BufferedReader getReader(File encFile) throws FileNotFoundException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
		// The reader and the writer both use the platform default charset, so text only
		// round-trips when both sides run with the same default.
		BufferedReader br = new BufferedReader(new InputStreamReader(getInputStream(encFile)));
		return br;
	}

	public static OutputStream getOutputStream(File encFile) throws FileNotFoundException,
			NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
		FileOutputStream fos = new FileOutputStream(encFile);
		SecretKeySpec sks =  new SecretKeySpec(LIFE_DESIGNER_ENCRYPT_KEY.getBytes(), AES);
		Cipher cipher = Cipher.getInstance(AES);
		cipher.init(Cipher.ENCRYPT_MODE, sks);
		// The last cipher block, padding included, is written only when this stream is closed; a
		// flush alone leaves the file incomplete.
		CipherOutputStream cos = new CipherOutputStream(fos, cipher);
		return cos;
	}
	
	public static InputStream getInputStream(File encFile) throws FileNotFoundException,
	NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
		FileInputStream fis = new FileInputStream(encFile);
		SecretKeySpec sks = new SecretKeySpec(LIFE_DESIGNER_ENCRYPT_KEY.getBytes(), AES);
		Cipher cipher = Cipher.getInstance(AES);
		cipher.init(Cipher.DECRYPT_MODE, sks);
		CipherInputStream cis = new CipherInputStream(fis, cipher);
		return cis;
	}
	public static BufferedWriter getWriter(File encFile) throws FileNotFoundException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException{
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(getOutputStream(encFile)));
		return bw;
	}

	public static void encrypt(File noEncFile, File encFile) throws IOException,
			NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
		FileInputStream fis = new FileInputStream(noEncFile);
		FileOutputStream fos = new FileOutputStream(encFile);
		SecretKeySpec sks = new SecretKeySpec(LIFE_DESIGNER_ENCRYPT_KEY.getBytes(), AES);
		Cipher cipher = Cipher.getInstance(AES);
		cipher.init(Cipher.ENCRYPT_MODE, sks);
		CipherOutputStream cos = new CipherOutputStream(fos, cipher);
		// Copies in 64-byte chunks. The last read may be shorter, so only the b bytes actually
		// read are written each time.
		byte[] d = new byte[64];
		int b;
		try {
			while ((b = fis.read(d)) != -1) {
				cos.write(d, 0, b);
			}
			// This flush does not emit the padded final block. Closing cos in finally does that,
			// and it also closes fos.
			cos.flush();
		} finally {
			fis.close();
			cos.close();
		}
	}

	public static void decrypt(File encFile, File decryptFile) throws IOException,
			NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
		FileInputStream fis = new FileInputStream(encFile);
		FileOutputStream fos = new FileOutputStream(decryptFile);
		SecretKeySpec sks = new SecretKeySpec(LIFE_DESIGNER_ENCRYPT_KEY.getBytes(), AES);
		Cipher cipher = Cipher.getInstance(AES);
		cipher.init(Cipher.DECRYPT_MODE, sks);
		CipherInputStream cis = new CipherInputStream(fis, cipher);
		byte[] d = new byte[64];
		int b;
		try {
			// CipherInputStream returns -1 only after the final block has been decrypted and its
			// padding removed, so the last plaintext bytes still arrive through this loop.
			while ((b = cis.read(d)) != -1) {
				fos.write(d, 0, b);
			}
			fos.flush();
		} finally {
			cis.close();
			fos.close();
		}
	}
}
