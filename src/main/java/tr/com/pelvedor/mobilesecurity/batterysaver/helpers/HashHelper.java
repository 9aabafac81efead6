/*
 * Produces MD5 hex digests, either of a file's bytes read in 1024-byte chunks or of a string's
 * bytes, and returns an empty string when hashing fails. The two paths format hex differently, so
 * their outputs for equal digests are not interchangeable.
 */
package tr.com.pelvedor.mobilesecurity.batterysaver.helpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashHelper {


    public static String getMd5(File file) {
        return hashFile(file, "MD5");
    }

    public static String getMd5(String str) {

        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, and a null str throws here, outside the
            // catch.
            md5.update(str.getBytes());
            byte messageDigest[] = md5.digest();

            StringBuffer hexString = new StringBuffer();
            for (byte aMessageDigest : messageDigest) {
                // toHexString does not pad, so a byte 0x0a adds just "a". The result can therefore
                // be shorter than 32 characters.
                hexString.append(Integer.toHexString(0xFF & aMessageDigest));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String hashFile(File file, String algorithm) {
        try (FileInputStream inputStream = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance(algorithm);

            byte[] bytesBuffer = new byte[1024];
            int bytesRead = -1;

            // read returns -1 at end of stream. Only the bytesRead bytes actually filled go into
            // the digest, so a short last chunk adds no stale bytes.
            while ((bytesRead = inputStream.read(bytesBuffer)) != -1) {
                digest.update(bytesBuffer, 0, bytesRead);
            }

            byte[] hashedBytes = digest.digest();

            return convertByteArrayToHexString(hashedBytes);
        } catch (NoSuchAlgorithmException | IOException e) {
        }
        // Reached when the file can't be opened or read, or MD5 is unavailable; try-with-resources
        // has already closed the stream.
        return "";
    }


    private static String convertByteArrayToHexString(byte[] arrayBytes) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < arrayBytes.length; i++) {
            // Adding 0x100 forces three hex digits and substring(1) drops the leading 1. So 0x0a
            // becomes "10a", then "0a", giving exactly two characters per byte and 32 for MD5.
            stringBuffer.append(Integer.toString((arrayBytes[i] & 0xff) + 0x100, 16)
                    .substring(1));
        }
        return stringBuffer.toString();
    }
}
