package jp.teldera.app_barcodereader.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SHA-1 ハッシュと、サーバへ送る ID の暗号化
 */
public class SHA1Util {

	/** The app's own AES key and IV are not in the tree: placeholders, as ClientInfo's HMAC key. */
	private static final String KEY = "YOUR_AES_KEY_128";
	private static final String IV = "YOUR_AES_IV_0128";

	/**
	 * SHA-1 (16進小文字 40文字)
	 */
	public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		byte[] digest = md.digest(text.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder(digest.length * 2);
		for (byte b : digest) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * AES/CBC で暗号化し Base64 (76文字ごと、末尾に改行) で返す
	 */
	public static String encrypt(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException,
			InvalidAlgorithmParameterException {
		return Base64.encodeToString(aes(text), Base64.DEFAULT);
	}

	/**
	 * encrypt と同じ暗号文を改行なしの Base64 で返す
	 */
	public static String encryptNoLineFeed(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException,
			InvalidAlgorithmParameterException {
		return Base64.encodeToString(aes(text), Base64.NO_WRAP);
	}

	private static byte[] aes(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException,
			InvalidAlgorithmParameterException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"),
				new IvParameterSpec(IV.getBytes("UTF-8")));
		return cipher.doFinal(text.getBytes("UTF-8"));
	}
}
