package com.solviro.reader.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts a stored chapter file. The file holds the chapter's "message" as the server sends it:
 * Base64 of the UTF-8 text encrypted with DES/ECB/PKCS5Padding, whose key is the first 8 ASCII
 * bytes of {@code key} (the chapter id padded with trailing zeros, see ChapterService).
 */
public class JNIUtil {

    /** Returns the plain chapter text, or null when the file is missing or does not decrypt. */
    public static String decryptContent(String key, String filePath) {
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            byte[] data = Base64.decode(new String(out.toByteArray(), Charset.forName("UTF-8")).trim(), Base64.DEFAULT);
            byte[] k = new byte[8];
            byte[] kb = key.getBytes(Charset.forName("US-ASCII"));
            System.arraycopy(kb, 0, k, 0, Math.min(8, kb.length));
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DES"));
            return new String(cipher.doFinal(data), Charset.forName("UTF-8"));
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
