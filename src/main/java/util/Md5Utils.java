/*
 * Computes MD5 digests as lowercase hex strings. fileMd5 hashes a whole file and returns null on
 * any failure. stringMd5 hashes the low byte of each character and returns "" if MD5 is
 * unavailable.
 */
package util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class Md5Utils {

	public static String fileMd5(File file) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			// The whole file is memory-mapped read-only from offset 0 for file.length() bytes and
			// fed to the digest in one update.
			MappedByteBuffer byteBuffer = fis.getChannel().map(
					FileChannel.MapMode.READ_ONLY, 0, file.length());
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(byteBuffer);
			// BigInteger drops leading zeros, so a digest starting with a zero nibble yields fewer
			// than 32 hex digits. stringMd5 pads each byte instead.
			BigInteger bi = new BigInteger(1, md5.digest());
			return bi.toString(16);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {

				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public static String stringMd5(String plainText) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (Exception ex) {
			System.out.println(ex.toString());
			ex.printStackTrace();
			return "";
		}
		char[] arr1 = plainText.toCharArray();
		byte[] arr2 = new byte[arr1.length];
		for (int j = 0; j < arr1.length; j++) {
			// Each char is cut to its low 8 bits, so only characters up to U+00FF hash the same as
			// their ISO-8859-1 bytes.
			arr2[j] = (byte) arr1[j];
		}
		byte[] bs = md.digest(arr2);
		StringBuffer sb = new StringBuffer();
		for (int offset = 0; offset < bs.length; offset++) {
			int len = bs[offset] & 0xFF;
			// Pads bytes below 16 with a zero, so the result is always 32 hex digits.
			if (len < 16) {
				sb.append("0");
			}
			sb.append(Integer.toHexString(len));
		}
		return sb.toString();
	}

}
